/*
 * Four static helpers forward debug, info and error messages, and the last one also passes a
 * throwable so its stack trace is logged.
 */
package com.syverio.client.api.utils;

import android.util.Log;

/**
 * The SDK's log, written under one tag through android.util.Log.
 */
public class XGLog {
	private static final String TAG = "XGSDK";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text null before it reaches Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
