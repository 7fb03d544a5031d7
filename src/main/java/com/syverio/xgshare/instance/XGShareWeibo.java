/*
 * Shares text with an image, a bitmap or a web link to the Weibo client through the Weibo share
 * SDK, from one lazily created instance. XGShareWeiboinit must run first: it runs the base init,
 * keeps the activity and, on the UI thread, creates and registers the share API that every share
 * method sends through. Each share method first checks that the client is installed and shows a
 * toast if not. Otherwise, on the UI thread, it builds a multi-message, sends it and records a
 * share event through Util. Private helpers decode or take a bitmap and scale it so its longer
 * side hits a fixed pixel size.
 */
package com.syverio.xgshare.instance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.syverio.client.api.utils.XGLog;
import com.syverio.xgshare.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XGShareWeibo extends XGShareApi {	
	
	/**
	 * Created on first use by getInstance, so every caller shares one activity reference and one
	 * share API.
	 */
	protected static XGShareWeibo sInstance =null;
	
	/**
	 * Assigned inside the UI-thread task posted by XGShareWeiboinit and read by each share task;
	 * it stays unset until that task has run.
	 */
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * Rewritten by both image share paths, only from UI-thread tasks; the web path uses a local
	 * TextObject instead.
	 */
	private TextObject textObject;
	
	/**
	 * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
	 * test inside the lock stops two threads that both saw null from each building one.
	 */
	public static XGShareWeibo getInstance(){
		XGLog.d("xgShareWeibo getinstance");
		if (sInstance == null) {
			synchronized (XGShareWeibo.class) {
				if (sInstance == null) {
					sInstance = new XGShareWeibo();
				}
			}
		}
		
		return sInstance;
	}

	/**
	 * The activity is stored before the check, so it is kept even when init fails and only the
	 * error is logged.
	 */
	public void XGShareWeiboinit(Activity activity,final String appid){
	
		super.XGShareinit();
		
		this.mActivity = activity;
		
		// The API is created only when the base init left isinit true and an activity was given.
		if (isinit && mActivity != null) {
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XGLog.d("the appId  is-->"+appid);
					// Shares requested later from the same thread post their tasks after this one,
					// so they find the API already created.
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, appid);
					mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
				}
			});
		} else {
			Log.e(XGTAG,"init is error");
		}
	}
	
	/**
	 * Builds the web-share thumbnail. It returns null when the file cannot be opened or decoded.
	 */
	private Bitmap getBitmap(Activity activity,String path)  {
		InputStream is;
		try {
			File file = new File(path);
			is = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null)
			return null;
		
		int width = bitmap.getWidth();  
		int height = bitmap.getHeight(); 
		
		// scale so that the longer side becomes THUMB_SIZE
		final int THUMB_SIZE = 100;
		int thumbWidth, thumbHeight;
		// Example: 400x200 gives 100x50, and a square 300x300 takes the else branch to 100x100.
		// For 1000x5, the integer division 5*100/1000 gives 0, and Math.max raises it to 1.
		if(width > height){
			thumbWidth = THUMB_SIZE;
			thumbHeight = Math.max(1, height * THUMB_SIZE / width);
			
		}else{
			thumbHeight = THUMB_SIZE;
			thumbWidth = Math.max(1, width * THUMB_SIZE / height);
		}

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
		
		return thumbBmp;
	}
	
	/**
	 * Image for a file share, scaled to 800 px on the longer side. Example: 1600x1200 gives
	 * 800x600. It returns null when the file cannot be opened or decoded.
	 */
	private ImageObject getImageObj(String path,Activity activity){
		XGLog.d("the weiboweb path is-->"+path);
		
		InputStream is;
		try {
			File file = new File(path);
			is = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			XGLog.e("the weiboweb path error is-->"+e);
			return null;
		}
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null)
			return null;
		
		int width = bitmap.getWidth();  
		int height = bitmap.getHeight();   
		
		final int THUMB_SIZE = 800;
		int thumbWidth, thumbHeight;
		if(width > height){
			thumbWidth = THUMB_SIZE;
			thumbHeight = Math.max(1, height * THUMB_SIZE / width);
			
		}else{
			thumbHeight = THUMB_SIZE;
			thumbWidth = Math.max(1, width * THUMB_SIZE / height);
		}
		
		XGLog.d("The width is-->"+thumbWidth);
		XGLog.d("The height is-->"+thumbHeight);
		
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
	   	// The decoded full-size bitmap is freed once the scaled copy exists. createScaledBitmap
	   	// returns the source itself when it already has that size, and that one is kept.
	   	if (thumbBmp != bitmap)
	   		bitmap.recycle();
	   	imageObject.setImageObject(thumbBmp);
		return imageObject;
	}
	
	/**
	 * Image for a bitmap share, scaled to 480 px on the longer side. Example: 720x1280 takes the
	 * else branch, giving height 480 and width 720*480/1280 = 270.
	 */
	private ImageObject getImageObj(Bitmap bitmap){
		ImageObject imageObject = new ImageObject();

		int width = bitmap.getWidth();  
		int height = bitmap.getHeight();   
		
		final int THUMB_SIZE = 480;
		int thumbWidth, thumbHeight;
		if(width > height){
			thumbWidth = THUMB_SIZE;
			thumbHeight = Math.max(1, height * THUMB_SIZE / width);
			
		}else{
			thumbHeight = THUMB_SIZE;
			thumbWidth = Math.max(1, width * THUMB_SIZE / height);
		}

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
	   	// This recycles the bitmap passed in by the caller, so the caller must not draw or reuse
	   	// it after sharing. When it already has the target size it is the scaled result, and is kept.
	   	if (thumbBmp != bitmap)
	   		bitmap.recycle();
	   	
	   	imageObject.setImageObject(thumbBmp);
		return imageObject;
	}
	
	/**
	 * The bitmap is scaled and may be recycled on the UI thread after this method returns.
	 */
	public void XGShareWeiboImageBitmap(final String uid,final String roleId,final String description,final Bitmap bitmap){
		// When mActivity is null, this check and the send block below are both skipped, so the
		// call does nothing.
		if(mActivity !=null && !Util.isWeiBoClientAvailable(mActivity)){
			XGLog.d("not install weibo");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "新浪微博应用未安装，请先安装!", Toast.LENGTH_LONG).show();
				}
			});
			
			return;
		}
		
	   	if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

					textObject = new TextObject();
					textObject.text = description;
					weiboMessage.textObject = textObject;
					
					// Unlike the file path, there is no null check here; the bitmap is used as
					// given.
					weiboMessage.imageObject = getImageObj(bitmap);
					
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds, as text, labels this request's
					// transaction.
					request.transaction =String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(mActivity,request);
					
					XGLog.d("send the new weibo bitmap");
					
					String traceTime = Util.getCurrentTime();
					// Bitmap shares report an empty title and URL, with the description as
					// content.
					String ext = Util.getExt("custom.event", traceTime, uid, roleId, "", description, "");
					Util.onEvent("share.sina", "分享到新浪博客", 0,ext);
				}
			});
	   	}
	}

	/**
	 * share the image
	 */
	public void XGShareWeiboImage(final String uid,final String roleId,final String title,final String imagePath,final Activity activity){
		if(mActivity !=null && !Util.isWeiBoClientAvailable(mActivity)){
			Log.d("test", " not install weibo");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "新浪微博应用未安装，请先安装!", Toast.LENGTH_LONG).show();
				}
			});
			
			return;
		}
	   	if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

					textObject = new TextObject();
					textObject.text = title;
					weiboMessage.textObject = textObject;
					
					// A null result covers both a missing file and data that does not decode as an
					// image.
					weiboMessage.imageObject = getImageObj(imagePath,activity);
					// Returning here skips both the send and the analytics event, so failed reads
					// are never counted as shares.
					if (weiboMessage.imageObject == null) {
						Toast.makeText(mActivity, XGTAG + "your image can not be read path = " + imagePath, Toast.LENGTH_LONG).show();
						return;
					}
					
					int length = weiboMessage.imageObject.imageData.length;
					XGLog.d("share the length is-->"+length);
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction =String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(mActivity,request);
					
					XGLog.d("send the weibo image,the imagePath is-->"+imagePath);
					
					String traceTime = Util.getCurrentTime();
					// File image shares pass a single space where the web path passes its title
					// and URL.
					String ext = Util.getExt("custom.event", traceTime, uid, roleId, " ", title, " ");
					Util.onEvent("share.sina", "分享到新浪博客", 0,ext);
				}
			});
	   	}
	}
	
	/**
	 * Sends a webpage card whose 100 px thumbnail comes from imagePath and whose link is url. The
	 * title is used as the post text, the card title and the default text.
	 */
	public void XGShareWeiboWeb(final String uid,final String roleId,final String title,final String description,final String imagePath,final Activity activity,final String url){
		if(mActivity !=null && !Util.isWeiBoClientAvailable(mActivity)){
			XGLog.d(" not install weibo");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "新浪微博应用未安装，请先安装!", Toast.LENGTH_LONG).show();
				}
			});
			
			return;
		}
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					
					TextObject textobj = new TextObject();
					textobj.text = title;
					weiboMessage.textObject = textobj;
					
					
					WebpageObject mediaObject = new WebpageObject();
					// A fresh GUID identifies each webpage object.
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = title;
					mediaObject.description = description;
					// If the thumbnail cannot be read, a toast is shown and nothing is sent or
					// recorded.
					Bitmap thumb = getBitmap(mActivity,imagePath);
					if (thumb == null) {
						Toast.makeText(mActivity, XGTAG + "your image can not be read path = " + imagePath, Toast.LENGTH_LONG).show();
						return;
					}
					mediaObject.setThumbImage(thumb);
					mediaObject.actionUrl = url;
					mediaObject.defaultText = title;
			
					XGLog.d("The defaultText title is-->"+mediaObject.defaultText );
					weiboMessage.mediaObject = mediaObject;
					
					XGLog.d("The value is-->"+String.valueOf(weiboMessage.mediaObject));
					XGLog.d("The length is-->"+mediaObject.thumbData.length);
					
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction =String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
				
					// The boolean result from the SDK is only logged; the event below is recorded
					// whatever it is.
					boolean isSend = mWeiboShareAPI.sendRequest(mActivity,request);
					XGLog.d("send the message,the isSend is-->"+isSend);
					
					String traceTime = Util.getCurrentTime();
					// Only the web path reports title, description and URL together.
					String ext = Util.getExt("custom.event", traceTime, uid, roleId, title, description, url);
					Util.onEvent("share.sina", "分享到新浪博客", 0,ext);
				}
			});
	   	}
	}
}
