package com.syverio.client.webapi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtils {

	/** The request time, in milliseconds. */
	public static long getTs() {
		return System.currentTimeMillis();
	}

	/** Two lower-case hex digits a byte. */
	public static StringBuilder bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder;
	}

	/**
	 * The request's fields other than skipField and those left null, sorted by name as
	 * "name=value" joined with "&", under HMAC-SHA256 keyed by key, in hex.
	 */
	public static String xgSign(Object request, String skipField, String key) throws Exception {
		Map<String, String> values = new TreeMap<String, String>();
		for (Field field : request.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.getName().equals(skipField))
				continue;
			field.setAccessible(true);
			Object value = field.get(request);
			if (value != null)
				values.put(field.getName(), String.valueOf(value));
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (text.length() > 0)
				text.append('&');
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return bytesToHexString(mac.doFinal(text.toString().getBytes("UTF-8"))).toString();
	}
}
