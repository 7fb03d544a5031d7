/*
 * Application class that, when created, stores itself as a static instance, creates the cache
 * folders under external storage, points the download helper at the APK folder and sets up the
 * shared image loader. Its static accessors, getScreenSize, getDefaultDisplayImageOptions and
 * getContext, depend on onCreate having stored that instance.
 */
package com.velberia.xg.tako.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velberia.xg.tako.utils.DownloadContext;
import com.velberia.xg.tako.utils.RUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

import org.json.JSONArray;

public class KAppDef extends Application {
	/**
	 * Each path ends in a slash so that subfolder names can be appended; the report folder is not
	 * created in onCreate.
	 */
	public static String CachePath = Environment.getExternalStorageDirectory().getPath() + "/tako/.cache/";
	public static String PackageCachePath = CachePath + "apk/";
	public static String LogoCachePath = CachePath + "logo/";
	public static String ImageLoaderCachePath = CachePath + "imgloader/";
	public static String ReportHistroyPath = CachePath + "report/";

	/**
	 * One LayoutParams object is returned to every caller, so a change made by one caller is seen
	 * by the others.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	} 
	private static KAppDef m_instence;
	private static JSONArray m_tags;
	
	public static JSONArray getTags() {
		return m_tags;
	}
	public static void setTags(JSONArray tags) {
		m_tags = tags;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static KAppDef getContext(){
		return m_instence;
	}
	
	/**
	 * Gives width x height in pixels, for example 1080x1920.
	 */
	public static String getScreenSize(){
		DisplayMetrics dm=getContext().getResources().getDisplayMetrics();   
		return new StringBuilder().append(dm.widthPixels).append("x").append(dm.heightPixels).toString();
	}
	
	/**
	 * Builds new options on each call. Placeholder and error images are looked up by resource
	 * name, which needs the stored instance. RGB_565 uses two bytes per pixel, and images fade in
	 * over 300 ms.
	 */
	public static DisplayImageOptions getDefaultDisplayImageOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(300))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(RUtil.getDrawable(getContext(), "xg_ic_pic_placeholder"))
			.showImageOnFail(RUtil.getDrawable(getContext(), "xg_ic_pic_error"))
			.showImageOnLoading(RUtil.getDrawable(getContext(), "xg_ic_pic_placeholder"))
			.build();
		return options;

	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because initImageLoader calls getDefaultDisplayImageOptions, which reads the
		// instance.
		m_instence = this;
		
		//创建缓存文件夹
		File cacheDir = new File(CachePath);
		// mkdirs also creates any missing parent folders.
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}		
		cacheDir = new File(PackageCachePath);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}		
		cacheDir = new File(LogoCachePath);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}		
		cacheDir = new File(ImageLoaderCachePath);
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		
		// The download helper receives the context and the APK folder before the image loader is
		// set up.
		DownloadContext.initContext(this);
		DownloadContext.initCatchDir(new File(PackageCachePath));		
		
		initImageLoader();
	}

	/**
	 * The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes and 100 files, named by MD5.
	 * The newest requests load first (LIFO), and memory keeps one size per image. Any error is
	 * printed, and startup goes on.
	 */
	private void initImageLoader(){
		try{
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .defaultDisplayImageOptions(getDefaultDisplayImageOptions())
		        .denyCacheImageMultipleSizesInMemory()
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .memoryCache(new WeakMemoryCache())
		        .diskCacheSize(100 * 1024 * 1024)
		        .diskCacheFileCount(100)		        		        
		        .build();
	        ImageLoader.getInstance().init(config);
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
	}
}
