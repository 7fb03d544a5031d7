package com.fenredor.data.client.utils;

import com.syverio.client.api.utils.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpUtil {
	/**
	 * Posts data and returns the response body; a status other than 200, a timeout or no server
	 * throws.
	 */
	public static String httpPost(byte[] data, String url, int timeoutMs) throws IOException {
		HttpURLConnection connection = HttpUtils.post(url, data, timeoutMs);
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + url);
			return HttpUtils.readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
