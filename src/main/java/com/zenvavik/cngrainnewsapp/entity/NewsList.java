/*
 * Serializable holder for one row of a news list: ID, title, date and picture count, all Strings
 * that are null until set. The count getter is getNewsPicNum, not getNewsPictureNum as in the
 * download holders, so JSON.toObject names that key newsPicNum.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 新闻列表项的实体类。
 * 字段依次为：新闻ID，新闻标题，新闻日期，图片数
 */
public class NewsList extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String newsID;
	private String newsTitle;
	private String newsDate;
	private String newsPicNum;

	public NewsList() {
	}

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsPicNum() {
		return newsPicNum;
	}

	public void setNewsPicNum(String newsPicNum) {
		this.newsPicNum = newsPicNum;
	}

}
