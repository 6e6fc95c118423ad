/*
 * Holds one article-list row as five strings. toContentValues in CommenEntity maps each field,
 * through its getter, to an entry keyed by the field name, such as artpermission.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 文章列表的实体类，依次包括文章ID，标题，版权信息，图片数量，日期
 * 
 */
public class ArticleList extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String artID;
	private String artpermission;
	private String artTitle;
	private String artPicNum;
	private String artTime;
	
	public ArticleList() {

	}
	
	
	/**
	 * Takes the title before the permission text, unlike the field order above, so callers must
	 * pass ID, title, permission, picture count, then time.
	 */
	public ArticleList(String artID, String artTitle,  String artpermission,String artPicNum,
			String artTime) {
		this.artID = artID;
		this.artpermission = artpermission;
		this.artTitle = artTitle;
		this.artPicNum = artPicNum;
		this.artTime = artTime;
	}
	
	public String getArtID() {
		return artID;
	}

	public void setArtID(String artID) {
		this.artID = artID;
	}

	public String getArtTitle() {
		return artTitle;
	}

	public void setArtTitle(String artTitle) {
		this.artTitle = artTitle;
	}

	public String getArtpermission() {
		return artpermission;
	}

	public void setArtpermission(String artpermission) {
		this.artpermission = artpermission;
	}

	public String getArtPicNum() {
		return artPicNum;
	}

	public void setArtPicNum(String artPicNum) {
		this.artPicNum = artPicNum;
	}

	public String getArtTime() {
		return artTime;
	}

	public void setArtTime(String artTime) {
		this.artTime = artTime;
	}
	
	
	
}
