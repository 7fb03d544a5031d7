/*
 * Holds process-wide share setup and offers two ways to share: opening the picker screen, or
 * sending a given image file straight to a named channel. The host first passes its Activity
 * through initControllerActivity and then calls the per-platform init methods. Those methods hand
 * the stored Activity to each platform helper and set flags, and all of this state is static.
 * showXGShareView copies the title, description, target url and app label into the activity's
 * static fields, then starts the activity with the flags as extras. xgShareLocalImage maps a
 * channel string to a private helper that calls the matching platform singleton, and falls back to
 * a bundled default image when no file is named.
 */
package com.syverio.xgshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syverio.client.api.utils.XGLog;
import com.syverio.xgshare.instance.XGShareQQ;
import com.syverio.xgshare.instance.XGShareWeChat;
import com.syverio.xgshare.instance.XGShareWeibo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XGShareController {
	
	
	private static final String TAG = "XGShareController";
	/**
	 * Set only by initControllerActivity. showXGShareView does nothing until it is true.
	 */
	private static boolean isinit = false;
	
	/**
	 * Used by every init method, by setShareText and by the local-image path, so it must be set
	 * before any of them run. Each call to initControllerActivity replaces it.
	 */
	private static Activity mActivity = null;
	
	protected static XGShareController sInstance = null;
	
	 /**
	  * Creates the instance lazily, and takes the class lock only while the instance is still
	  * null.
	  */
	 public static XGShareController getInstance() {
	        if (sInstance == null) {
	            synchronized (XGShareController.class) {
	                if (sInstance == null) {
	                    sInstance = new XGShareController();
	                }
	            }
	        }
		 
	        return sInstance;
	    }
	 
	 
	 /**
	  * Each flag becomes true only after a non-empty id is passed to its init method, and it is
	  * never reset. showXGShareView forwards the flags as extras that decide which grid rows
	  * appear.
	  */
	 private static boolean wechatinit = false;
	private static boolean qqinit = false;
	private static boolean weiboinit = false;
	 /**
	  * An empty or null key only logs and returns, leaving the flag false. Otherwise the Weibo
	  * helper is set up with the stored Activity, which is still null if initControllerActivity
	  * has not run.
	  */
	 public void initweibo(String appkey)
	 {
		 
		 if (TextUtils.isEmpty(appkey)) 
		 {
			Log.d(TAG,"initweibo appid is null");
			return;
		 }
		 else
		 {
			XGShareWeibo.getInstance().XGShareWeiboinit(mActivity, appkey);
			weiboinit = true;
			Log.d(TAG, "initweibo");
		 }
	 }
	 
	 
	 /**
	  * 初始化微信
	  * @param wechatappid
	  */
	 public void initwechat(String wechatappid)
	 {
		 // Same pattern as initweibo: an empty id logs and returns, and any other id initialises
		 // the WeChat helper and sets wechatinit.
		 if (TextUtils.isEmpty(wechatappid)) 
		 {
			Log.d(TAG, "initwechat appid is null");
			return;
		 }
		 else
		 {
			 XGShareWeChat.getInstance().XGShareWeChatinit(mActivity, wechatappid);
			 wechatinit = true;
			 Log.d(TAG, "initwechat");
		 }
	 }
	 
	 
	 /**
	  * 初始化qq
	  * @param qqappid
	  */
	 public void initQQ(String qqappid)
	 {
		 if (TextUtils.isEmpty(qqappid)) 
		 {
			Log.d(TAG, "initQQ appid is null");
			return;
		 }
		 else
		 {
			 XGShareQQ.getInstance().XGShareQQinit(mActivity, qqappid);
			 qqinit = true;
			 Log.d(TAG, "initQQ");
		 }
		 
	 }
	 
	 
	 /**
	  * 设置Activity
	  * @param activity
	  */
	 public void initControllerActivity(Activity activity)
	 {	
		 // The log prints the previous Activity before it is replaced.
		 Log.d(TAG, "init control,the mActivity is-->"+mActivity);
		 mActivity = activity;
		 isinit = true;
	 }
	 
	 public void showXGShareView(String uid,String roleId,Activity pActivity,String title,String description,String targeturl)
	 {
		 
		 // Both checks return silently, with no log or toast. A null Activity or a missing
		 // initControllerActivity call therefore just shows nothing.
		 if(pActivity == null)
		 {
			 
			return;
		 }
		 if(!isinit)
		 {
			 
			return;
		 }
		 // The text must be set before startActivity, because the activity reads it from static
		 // fields when a share runs, not from the intent.
		 setShareText(title,description,targeturl);
		 
		 Intent i = new Intent(pActivity,XGShareActivity.class);
		 i.putExtra("weiboinit", weiboinit);
		 i.putExtra("qqinit", qqinit);
		 i.putExtra("wechatinit", wechatinit);
		 i.putExtra("uid", uid);
		 i.putExtra("roleId", roleId);
		 pActivity.startActivity(i);
	 }
	 
	 
	 /**
	  * Stores the three strings first and the app label last. If the package lookup fails, a toast
	  * is shown and the app name keeps its previous value.
	  */
	 private void setShareText(String title,String description,String targeturl)
	 {
		 XGShareActivity.setSharetitle(title);
		 XGShareActivity.setSharedescription(description);
		 XGShareActivity.setSharetargeturl(targeturl);
		 PackageManager pm = null;
		 PackageInfo pi = null;
		 
		try {
			pm = mActivity.getPackageManager();
			pi = pm.getPackageInfo(mActivity.getApplication().getPackageName(), 0);
			 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "get pkginfo is error", Toast.LENGTH_LONG).show();
			return;
		}
		
		 // loadLabel gives the application's display label. The QQ helpers later receive it as
		 // their appname argument.
		 String appName = pi.applicationInfo.loadLabel(mActivity.getPackageManager()).toString();
		 XGShareActivity.setShareappname(appName);
	 }
	
	 
	 	
	 /**
	  * Returns null when the file cannot be opened. A file that opens but is not an image also
	  * gives null from decodeStream.
	  */
	 private Bitmap getImageObj(String image)
	 {
		 Bitmap bitImage = null;
		 XGLog.d("getImageObj,the path is-->" + image);
		 try{
			 File file = new File(image);
			 InputStream is = new FileInputStream(file);
			 bitImage =  BitmapFactory.decodeStream(is);
			 is.close();
		 }catch(IOException e)
		 {	
			 XGLog.d("The e is-->"+e);
			 return null;
		 
		 }
		return bitImage;
	 }
	 
	 /**
	  * Copies an asset to dest in chunks of 1024 * 8 = 8192 bytes and returns true on success. On
	  * any IOException it logs, closes whichever streams were opened, and returns false, and dest
	  * may then hold a partial copy.
	  */
	 public static boolean copyFromAssets(Context context, final String jarName,
	            final File dest) {
	        final int BUF_SIZE = 1024 * 8;
	        BufferedInputStream bis = null;
	        OutputStream output = null;
	        try {
	            bis = new BufferedInputStream(context.getAssets().open(jarName));

	            output = new BufferedOutputStream(new FileOutputStream(dest));
	            final byte[] buf = new byte[BUF_SIZE];
	            int len = 0;
	            while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
	                output.write(buf, 0, len);
	            }
	            output.close();
	            bis.close();
	        } catch (IOException ioe) {
	            XGLog.e("can not find " + jarName + " from assets");
	            if (null != output) {
	                try {
	                    output.close();
	                } catch (final IOException e) {
	                    XGLog.e("error in close stream", e);
	                }
	            }
	            if (null != bis) {
	                try {
	                    bis.close();
	                } catch (final IOException e) {
	                    XGLog.e("error in close stream", e);
	                }
	            }
	            return false;
	        }
	        return true;
	    }
	 
	 public void xgShareLocalImage(String uid,String roleId,String shareChannle,String imagename,String title,String description,String targeturl)
	 {
		 XGLog.d("xgShareLocalImage,The imagename is-->"+imagename);
		 // An empty name falls back to a fixed sdcard path, which is refilled from the bundled
		 // asset on every such call. The boolean from copyFromAssets is not checked, so sharing
		 // goes ahead either way.
		 if(TextUtils.isEmpty(imagename))
		 {
			imagename = "/mnt/sdcard/xg_default.png";
			File imageFile = new File(imagename);
			 copyFromAssets(mActivity, "xg_default.png", imageFile);
		 }
		 
		 // Channel strings are matched exactly. The web variants send a decoded Bitmap plus the
		 // target url, while the plain WeChat ones send the path. Example: weichatzoneweb goes to
		 // XGShareWebImage with scene Timeline.
		 if(TextUtils.equals(shareChannle,"weichatfriendweb")) //share WeChat web
		 {
			 XGShareWebImage(uid,roleId,imagename,"Session",title,description,targeturl);
		 }
		 else if(TextUtils.equals(shareChannle,"weichatzoneweb")) //share WeChat circle of friends
		 {
			 XGShareWebImage(uid,roleId,imagename,"Timeline",title,description,targeturl);
		 }
		 else if(TextUtils.equals(shareChannle,"weichatfriend")) //share WeChat friend
		 {
			 XGShareWeChatImage(uid,roleId,imagename,"Session",title,description);
		 }
		 else if(TextUtils.equals(shareChannle,"weichatzone")) //share WeChat circle of friends
		 {
			 XGShareWeChatImage(uid,roleId,imagename,"Timeline",title,description);
		 }
		 else if(TextUtils.equals(shareChannle,"weibo")) //share Sina
		 {
			 XGShareWeiboImage(uid,roleId,title,imagename);
		 }
		 else if(TextUtils.equals(shareChannle,"weiboweb")) //share Sina
		 {
			 XGShareWeiboWeb(uid,roleId,title,description,imagename,targeturl);
			 XGLog.d("weiboweb is start");
		 }
		 else if(TextUtils.equals(shareChannle,"qqimage") || TextUtils.equals(shareChannle,"qqimagetext")) //share qq
		 {
			 // The app label is needed only for the QQ channels, so it is looked up here. If the
			 // lookup fails, a toast is shown and the share is abandoned.
			 PackageManager pm = null;
			 PackageInfo pi = null;
				try {
					pm = mActivity.getPackageManager();
					pi = pm.getPackageInfo(mActivity.getApplication().getPackageName(), 0);
					 
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "get pkginfo is error", Toast.LENGTH_LONG).show();
					return;
				}
				
				String appName = pi.applicationInfo.loadLabel(mActivity.getPackageManager()).toString();
			 // shareChannle is passed on as the share type so the helper can tell qqimage from
			 // qqimagetext.
			 XGShareQQImage(uid,roleId,title,description,shareChannle,targeturl,imagename,appName);
		 }
		 else if(TextUtils.equals(shareChannle,"qqzoneimage") || TextUtils.equals(shareChannle,"qqzoneimagetext")) //share qqzone
		 {
			 PackageManager pm = null;
			 PackageInfo pi = null;
			 try {
					pm = mActivity.getPackageManager();
					pi = pm.getPackageInfo(mActivity.getApplication().getPackageName(), 0);
					 
				} catch (PackageManager.NameNotFoundException e) {
					Toast.makeText(mActivity, "get pkginfo is error", Toast.LENGTH_LONG).show();
					return;
				}
			    String appName = pi.applicationInfo.loadLabel(mActivity.getPackageManager()).toString();
			 XGShareQQZoneImage(uid,roleId,title,description,shareChannle,targeturl,imagename,appName);
		 }
		 else
		 {
			 
			 // Any other channel, including null, only shows a toast.
			 Toast.makeText(mActivity, "your sharechannle is error", Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 
	 
	 /**
	  * Like each private helper below, this logs when its platform flag is false but still calls
	  * the platform singleton.
	  */
	 private void XGShareWeChatImage(String uid,String roleId,String path,String sharetype,String title,String description)
	 {
		 if(!wechatinit)
		 {
			 Log.e(TAG, "wechatinit is not init");
		 }
		 
		 XGLog.d("XGShareWeChatImage,the path is-->"+path);
		 
		 XGShareWeChat.getInstance().XGShareWeChatImageWithPath(uid,roleId,path,sharetype,title,description);
		 					  
	 }
	 
	 private void XGShareWebImage(String uid,String roleId,String path,String sharetype,String title,String description,String webUrl)
	 {
		 if(!wechatinit)
		 {
			 XGLog.e( "wechatinit is not init");
		 }
		 // getImageObj may return null, and that null is then passed to the WeChat web share.
		 XGShareWeChat.getInstance().XGShareWeChatWeb(uid,roleId,getImageObj(path),sharetype,title,description,webUrl);
	 }
	 
	 private void XGShareQQImage(String uid,String roleId,String title,String description,String shareType,String targeturl,String imageurl,String appname)
	 {
		
		 if(!qqinit)
		 {
			 XGLog.e("qqinit is not init");
		 }
		 Log.d("tests", "The shareType is-->"+shareType);
		 // xgShareLocalImage only ever passes qqimage or qqimagetext here, so one of these two
		 // branches always runs.
		 if(TextUtils.equals(shareType, "qqimage"))
		 {
			 XGShareQQ.getInstance().XGShareQQImage(uid,roleId,imageurl,appname);
		 }
		 else if(TextUtils.equals(shareType, "qqimagetext"))
		 {
			 XGShareQQ.getInstance().XGShareQQImageText(uid,roleId,title,description,targeturl,imageurl,appname);
		 }
	 }
	 
	 private void XGShareQQZoneImage(String uid,String roleId,String title,String description,String shareType,String targeturl,String imageurl,String appname)
	 {
		
		 if(!qqinit)
		 {
			 XGLog.e("qqinit is not init");
		 }
		 
		 // qqzoneimage sends only the description with the image, while qqzoneimagetext also sends
		 // the title and the target url.
		 if(TextUtils.equals(shareType, "qqzoneimage"))
		 {
			 XGShareQQ.getInstance().XGShareQQZoneImage(uid,roleId,description,imageurl,appname);
		 }
		 else if(TextUtils.equals(shareType, "qqzoneimagetext"))
		 {
			 XGShareQQ.getInstance().XGShareQQZoneImageText(uid,roleId,title,description,targeturl,imageurl,appname);
		 }
	 }	 
	 
	 
	 private void XGShareWeiboImage(String uid,String roleId,String sharetext,String imagePath)
	 {
		 if(!weiboinit)
		 {
			 Log.e(TAG, "weiboinit is not init");
		 }
		
		 // The title from xgShareLocalImage arrives here as the Weibo text. The description is not
		 // sent for this channel.
		 XGShareWeibo.getInstance().XGShareWeiboImage(uid,roleId,sharetext,imagePath,mActivity);
	 }
	 
	 private void XGShareWeiboWeb(String uid,String roleId,String title,String description,String imagePath,String targeturl)
	 {
		 if(!weiboinit)
		 {
			 Log.e(TAG, "weiboinit is not init");
		 }
		 XGLog.d("XGShareWeiboWeb is start");
		
		 // Unlike the Weibo image path, this one passes both title and description along with the
		 // target url.
		 XGShareWeibo.getInstance().XGShareWeiboWeb(uid,roleId,title,description,imagePath,mActivity,targeturl);
	 }
	
}
