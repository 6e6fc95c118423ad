/*
 * Plain serializable holder for one channel news row saved for offline reading; every field, the
 * picture count included, is a String that stays null until its setter runs.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 离线下载的频道新闻实体类，对应各频道表 TB_*。
 * 字段依次为：新闻ID，标题，日期，图片数
 */
public class NewsDownLoad extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String newsID;
	private String newsTitle;
	private String newsDate;
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic with it.
	 */
	private String newsPictureNum;

	public NewsDownLoad() {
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

	public String getNewsPictureNum() {
		return newsPictureNum;
	}

	public void setNewsPictureNum(String newsPictureNum) {
		this.newsPictureNum = newsPictureNum;
	}

}
