package com.syverio.client.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** Status handed to the callback when the request could not be made at all. */
	public static final int REQUEST_FAILED = -1;
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Posts body as JSON. With async the request runs on its own thread; either way the callback
	 * gets the status and body, or REQUEST_FAILED and null when no answer came.
	 */
	public static void executeHttpPost(final String url, final String body, boolean async, final IHttpExecuteCallback callback) {
		Runnable request = new Runnable() {
			public void run() {
				int status = REQUEST_FAILED;
				String content = null;
				try {
					HttpURLConnection connection = post(url, body.getBytes("UTF-8"), TIMEOUT_MS);
					status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					content = in == null ? null : readAll(in);
					connection.disconnect();
				} catch (Exception e) {
					XGLog.e("http post to " + url + " failed", e);
				}
				if (callback != null) {
					callback.callback(status, content);
				}
			}
		};
		if (async) {
			new Thread(request, "XG_HTTP").start();
		} else {
			request.run();
		}
	}

	/** Opens url and posts body as JSON; the answer is read from the connection returned. */
	public static HttpURLConnection post(String url, byte[] body, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		return connection;
	}

	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int len;
		while ((len = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, len);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
