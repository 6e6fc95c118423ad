/*
 * Holds one contact row with ID, name and detail text. Telme builds each row through the
 * no-argument constructor and the lowercase-named setters, filling them from the n0, n1 and n2
 * values of a server response element.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 
 * 联系方式
 *
 */
public class Tellist extends CommenEntity {
	private static final long serialVersionUID = 1L;
	private  String telId;
	private String telName;
	private String telDetail;
public Tellist(){
	
}

	public Tellist(String telId, String telName,String telDetail) {
		this.telId = telId;
		this.telName = telName;
		this.telDetail = telDetail;
	}
	public String getTelDetail(){
		return telDetail;
	}
	public void settelDetail(String telDetail){
		this.telDetail=telDetail;
	}
	public String getTelName() {
		return telName;
	}

	public void settelName(String telName) {
		this.telName = telName;
	}

	public String getTelId() {
		return telId;
	}

	public void settelId(String telId) {
		this.telId = telId;
	}
}
