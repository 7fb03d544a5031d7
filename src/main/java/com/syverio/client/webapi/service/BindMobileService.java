/*
 * Builds JSON bodies for the phone-binding endpoints, posts them through HttpUtils, and turns each
 * HTTP reply into a ResponseInfo for the caller's callback. sendCaptcha and bindMobile wrap their
 * fields in a RequestInfo envelope, whose data is AES-encrypted and signed with a key derived from
 * the app key. The three query methods post plain JSON instead. Every method returns at once, and
 * results arrive only through the callback, with each call filling its own fresh ResponseInfo. The
 * class holds no state, and all app-level configuration comes from XGInfo.
 */
package com.syverio.client.webapi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.utils.AesUtil;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.webapi.util.RequestUtils;
import com.syverio.client.webapi.util.ResponseInfoBuilder;
import com.syverio.client.webapi.util.StringUtils;
import com.syverio.client.webapi.vo.BindMobileQueryRequest;
import com.syverio.client.webapi.vo.BindMobileRequest;
import com.syverio.client.webapi.vo.RequestInfo;
import com.syverio.client.webapi.vo.SmsCaptchaRequest;

import java.security.MessageDigest;

public class BindMobileService {

	
	/**
	 * The parameter is below:
	 * xgAppId	string	应用id
	 * channelId	string	渠道id
	 * deviceId	string	设备id
	 * mobile	string	手机号码
	 * uid	string	平台用户Id
	 * serverId	string	区服id
	 * zoneId	string	区id
	 * roleId	string	角色id
	 * roleName	string	角色名称
	 * ts	number	时间戳
	 */
	public void sendCaptcha(BindMobileInfo bindMobileInfo, final ActivityCallBack callback) {
		String requestUrl = XGInfo.getXgActivityUrl()+"/sms-captcha/v3";
		// Player fields come from the caller's BindMobileInfo, while app, channel and device ids
		// come from XGInfo, so XGInfo must be set up before this call.
		SmsCaptchaRequest requestInfo = new SmsCaptchaRequest();	
		requestInfo.setMobile(bindMobileInfo.getMobile());
		requestInfo.setUid(bindMobileInfo.getUid());
		requestInfo.setServerId(bindMobileInfo.getServerId());
		requestInfo.setZoneId(bindMobileInfo.getZoneId());
		requestInfo.setRoleId(bindMobileInfo.getRoleId());
		requestInfo.setRoleName(bindMobileInfo.getRoleName());
		requestInfo.setXgAppId(XGInfo.getXGAppId());
		requestInfo.setChannelId(XGInfo.getChannelId());
		requestInfo.setDeviceId(XGInfo.getXGDeviceId());
		// The timestamp goes into the inner data, so the encryption and signature applied below
		// cover it.
		requestInfo.setTs(RequestUtils.getTs());
		
		RequestInfo request = new RequestInfo();
		// The inner request is serialized to plain JSON first; sign then replaces this string with
		// its ciphertext.
		request.setData(JSON.toJSONString(requestInfo));
		request.setXgAppId(XGInfo.getXGAppId());
		try {
			// A signing failure is only logged, and the request below is still posted with
			// whatever data and sign the envelope holds at that point.
			sign(request, XGInfo.getXGAppKey());
		} catch (Exception e) {
			XGLog.e("exception occured when signing", e);
		}
		// The envelope is serialized only after signing, so the encrypted data and the sign field
		// are both in the body.
		String jsonRequestInfo = JSON.toJSONString(request);
		// This is final so the anonymous callback can fill it; it stays empty until the HTTP reply
		// arrives.
		final ResponseInfo responseInfo = new ResponseInfo();
		HttpUtils.executeHttpPost(requestUrl, jsonRequestInfo, true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				// Sets code and msg from the reply body, or a network or system error code, before
				// the caller sees the object.
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onSendCaptchaFinish(responseInfo);
			}
		});
	}

	/**
	 * The parameter is below:
	 * 
	 * xgAppId	string	应用id
	 * channelId	string	渠道id
	 * deviceId	string	设备id
	 * mobile	string	手机号码
	 * captcha	string	短信认证码
	 * uid	string	平台用户id
	 * serverId	string	区服id
	 * zoneId	string	区id
	 * roleId	string	角色id
	 * roleName	string	角色名称
	 * ts	number	时间戳
	 */
	public void bindMobile(BindMobileInfo bindMobileInfo, String captcha, final ActivityCallBack callback) {
		// Uses the same envelope, encryption and signing as sendCaptcha, adds the captcha, and
		// posts to a different endpoint; only the callback method differs.
		String requestUrl = XGInfo.getXgActivityUrl()+"/push/bind-mobile-service/v3";
		BindMobileRequest requestInfo = new BindMobileRequest();	
		requestInfo.setMobile(bindMobileInfo.getMobile());
		requestInfo.setCaptcha(captcha);
		requestInfo.setXgAppId(XGInfo.getXGAppId());
		requestInfo.setChannelId(XGInfo.getChannelId());
		requestInfo.setDeviceId(XGInfo.getXGDeviceId());
		requestInfo.setUid(bindMobileInfo.getUid());
		requestInfo.setServerId(bindMobileInfo.getServerId());
		requestInfo.setZoneId(bindMobileInfo.getZoneId());
		requestInfo.setRoleId(bindMobileInfo.getRoleId());
		requestInfo.setRoleName(bindMobileInfo.getRoleName());
		requestInfo.setTs(RequestUtils.getTs());

		RequestInfo request = new RequestInfo();
		request.setData(JSON.toJSONString(requestInfo));
		request.setXgAppId(XGInfo.getXGAppId());
		try {
			sign(request, XGInfo.getXGAppKey());
		} catch (Exception e) {
			XGLog.e("exception occured when signing", e);
		}
		final ResponseInfo responseInfo = new ResponseInfo();
		String jsonRequestInfo = JSON.toJSONString(request);
		HttpUtils.executeHttpPost(requestUrl, jsonRequestInfo, true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onBindMobileFinish(responseInfo);
			}
		});
	}
	
	public void getBindInfoByUid(String appId, String uid, final QueryMobileInfoCallBack callback) {
		String requestUrl = XGInfo.getXgActivityUrl()+"/bind_mobile/query_uid";

		BindMobileQueryRequest requestInfo = new BindMobileQueryRequest();
		requestInfo.setAppId(appId);
		requestInfo.setUid(uid);
		// Query bodies are posted as plain JSON, with no envelope, encryption or sign; fastjson
		// leaves null fields out by default, so this body carries just appId and uid.
		String jsonRequestInfo = JSON.toJSONString(requestInfo);
		final ResponseInfo responseInfo = new ResponseInfo();
		HttpUtils.executeHttpPost(requestUrl, jsonRequestInfo, true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onGetBindInfoByUid(responseInfo);
			}
		});
	}
	
	public void getBindInfoByMobile(String appId, String mobile, final QueryMobileInfoCallBack callback) {
		String requestUrl = XGInfo.getXgActivityUrl()+"/bind_mobile/query_mobile";

		BindMobileQueryRequest queryRequestInfo = new BindMobileQueryRequest();
		queryRequestInfo.setAppId(appId);
		queryRequestInfo.setMobile(mobile);
		// This mirrors the uid lookup: appId and mobile are set, and the uid is left unset.
		String jsonRequestInfo = JSON.toJSONString(queryRequestInfo);
		final ResponseInfo responseInfo = new ResponseInfo();
		HttpUtils.executeHttpPost(requestUrl, jsonRequestInfo, true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onGetBindInfoByMobile(responseInfo);
			}
		});
	}
	
	/**
	 * This is static, so it needs no instance, as main below shows.
	 */
	public static void getBindInfo(String appId, String requestInfo, final QueryMobileInfoCallBack callback) {
		String requestUrl = XGInfo.getXgActivityUrl()+"/bind_mobile/query_bound";

		// requestInfo must be the text of a JSON object; text that is not one throws here, before
		// any request is made and without calling the callback.
		JSONObject object=JSON.parseObject(requestInfo);
		// appId is added last and replaces any appId key already in the caller's JSON. For main
		// below, appId "11" with {"serverId":"1","uid":"1"} posts an object holding serverId "1",
		// uid "1" and appId "11".
		object.put("appId", appId);
		
		final ResponseInfo responseInfo = new ResponseInfo();
		HttpUtils.executeHttpPost(requestUrl, object.toJSONString(), true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onGetBindInfo(responseInfo);
			}
		});
	}
	
	// The sign key is the hex SHA-256 of the reversed seed
	private String getSignKey(String pri) throws Exception {
		// Each call recomputes the key from the same seed, so a given app key always yields the
		// same sign key.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		// Hashing the UTF-8 bytes keeps the key independent of the platform's default charset.
		byte data[] = sha.digest(StringUtils.reverse(pri).getBytes("UTF-8"));
		StringBuilder builder = RequestUtils.bytesToHexString(data);
		return builder.toString();
	}

	/**
	 * This mutates the request in place, so it must run exactly once per request; a second call
	 * would encrypt the ciphertext again.
	 */
	private void sign(RequestInfo request, String key) throws Exception {
		String sk = getSignKey(key);
		// The derived key, not the raw app key, is used both to encrypt the data and, on the next
		// line, to compute the signature.
		request.setData(AesUtil.encrypt(request.getData(), sk));
		// The signature is computed after encryption, so it covers the ciphertext that is actually
		// sent.
		String sign = RequestUtils.xgSign(request, "sign", sk);
		request.setSign(sign);
	}
	
	
	/**
	 * Posts a sample query_bound request and logs only the onGetBindInfo result; the other two
	 * callback methods are empty because getBindInfo never calls them.
	 */
	public static void main(String[] args){
		getBindInfo("11","{\"serverId\": \"1\", \"uid\": \"1\"}",new QueryMobileInfoCallBack() {
			public void onGetBindInfoByUid(ResponseInfo responseInfo) {
			}

			public void onGetBindInfoByMobile(ResponseInfo responseInfo) {
			}

			public void onGetBindInfo(ResponseInfo responseInfo) {
				XGLog.i("getBindInfo: " + responseInfo);
			}
		});
	}
	
	
	
}
