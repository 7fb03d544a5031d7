package com.syverio.client.api.utils;

/**
 * Receives the HTTP status and the response body of a request made through HttpUtils.
 */
public interface IHttpExecuteCallback {
	void callback(int returnCode, String content);
}
