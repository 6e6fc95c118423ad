/*
 * Holds one price record as eight strings: ID, place, style, production date, production place,
 * deal place, price and date. The fields start with capital letters, so toContentValues in
 * CommenEntity produces keys such as PriceID and Date, while the getters are still found as
 * getPriceID and getDate.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 粮价详细数据的实体类。
 */

public class PriceData extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String PriceID;
	private String PricePlace;
	private String PriceStyle;
	private String PriceProductDate;
	private String PriceProductPlace;
	private String DealPlace;
	private String Price;
	private String Date;

	public PriceData() {
	}


	/**
	 * Arguments follow the field order, with dealplace sixth and price seventh. Every value is
	 * stored as given, with no parsing or checking.
	 */
	public PriceData(String priceID, String pricePlace,
			String priceStyle,String priceProductDate, String priceProductPlace,
		String dealplace,	String price,String date) {
		this.PriceID = priceID;
		this.PricePlace = pricePlace;
		this.PriceStyle = priceStyle;
		this.PriceProductDate=priceProductDate;
		this.PriceProductPlace=priceProductPlace;
		this.DealPlace=dealplace;
		this.Price = price;
		this.Date = date;

	}
	
	public String getPriceID() {
		return PriceID;
	}

	public void setPriceID(String priceID) {
		PriceID = priceID;
	}

	public String getPricePlace() {
		return PricePlace;
	}

	public void setPricePlace(String pricePlace) {
		PricePlace = pricePlace;
	}

	public String getPriceStyle() {
		return PriceStyle;
	}

	public void setPriceStyle(String priceStyle) {
		PriceStyle = priceStyle;
	}
	
	public String getPriceProductDate() {
		return PriceProductDate;
	}

	public void setPriceProductDate(String priceProductDate) {
		PriceProductDate = priceProductDate;
	}

	public String getPriceProductPlace() {
		return PriceProductPlace;
	}

	public void setPriceProductPlace(String priceProductPlace) {
		PriceProductPlace = priceProductPlace;
	}
	public String getDealPlace() {
		return DealPlace;
	}

	public void setDealPlace(String dealPlace) {
		DealPlace = dealPlace;
	}
	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

}
