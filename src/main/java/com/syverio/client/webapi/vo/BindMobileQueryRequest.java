package com.syverio.client.webapi.vo;

/**
 * The plain binding query: the app and either the uid or the mobile.
 */
public class BindMobileQueryRequest {
	private String appId;
	private String uid;
	private String mobile;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
