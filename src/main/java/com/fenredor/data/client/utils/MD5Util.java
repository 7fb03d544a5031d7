/*
 * Hashes text with MD5 and hex-encodes the 16-byte digest.
 */
package com.fenredor.data.client.utils;

import java.security.MessageDigest;

public class MD5Util {
	/** The MD5 of text's UTF-8, as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, so each byte gives
				// exactly two digits: -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
