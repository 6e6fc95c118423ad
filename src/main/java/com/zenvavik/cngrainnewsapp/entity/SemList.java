/*
 * Holds one list item as four strings: ID, title, picture path and publish time. It is filled
 * through either the four-argument constructor or the setters, and toContentValues maps it to the
 * keys semID, semTitle, semPicUrl and semTime.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 学术详细内容列表数据的实体类。
 * 参数依次为：学术文章Id， 学术文章标题， 文章图片路径，发布时间
 * 
 */
public class SemList  extends CommenEntity{
	private static final long serialVersionUID = 1L;
	
	
	private String semID;
	private String semTitle;
	private String semPicUrl;
	private String semTime;


	public SemList() {

	}

	public SemList(String semID,String semTitle,String semPicUrl,String semTime){
	  this.semID=semID;
	  this.semTitle=semTitle;
	  this.semPicUrl=semPicUrl;
	  this.semTime=semTime;
	}

	public String getSemID() {
		return semID;
	}

	public void setSemID(String semID) {
		this.semID = semID;
	}
	public String getSemTitle() {
		return semTitle;
	}

	public void setSemTitle(String semTitle) {
		this.semTitle = semTitle;
	}
	public String getSemPicUrl() {
		return semPicUrl;
	}

	public void setSemPicUrl(String semPicUrl) {
		this.semPicUrl = semPicUrl;
	}
	public String getSemTime() {
		return semTime;
	}

	public void setSemTime(String semTime) {
		this.semTime = semTime;
	}
	
}
