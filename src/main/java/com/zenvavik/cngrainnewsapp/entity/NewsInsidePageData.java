/*
 * Serializable holder for one news detail page, with every field a String. Each field starts as
 * the empty string, so a fresh instance never returns null from a getter unless a setter has
 * stored null.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 新闻详情实体类，对应表 NewsInsidePageData。
 * 字段依次为：新闻ID，标题，正文，作者，日期，评论数，首图
 */
public class NewsInsidePageData extends CommenEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Setters accept null, which then replaces the empty default.
	 */
	private String newsID = "";
	private String newsTitle = "";
	private String newsDetail = "";
	private String newsAuthor = "";
	private String newsDate = "";
	/**
	 * The comment count is text; turn it into a number before comparing or adding.
	 */
	private String newsCommentNum = "";
	private String newsFirstPic = "";

	public NewsInsidePageData() {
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

	public String getNewsDetail() {
		return newsDetail;
	}

	public void setNewsDetail(String newsDetail) {
		this.newsDetail = newsDetail;
	}

	public String getNewsAuthor() {
		return newsAuthor;
	}

	public void setNewsAuthor(String newsAuthor) {
		this.newsAuthor = newsAuthor;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsCommentNum() {
		return newsCommentNum;
	}

	public void setNewsCommentNum(String newsCommentNum) {
		this.newsCommentNum = newsCommentNum;
	}

	public String getNewsFirstPic() {
		return newsFirstPic;
	}

	public void setNewsFirstPic(String newsFirstPic) {
		this.newsFirstPic = newsFirstPic;
	}

}
