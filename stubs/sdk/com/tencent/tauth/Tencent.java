/*
 * Stand-in for the QQ SDK's Tencent (no registry serves the QQ SDK). Each share hands the
 * message to the QQ app (package com.tencent.mobileqq) as an ACTION_SEND Intent carrying the
 * share's Bundle, the app id and the call's name, and tells the listener whether it was sent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String EXTRA_APP_ID = "tauth.appId";
	public static final String EXTRA_METHOD = "tauth.method";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		send(activity, "shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		send(activity, "shareToQzone", params, listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		send(activity, "publishToQzone", params, listener);
	}

	private void send(Activity activity, String method, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params)
				.putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_METHOD, method);
		try {
			activity.startActivity(intent);
			listener.onComplete(method);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
		}
	}
}
