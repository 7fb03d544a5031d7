/*
 * Gives callers one object for the mobile-binding calls. Each method passes its arguments
 * unchanged to BindMobileService, which builds and posts the request and later reports the outcome
 * through the given callback.
 */
package com.syverio.client.webapi;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.webapi.service.BindMobileService;

public class XGBindMobile {
	/**
	 * BindMobileService has no fields of its own, so each facade holding a separate instance
	 * carries no extra state.
	 */
	private BindMobileService bindMobileService = new BindMobileService();

	public void sendCaptcha(BindMobileInfo bindMobileInfo, ActivityCallBack callback) {
		bindMobileService.sendCaptcha(bindMobileInfo, callback);
	}

	public void bindMobile(BindMobileInfo bindMobileInfo, String captcha, ActivityCallBack callback) {
		bindMobileService.bindMobile(bindMobileInfo, captcha, callback);
	}

	public void getBindInfoByUid(String appId, String uid, QueryMobileInfoCallBack callback) {
		bindMobileService.getBindInfoByUid(appId, uid, callback);
	}

	public void getBindInfoByMobile(String appId, String mobile, QueryMobileInfoCallBack callback) {
		bindMobileService.getBindInfoByMobile(appId, mobile, callback);
	} 
	
	public void getBindInfo(String appId, String requestInfo, QueryMobileInfoCallBack callback) {
		// getBindInfo is static on the service, so it is called through the class rather than
		// through the field.
		BindMobileService.getBindInfo(appId, requestInfo, callback);
	}
}
