/*
 * Holds one outcome: errorCode is 0 on success, else an HTTP status or a MyNetwork code; errorInfo
 * is a user-facing message; result is the body text or a progress string like "25%".
 */
package com.galnelia.upgrade.fast.http;

public class HttpResponse {
	public int errorCode = 0;
	public String errorInfo = "";
	public String result = "";

	public HttpResponse() {
		errorCode = 0;
		errorInfo = "";
		result = "";
	}

	public HttpResponse(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.result = "";
	}

	public HttpResponse(int errorCode, String errorInfo, String result) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.result = result;
	}
}
