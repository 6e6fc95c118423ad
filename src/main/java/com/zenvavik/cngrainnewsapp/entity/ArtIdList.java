/*
 * Holds one article ID as a CommenEntity, so toContentValues turns it into a single artID string
 * entry.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 文章ID的实体类
 * 
 */
public class ArtIdList extends CommenEntity{

	private static final long serialVersionUID = 1L;
	private String artID;

	public String getArtID() {
		return artID;
	}

	public void setArtID(String artID) {
		this.artID = artID;
	}
		
	public ArtIdList(String ID){
		this.artID=ID;
	}
	public ArtIdList(){	
	}
}
