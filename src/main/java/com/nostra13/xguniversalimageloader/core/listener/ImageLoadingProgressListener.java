package com.nostra13.xguniversalimageloader.core.listener;

import android.view.View;

/**
 * Listener for image loading progress.<br />
 */
public interface ImageLoadingProgressListener {

	/**
	 * Is called when image loading progress changed.
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
