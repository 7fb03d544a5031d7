/*
 * Turns an HTTP status and body into a code and msg on a ResponseInfo supplied by the caller,
 * falling back to fixed network or system error codes. The services call handleHttpResponse from
 * their HTTP callbacks before passing the filled object on.
 */
package com.syverio.client.webapi.util;

import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

public class ResponseInfoBuilder {

	public static final String NETWORK_ERROR = "3002";
	public static final String SYSTEM_ERROR = "3001";

	public static void networkError(ResponseInfo responseInfo) {
		if (null != responseInfo) {
			responseInfo.setCode(NETWORK_ERROR);
			responseInfo.setMsg("发生未知网络错误");
		}
	}

	public static void systemError(ResponseInfo responseInfo) {
		if (null != responseInfo) {
			responseInfo.setCode(SYSTEM_ERROR);
			responseInfo.setMsg("系统错误");
		}
	}

	public static void handleHttpResponse(ResponseInfo responseInfo, int httpStatusCode, String content) {
		try {
			XGLog.i("code: " + httpStatusCode + ", data: " + content);
			// Any non-200 status, such as 500, becomes code "3002" without the body being read.
			if (200 != httpStatusCode) {
				networkError(responseInfo);
				XGLog.i("Http error, return: " + responseInfo.toString());
			} else {
				JSONObject jsonObject = new JSONObject(content);
				responseInfo.setCode(jsonObject.getString("code"));
				responseInfo.setMsg(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			// A 200 body that is not JSON, or that lacks code or msg, lands here as "3001",
			// overwriting any code already set from the body.
			systemError(responseInfo);
			XGLog.e("Exception occured, return: " + responseInfo.toString(), e);
		}
	}
}
