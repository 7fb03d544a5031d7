/*
 * Declares the five sharing calls: an init taking the activity and per-platform app ids, two calls
 * that share directly, and two that take an Activity to start from.
 */
package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.ShareInfo;

import java.util.Map;

/**
 * The sharing entry points the game calls; XGShareFactory implements them.
 */
public interface XGShare {
	/**
	 * GameStart passes a map with the keys wechatappid, qqappid and weiboappid.
	 */
	void xgShareinit(Activity activity, Map<String, String> appidmap);

	void xgShareLocalImage(String uid, String roleId, String shareChannle, String imagename, String title, String description, String targeturl);

	void xgPhotoShareActivity(String uid, String roleId, Activity activity, String title, String description, String targeturl);

	void xgShare(ShareInfo shareInfo, ShareCallBack shareCallBack);

	void openXgShare(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);
}
