/*
 * Carries the parts of one SOAP call as ksoap2 and kxml2 types, with nothing checked or copied.
 * The setters keep the very list and array passed in, so later changes to them show through the
 * getters.
 */
package com.braroria.scrapmetals.model;

import org.ksoap2.serialization.PropertyInfo;
import org.kxml2.kdom.Element;

import java.util.List;

/**
 * Describes one SOAP call: service namespace and address, method, action, timeout in
 * milliseconds, parameters and header elements.
 */
public class WebServiceVo {
	private String NameSpace = null;
	private String Url = null;
	private String MethodName = null;
	private String SoapAction = null;
	/**
	 * 0 until set.
	 */
	private int TimeOut = 0;
	/**
	 * null until set, not an empty list.
	 */
	private List<PropertyInfo> ParaList = null;
	/**
	 * null until set.
	 */
	private Element[] Header = null;
	
	public String getNameSpace() {
		return NameSpace;
	}
	public void setNameSpace(String nameSpace) {
		NameSpace = nameSpace;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getMethodName() {
		return MethodName;
	}
	public void setMethodName(String methodName) {
		MethodName = methodName;
	}
	public String getSoapAction() {
		return SoapAction;
	}
	public void setSoapAction(String soapAction) {
		SoapAction = soapAction;
	}
	public int getTimeOut() {
		return TimeOut;
	}
	public void setTimeOut(int timeOut) {
		TimeOut = timeOut;
	}
	public List<PropertyInfo> getParaList() {
		return ParaList;
	}
	public void setParaList(List<PropertyInfo> paraList) {
		ParaList = paraList;
	}
	public Element[] getHeader() {
		return Header;
	}
	public void setHeader(Element[] header) {
		Header = header;
	}
}
