package com.nostra13.xguniversalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Provide post-process of Bitmap, e.g. rounded corners, big image folding, add
 * reflections, etc.
 */
public interface BitmapProcessor {

    /**
     * 图片处理器，可自定义
     */
    Bitmap process(Bitmap bitmap);
}
