package com.nostra13.xguniversalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for image loading events
 */
public interface ImageLoadingListener {

	/**
	 * 开始加载图片集成imageloader开始下载了，后续的loading
	 * 需要自己的实现
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * loading失败
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * 图片完成下载的事件
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * 取消loading
	 */
	void onLoadingCancelled(String imageUri, View view);
}
