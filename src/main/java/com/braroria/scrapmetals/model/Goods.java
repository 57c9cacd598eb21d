/*
 * Plain holder for one goods record with a getter and setter per field. Every value, weight and
 * counts included, is kept as a String, and no setter validates, converts or trims its input, so
 * callers parse and check values themselves. Nothing links a Goods to a Trade object; only the
 * TradeId string does, and it must be set by the caller.
 */
package com.braroria.scrapmetals.model;

public class Goods {
	/**
	 * Every field starts null, including OrgId and CompanyId, which have no explicit initializer,
	 * so each getter returns null until its setter runs.
	 */
	private String Id = null;
	private String TradeId = null;
	private String TradePersonId = null;
	private String OrgId;
	private String CompanyId;
	private String Name = null;
	/**
	 * Text, not a number, and independent of WeightUnit; combining the two is left to callers.
	 */
	private String Weight = null;
	private String WeightUnit = null;
	private String Spec = null;
	private String Details = null;
	/**
	 * A count held as text; nothing here keeps it equal to the number of photos actually stored.
	 */
	private String PhotoCount = null;
	/**
	 * This and the other Is* flags are plain strings, so any value an external source supplies is
	 * kept unchanged.
	 */
	private String IsProduce = null;
	private String ArrueUnit = null;
	private String IsSuspect = null;
	private String SuspectDetails = null;
	private String Photo = null;
	private String IsUpload = null;
	private String AddTime = null;
	private String UploadTime = null;
	private String Booker = null;
	private String SimId = null;
	
	/**
	 * These two share their names with fields of Trade, but nothing copies them from a Trade;
	 * whoever builds the Goods must fill them.
	 */
	private String TradeType = null;
	private String TradeTime = null;
	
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
	public String getTradePersonId() {
		return TradePersonId;
	}
	public void setTradePersonId(String tradePersonId) {
		TradePersonId = tradePersonId;
	}
	public String getOrgId() {
		return OrgId;
	}
	public void setOrgId(String orgId) {
		OrgId = orgId;
	}
	public String getCompanyId() {
		return CompanyId;
	}
	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getWeightUnit() {
		return WeightUnit;
	}
	public void setWeightUnit(String weightUnit) {
		WeightUnit = weightUnit;
	}
	public String getSpec() {
		return Spec;
	}
	public void setSpec(String spec) {
		Spec = spec;
	}
	public String getDetails() {
		return Details;
	}
	public void setDetails(String details) {
		Details = details;
	}
	public String getPhotoCount() {
		return PhotoCount;
	}
	public void setPhotoCount(String photoCount) {
		PhotoCount = photoCount;
	}
	public String getIsProduce() {
		return IsProduce;
	}
	public void setIsProduce(String isProduce) {
		IsProduce = isProduce;
	}
	public String getArrueUnit() {
		return ArrueUnit;
	}
	public void setArrueUnit(String arrueUnit) {
		ArrueUnit = arrueUnit;
	}
	public String getIsSuspect() {
		return IsSuspect;
	}
	public void setIsSuspect(String isSuspect) {
		IsSuspect = isSuspect;
	}
	public String getSuspectDetails() {
		return SuspectDetails;
	}
	public void setSuspectDetails(String suspectDetails) {
		SuspectDetails = suspectDetails;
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
	public String getBooker() {
		return Booker;
	}
	public void setBooker(String booker) {
		Booker = booker;
	}
	public String getSimId() {
		return SimId;
	}
	public void setSimId(String simId) {
		SimId = simId;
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
	
	
}
