/*
 * Encrypts and decrypts whole byte arrays with AES; each call builds a fresh Cipher through
 * cipher, so no cipher state is shared between calls.
 */
package com.fenredor.data.client.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding keyed by the first 16 bytes of the key text's UTF-8.
 */
public class EncryptUtil {
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// copyOf cuts a longer key and pads a shorter one with zero bytes, so a 20-byte key uses
		// only its first 16.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}
