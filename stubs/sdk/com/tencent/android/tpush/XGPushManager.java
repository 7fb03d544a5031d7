/*
 * Stand-in for the push SDK's XGPushManager (no registry serves the push SDK): it posts a local
 * message at once as an Android notification, with the app's icon, on a channel it creates.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class XGPushManager {
	public static final String CHANNEL_ID = "xg_local";
	private static int nextId = 0;

	public static synchronized void addLocalNotification(Context context, XGLocalMessage message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setAutoCancel(true)
				.build();
		manager.notify(++nextId, notification);
	}
}
