package com.velberia.xg.tako.utils;

import android.content.Context;

import com.syverio.xgshare.util.Util;

/**
 * Resources of the host app looked up by name, so that the SDK needs no R class of its own.
 */
public class RUtil {
	/** The drawable's id, 0 when the app has none of that name. */
	public static int getDrawable(Context context, String name) {
		return Util.getDrawable(context, name);
	}
}
