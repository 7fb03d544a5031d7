/*
 * Reverses a string's characters and passes null through as null.
 */
package com.syverio.client.webapi.util;

public class StringUtils {
	public static String reverse(String text) {
		return text == null ? null : new StringBuilder(text).reverse().toString();
	}
}
