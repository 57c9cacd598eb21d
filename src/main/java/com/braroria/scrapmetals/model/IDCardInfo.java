package com.braroria.scrapmetals.model;

/**
 * Fields default to an empty string rather than null, so callers can use string methods on them
 * without null checks.
 */
public class IDCardInfo {
	public String id = "";					//公民身份号码
	public String name = "";				//姓名
	public String sex = "";					//性别
	public String sexCode = "";				//性别代码
	public String nation = "";				//民族
	public String nationCode = "";			//民族代码
	public String birthday = "";			//出生日期YYYYMMDD
	public String address = "";				//住址
	public String organ = "";				//签发机关
	public String startDate = "";			//有效期限 开始日期 YYYYMMDD
	public String endDate = "";				//有效期限 结束日期 YYYYMMDD
	public String photoPath = "";			//头像保存路径
}
