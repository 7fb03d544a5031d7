package com.syverio.xgshare.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the share module: resources by name, picked images, installed platforms, and the
 * share events sent to the data-collection URL.
 */
public class Util {

	public static int getLayout(Context context, String name) {
		return getResid(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResid(context, name, "id");
	}

	public static int getDrawable(Context context, String name) {
		return getResid(context, name, "drawable");
	}

	/** The id of a resource of the app's package by its name and type, 0 when there is none. */
	public static int getResid(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The file behind a file or content Uri, or null when it has none. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst())
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	public static boolean isWeiBoClientAvailable(Context context) {
		return isInstalled(context, "com.sina.weibo");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The event's details as JSON text; null values are left out. */
	public static String getExt(String type, String time, String uid, String roleId, String title, String description, String url) {
		JSONObject ext = new JSONObject();
		try {
			ext.put("type", type);
			ext.put("time", time);
			ext.put("uid", uid);
			ext.put("roleId", roleId);
			ext.put("title", title);
			ext.put("description", description);
			ext.put("url", url);
		} catch (JSONException e) {
			XGLog.e("Exception when building the event ext", e);
		}
		return ext.toString();
	}

	/** Posts the event, with the app, channel and device, to the data-collection URL. */
	public static void onEvent(final String eventId, String eventName, int value, String ext) {
		JSONObject event = new JSONObject();
		try {
			event.put("appId", XGInfo.getXGAppId());
			event.put("channelId", XGInfo.getChannelId());
			event.put("deviceId", XGInfo.getXGDeviceId());
			event.put("eventId", eventId);
			event.put("eventName", eventName);
			event.put("value", value);
			event.put("ext", ext);
		} catch (JSONException e) {
			XGLog.e("Exception when building the event", e);
		}
		HttpUtils.executeHttpPost(XGInfo.getXgDataUrl(), event.toString(), true, new IHttpExecuteCallback() {
			@Override
			public void callback(int returnCode, String content) {
				XGLog.d("event " + eventId + " sent, status " + returnCode + ", answer " + content);
			}
		});
	}
}
