/*
 * Separate serializable holder for saved member news rows: the same four fields as NewsDownLoad
 * plus a level. Every field is a String that stays null until set.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 离线下载的会员新闻实体类，对应表 TB_huiyuan。
 * 字段依次为：新闻ID，标题，日期，图片数，会员级别
 */
public class NewsDownLoadHY extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String newsID;
	private String newsTitle;
	private String newsDate;
	private String newsPictureNum;
	/**
	 * Held exactly as set; nothing here checks the range or format of the level.
	 */
	private String newsLevel;

	public NewsDownLoadHY() {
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

	public String getNewsLevel() {
		return newsLevel;
	}

	public void setNewsLevel(String newsLevel) {
		this.newsLevel = newsLevel;
	}

}
