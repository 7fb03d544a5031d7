package com.syverio.client.api.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.velberia.xg.tako.model.KAppDef;

/**
 * The SDK's settings: <meta-data> of the manifest's application, read through the application
 * context that KAppDef holds.
 */
public class XGInfo {
	public static final String ACTIVITY_URL = "XG_ACTIVITY_URL";
	public static final String DATA_URL = "XG_DATA_URL";
	public static final String APP_ID = "XG_APP_ID";
	public static final String APP_KEY = "XG_APP_KEY";
	public static final String CHANNEL_ID = "XG_CHANNEL_ID";

	public static String getXgActivityUrl() {
		return getMetaData(ACTIVITY_URL);
	}

	/** Where Util.onEvent reports the SDK's events. */
	public static String getXgDataUrl() {
		return getMetaData(DATA_URL);
	}

	public static String getXGAppId() {
		return getMetaData(APP_ID);
	}

	public static String getXGAppKey() {
		return getMetaData(APP_KEY);
	}

	public static String getChannelId() {
		return getMetaData(CHANNEL_ID);
	}

	public static String getXGDeviceId() {
		Context context = KAppDef.getContext();
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A setting's text, or null when the manifest does not give it. */
	public static String getMetaData(String name) {
		Context context = KAppDef.getContext();
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			XGLog.e("no application info for " + context.getPackageName(), e);
			return null;
		}
	}
}
