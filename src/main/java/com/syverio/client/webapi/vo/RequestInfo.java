/*
 * Three string fields with getters and setters, all null until set.
 */
package com.syverio.client.webapi.vo;

/**
 * The signed envelope: data holds the encrypted inner request.
 */
public class RequestInfo {
	private String data;
	private String xgAppId;
	/**
	 * Passed to RequestUtils.xgSign with skipField set to sign, the signature covers only data and
	 * xgAppId, joined in name order.
	 */
	private String sign;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getXgAppId() {
		return xgAppId;
	}

	public void setXgAppId(String xgAppId) {
		this.xgAppId = xgAppId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
