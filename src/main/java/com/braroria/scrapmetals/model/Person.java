/*
 * Holds one seller as plain fields, each read and written only through its getter and setter, with
 * no checks or conversion. The booking tests show how a saved row fills them: card-derived fields,
 * the link to the trade, and an upload flag.
 */
package com.braroria.scrapmetals.model;

/**
 * Holder for one T_Person row, the seller of a trade. Every value is kept as a string; unset
 * fields are null.
 */
public class Person {
	/**
	 * Built like a trade id, from the company id, the date and a four-digit counter of its own;
	 * with the person counter at 41, the id ends in 0042.
	 */
	private String Id = null;
	/**
	 * Id of the trade this seller belongs to.
	 */
	private String TradeId = null;
	private String Name = null;
	private String CardId = null;
	/**
	 * 男 or 女, taken from the sequence digit of the card number.
	 */
	private String Sex = null;
	private String Nation = null;
	/**
	 * yyyyMMdd from the card number, e.g. 19491231.
	 */
	private String Birthday = null;
	/**
	 * First six digits of the card number, e.g. 110105.
	 */
	private String HomeRegion = null;
	private String HomeAddress = null;
	private String NowAddress = null;
	private String CompanyId = null;
	private String OrgId = null;
	private String Photo = null;
	/**
	 * '0' on a freshly saved row.
	 */
	private String IsUpload = null;
	private String AddTime = null;
	private String UploadTime = null;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTradeId() {
		return TradeId;
	}
	public void setTradeId(String tradeId) {
		TradeId = tradeId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getCardId() {
		return CardId;
	}
	public void setCardId(String cardId) {
		CardId = cardId;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getNation() {
		return Nation;
	}
	public void setNation(String nation) {
		Nation = nation;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getHomeRegion() {
		return HomeRegion;
	}
	public void setHomeRegion(String homeRegion) {
		HomeRegion = homeRegion;
	}
	public String getHomeAddress() {
		return HomeAddress;
	}
	public void setHomeAddress(String homeAddress) {
		HomeAddress = homeAddress;
	}
	public String getNowAddress() {
		return NowAddress;
	}
	public void setNowAddress(String nowAddress) {
		NowAddress = nowAddress;
	}
	public String getCompanyId() {
		return CompanyId;
	}
	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}
	public String getOrgId() {
		return OrgId;
	}
	public void setOrgId(String orgId) {
		OrgId = orgId;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getIsUpload() {
		return IsUpload;
	}
	public void setIsUpload(String isUpload) {
		IsUpload = isUpload;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
}
