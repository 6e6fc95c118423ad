/*
 * Holds one downloadable document entry as three strings: document ID, title and download address.
 * They are set through the three-argument constructor or the setters. As a CommenEntity, it can be
 * copied by toContentValues into entries keyed toutiaoID, toutiaoTitle and toutiaoAddress.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 头条详情界面文档下载的实体类。
 * 参数依次为：文档ID，文档标题，下载地址
 */

public class ToutiaoDownLoad extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String toutiaoID;
	private String toutiaoTitle;
	private String toutiaoAddress;

	public ToutiaoDownLoad() {
	}

	public ToutiaoDownLoad(String toutiaoID, String toutiaoTitle,
			String toutiaoAddress) {
		this.toutiaoID = toutiaoID;
		this.toutiaoTitle = toutiaoTitle;
		this.toutiaoAddress = toutiaoAddress;

	}

	public String getToutiaoID() {
		return toutiaoID;
	}

	public void setToutiaoID(String toutiaoID) {
		this.toutiaoID = toutiaoID;
	}

	public String getToutiaoTitle() {
		return toutiaoTitle;
	}

	public void setToutiaoTitle(String toutiaoTitle) {
		this.toutiaoTitle = toutiaoTitle;
	}

	public String getToutiaoAddress() {
		return toutiaoAddress;
	}

	public void setToutiaoAddress(String toutiaoAddress) {
		this.toutiaoAddress = toutiaoAddress;
	}

}
