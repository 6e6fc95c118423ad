/*
 * Holds one saved image for a news item: the news ID, a type label and the raw image bytes. The
 * setter keeps the caller's array and the getter returns that same array.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 离线下载的新闻图片实体类，对应表 NewsImages。
 * 字段依次为：新闻ID，图片类型（TOUTIAO/LISTIMAGE/INSIDEIMAGES），图片数据
 */
public class NewsImages extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String newsID;
	private String imageType;
	private byte[] image;

	public NewsImages() {
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

}
