package com.syverio.client.webapi.vo;

import com.syverio.client.api.entity.BindMobileInfo;

/**
 * The inner request of sms-captcha: the role to bind and the app, channel, device and time.
 */
public class SmsCaptchaRequest extends BindMobileInfo {
	private String xgAppId;
	private String channelId;
	private String deviceId;
	private long ts;

	public String getXgAppId() {
		return xgAppId;
	}

	public void setXgAppId(String xgAppId) {
		this.xgAppId = xgAppId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
