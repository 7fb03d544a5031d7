package com.syverio.client.webapi.vo;

/**
 * The inner request of the bind: the sms-captcha request and the captcha received.
 */
public class BindMobileRequest extends SmsCaptchaRequest {
	private String captcha;

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
