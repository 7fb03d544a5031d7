package com.syverio.client.api.utils;

import android.util.Base64;

import com.fenredor.data.client.utils.EncryptUtil;

public class AesUtil {
	/**
	 * EncryptUtil's AES keyed by key, the cipher text as Base64 without line breaks.
	 */
	public static String encrypt(String content, String key) throws Exception {
		return Base64.encodeToString(EncryptUtil.encrypt(content.getBytes("UTF-8"), key), Base64.NO_WRAP);
	}
}
