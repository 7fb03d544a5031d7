/*
 * Sends a gift-code exchange request as a plain JSON body of app id, channel, gift code and role
 * location. The parsed reply reaches the callback through ResponseInfoBuilder. The call returns at
 * once, and the result arrives later via onExchangeGiftCodeFinish.
 */
package com.syverio.client.webapi.service;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.webapi.util.ResponseInfoBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftService {
	
	public void exchangeGiftCode(String uid, String roleId, String zoneId, String serverId, String cdkey, final ActivityCallBack callback) {
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only logged: keys put before the failing one stay, and the request is
		// still posted. With org.json, a null argument removes its key instead of storing null.
		try {
			jsonObject.put("appId", XGInfo.getXGAppId() );
			jsonObject.put("channelId", XGInfo.getChannelId());
			// The cdkey argument is sent under the key giftCode.
			jsonObject.put("giftCode", cdkey);
			jsonObject.put("roleId", roleId);
			jsonObject.put("zoneId", zoneId);
			jsonObject.put("serverId", serverId);
		} catch (JSONException e) {
			XGLog.e("Exception when convert to json object", e);
		}
		
		final ResponseInfo responseInfo = new ResponseInfo();
		XGLog.i(jsonObject.toString());
		String requestUrl = XGInfo.getXgActivityUrl()+"/push/gift/exchange";
		HttpUtils.executeHttpPost(requestUrl, jsonObject.toString(), true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				ResponseInfoBuilder.handleHttpResponse(responseInfo, returnCode, content);
				callback.onExchangeGiftCodeFinish(responseInfo);
			}
		});
	}

}
