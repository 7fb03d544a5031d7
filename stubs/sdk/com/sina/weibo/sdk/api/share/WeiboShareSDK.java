/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves the Weibo SDK). Its API hands
 * each message to the Weibo app (package com.sina.weibo) as an ACTION_SEND Intent carrying the
 * app key, the texts and the image or thumbnail bytes, and returns whether it was sent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			public boolean registerApp() {
				registered = true;
				return true;
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				if (!registered)
					return false;
				WeiboMultiMessage message = request.multiMessage;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
						.putExtra("weibo.appKey", appKey).putExtra("weibo.transaction", request.transaction);
				if (message.textObject != null)
					intent.putExtra("weibo.text", message.textObject.text);
				if (message.imageObject != null)
					intent.putExtra("weibo.image", message.imageObject.imageData);
				if (message.mediaObject != null) {
					intent.putExtra("weibo.title", message.mediaObject.title)
							.putExtra("weibo.description", message.mediaObject.description)
							.putExtra("weibo.actionUrl", message.mediaObject.actionUrl)
							.putExtra("weibo.thumb", message.mediaObject.thumbData);
				}
				try {
					activity.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
