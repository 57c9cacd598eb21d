/*
 * Plain holder for one trade record, with every value stored as a String and no checks in any
 * setter. TradeDetailActivity fills it column by column from one T_Trade row and reads back its
 * type, booker and two times; App also keeps one instance as the trade being registered.
 */
package com.braroria.scrapmetals.model;

public class Trade {
	private String Id = null;
	/**
	 * TradeDetailActivity shows the purchase label when this equals "1" and the sale label for any
	 * other value.
	 */
	private String TradeType = null;
	private String TradeTime = null;
	/**
	 * The two counts are text and are not checked against any stored persons or goods.
	 */
	private String PersonCount = null;
	private String GoodsCount = null;
	private String Booker = null;
	private String IsUpload = null;
	private String UploadTime = null;
	
	/**
	 * Has no T_Trade column in TradeDetailActivity's query, so that loader leaves it null.
	 */
	private String PersonName = null;	//简要人员记录
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTradeType() {
		return TradeType;
	}
	public void setTradeType(String tradeType) {
		TradeType = tradeType;
	}
	public String getTradeTime() {
		return TradeTime;
	}
	public void setTradeTime(String tradeTime) {
		TradeTime = tradeTime;
	}
	public String getPersonCount() {
		return PersonCount;
	}
	public void setPersonCount(String personCount) {
		PersonCount = personCount;
	}
	public String getGoodsCount() {
		return GoodsCount;
	}
	public void setGoodsCount(String goodsCount) {
		GoodsCount = goodsCount;
	}
	public String getBooker() {
		return Booker;
	}
	public void setBooker(String booker) {
		Booker = booker;
	}
	public String getIsUpload() {
		return IsUpload;
	}
	public void setIsUpload(String isUpload) {
		IsUpload = isUpload;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
	public String getPersonName() {
		return PersonName;
	}
	public void setPersonName(String personName) {
		PersonName = personName;
	}
	
	
}
