package com.velberia.xg.tako.utils;

import android.content.Context;

import java.io.File;

/**
 * What the app hands its downloads at start: the context and the folder for downloaded apks.
 */
public class DownloadContext {
	private static Context context;
	private static File catchDir;

	public static void initContext(Context context) {
		DownloadContext.context = context;
	}

	public static void initCatchDir(File catchDir) {
		DownloadContext.catchDir = catchDir;
	}

	public static Context getContext() {
		return context;
	}

	public static File getCatchDir() {
		return catchDir;
	}
}
