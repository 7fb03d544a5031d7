/*
 * Wraps the WeChat open SDK behind a lazily created singleton that extends XGShareApi, sharing
 * text, images and web links to a chat or the timeline. XGShareWeChatinit must run first: it
 * stores the activity and creates and registers the IWXAPI on the UI thread, and both are shared
 * by every share method. Each share method does nothing when no activity is set. Otherwise it
 * posts a runnable to the UI thread that validates input, builds a WXMediaMessage with a PNG
 * thumbnail, maps sharetype to a scene and calls sendReq. Several methods then report an analytics
 * event through Util.
 */
package com.syverio.xgshare.instance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syverio.client.api.utils.XGLog;
import com.syverio.xgshare.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class XGShareWeChat extends XGShareApi {

	/**
	 * Null until the first getInstance call creates the instance.
	 */
	protected static XGShareWeChat sInstance = null;
	// 微信SDK Api对象
	private IWXAPI api;
	//缩略图大小
	private static final int THUMB_SIZE = 100;

	// 获取单例
	public static XGShareWeChat getInstance() {
		// 加锁保证线程安全
		if (sInstance == null) {
			// Double-checked locking: the outer check skips the lock once the instance exists, and
			// the inner check stops two threads that both saw null from each creating one.
			synchronized (XGShareWeChat.class) {
				if (sInstance == null) {
					sInstance = new XGShareWeChat();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Stores the activity and builds the SDK handle; the share methods read both mActivity and
	 * api, so this must be called before any of them.
	 */
	public void XGShareWeChatinit(Activity activity, final String appid) {
		super.XGShareinit();
		// These logs run before mActivity is replaced, so they show the activity from any earlier
		// init call, or null on the first call.
		XGLog.d("[XGShareWeChat]The mActivity is-->"+ mActivity);
		XGLog.d("[XGShareWeChat]The isinit is-->"+ isinit);
		mActivity = activity;
		// Requires isinit to be true after the parent init call and a non-null activity; otherwise
		// it only logs an error and api is not created.
		if (isinit && null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The handle is created inside a runnable posted through the activity. Share
					// runnables posted later through the same activity run after it, so they see
					// the assigned api.
					api = WXAPIFactory.createWXAPI(mActivity, appid, false);
					// 将appid 注册到微信
					api.registerApp(appid);
					XGLog.d("init the XGShareWeChatinit");
				}
			});
		} else {
			Log.e(XGTAG, "init is error");
		}
	}

	/**
	 * 分享文本到微信
	 * 
	 * @param text
	 *            要分享的文本
	 * @param sharetype
	 *            分享的方式，(Session表示好友，Timeline表示朋友圈)
	 */
	public void XGShareWeChatText(final String text, final String sharetype) {
		// With no activity nothing happens at all; the empty-text check and request building run
		// later on the UI thread.
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (text == null || text.length() == 0) {
						Log.e(XGTAG, "Share text is null");
						return;
					}

					// 初始化一个WXTextObject对象
					WXTextObject textObj = new WXTextObject();
					textObj.text = text;

					// 用WXTextObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = text;

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// The scene is chosen by exact, case-sensitive match. TextUtils.equals accepts
					// null, so null or any other value such as "timeline" logs an error and
					// returns before sendReq.
					if (TextUtils.equals(sharetype, "Timeline")) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
					} else if (TextUtils.equals(sharetype, "Session")) {
						req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到好友
					} else {
						Log.e(XGTAG, "share type is error");
						return;
					}

					// 调用api接口发送数据到微信
					api.sendReq(req);

				}
			});
		}
	}

	/**
	 * Compresses a bitmap to PNG bytes for use as thumbData, optionally recycling it; the stream
	 * is in memory, so the result is the whole encoded image.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling is done only after compress has written every pixel to the stream, so the
		// returned bytes are unaffected.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 分享Pic到微信
	 * 
	 * @param bitmap
	 *            要分享的图片
	 * @param sharetype
	 *            分享的方式（Session表示分享给好友，Timeline表示分享到朋友圈）
	 */
	public void XGShareWeChatImageWithBitmap(final String uid,final String roleId,
			final Bitmap bitmap, final String sharetype, final String title,
			final String description) {
		XGLog.d("init the XGShareWeChatImageWithBitmap,the bitmap is-->"
				+ bitmap);
		XGLog.d("init the XGShareWeChatImageWithBitmap,the sharetype is-->"
				+ sharetype);

		// The install check comes first: if WeChat is missing, only a toast is shown and nothing
		// is sent or reported. If mActivity is null, neither branch runs.
		if (null != mActivity && !Util.isWeixinAvilible(mActivity)) {
			XGLog.d("not install weixin");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "微信应用未安装，请先安装!",
							Toast.LENGTH_LONG).show();
				}
			});

		} else if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					// A null bitmap only produces a toast; no request or event follows.
					if (bitmap == null) {
						String tip = "your bitmap is null";
						Toast.makeText(mActivity, XGTAG + tip + " Bitmap = null",
								Toast.LENGTH_LONG).show();
					} else {

						WXImageObject imgObj = new WXImageObject(bitmap);
						XGLog.d("check imgobj is-->" + imgObj.checkArgs());
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.description = description;
						msg.title = title;

						// The thumbnail is forced to 100x100 whatever the source shape, so a
						// 400x200 bitmap is stretched to a square.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,
								THUMB_SIZE, THUMB_SIZE, true);
						XGLog.d("The thumbBmp is-->" + thumbBmp);
						// Passing true recycles the thumbnail once it is encoded. The next line
						// recycles the caller's bitmap, so the caller cannot use it after this
						// call.
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						bitmap.recycle(); 
						XGLog.d("The thumbData length is-->" + msg.thumbData.length);

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (TextUtils.equals(sharetype, "Timeline")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
						} else if (TextUtils.equals(sharetype, "Session")) {
							req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到好友
						} else {
							Log.e(XGTAG, "share type is error");
							return;
						}
						XGLog.d("The req is-->" + req);
						// 请求分享
						boolean ret = api.sendReq(req);
						XGLog.d("The result is-->" + ret);

						// sharetype was already checked above, so exactly one branch runs. The two
						// branches differ only in event key and label; ext packs the time, uid,
						// roleId, title and description.
						String currentTime = Util.getCurrentTime();
						if ("Session".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin", "分享微信给好友", 0, ext);
						} else if ("Timeline".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin_circle", "分享到微信朋友圈",
									0, ext);
						}
					}
				}
			});
		}
	}

	/**
	 * 分享Pic到微信
	 * 
	 * @param path
	 *            图片存放的路径地址
	 * @param sharetype
	 *            分享的方式（Session表示分享给好友，Timeline表示分享到朋友圈）
	 */
	public void XGShareWeChatImageWithPath(final String uid,final String roleId,
			final String path, final String sharetype, final String title,
			final String description) {
		XGLog.d("init the XGShareWeChatImageWithPath,the path is-->"+ path);
		XGLog.d("init the XGShareWeChatImageWithPath,the sharetype is-->" + sharetype);
		if (null != mActivity && !Util.isWeixinAvilible(mActivity)) {
			XGLog.d("not install weixin");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "微信应用未安装，请先安装!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// A null path only produces a toast; no request or event follows.
					if (path == null) {
						String tip = "your path is null";
						Toast.makeText(mActivity, XGTAG + tip + " Path = null",
								Toast.LENGTH_LONG).show();
					} else {
						// The image object carries only the file path; the file is decoded below
						// just to build the thumbnail.
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(path);
						XGLog.d("check imgobj is-->" + imgObj.checkArgs());
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						msg.description = description;
						msg.title = title;
						final Bitmap bitmap = BitmapFactory.decodeFile(path);
						// An unreadable or non-image file stops here with a toast, before any
						// request is built or event is sent.
						if (bitmap == null) {
							Toast.makeText(mActivity, XGTAG + "your image can not be read path = " + path,
									Toast.LENGTH_LONG).show();
							return;
						}
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						XGLog.d("The width is-->" + width);
						XGLog.d("The height is-->" + height);
						int thumbWidth, thumbHeight;
						// Fits the image into a 100x100 box while keeping its aspect ratio. The
						// longer side becomes 100 and the shorter side is scaled with integer
						// division. For example, 400x200 gives 100x50. 1000x3 gives 3*100/1000 =
						// 0, which Math.max raises to 1 so createScaledBitmap gets a positive
						// size. Square images take the else branch and give 100x100.
						if (width > height) {
							thumbWidth = THUMB_SIZE;
							thumbHeight = Math.max(1, (height * THUMB_SIZE)/ width);
						} else {
							thumbWidth = Math.max(1, (width * THUMB_SIZE)/ height);
							thumbHeight = THUMB_SIZE;
						}
						
						XGLog.d("The THUMB_width is-->" + thumbWidth);
						XGLog.d("The THUMB_height is-->" + thumbHeight);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,
								thumbWidth, thumbHeight, true);
						XGLog.d("The thumbBmp is-->" + thumbBmp);
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						bitmap.recycle();
						XGLog.d("The thumbData length is-->"
								+ msg.thumbData.length);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (TextUtils.equals(sharetype, "Timeline")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else if (TextUtils.equals(sharetype, "Session")) {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						} else {
							Log.e(XGTAG, "share type is error");
							return;
						}
						XGLog.d("The req is-->" + req);
						boolean ret =api.sendReq(req);
						XGLog.d("The result is-->" + ret);
						

						String currentTime = Util.getCurrentTime();
						if ("Session".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin", "分享微信给好友", 0, ext);
						} else if ("Timeline".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin_circle", "分享到微信朋友圈",
									0, ext);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Shares a link to pageUrl; the bitmap serves only as the thumbnail and is recycled after use,
	 * and an analytics event follows the send.
	 */
	public void XGShareWeChatWeb(final String uid,final String roleId,
			final Bitmap bitmap, final String sharetype, final String title,
			final String description, final String pageUrl) {
		if (null != mActivity && !Util.isWeixinAvilible(mActivity)) {
			XGLog.d("not install weixin");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "微信应用未安装，请先安装!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (bitmap == null) {
						String tip = "your bitmap is null";
						Toast.makeText(mActivity, XGTAG + tip + " Bitmap = null",
								Toast.LENGTH_LONG).show();
					} else {
						WXWebpageObject webpage = new WXWebpageObject();
						// pageUrl is passed through unchecked; only the bitmap is tested for null.
						webpage.webpageUrl = pageUrl;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = description;
						
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						XGLog.d("The width is-->" + width);
						XGLog.d("The height is-->" + height);
						int thumbWidth, thumbHeight;
						// Same aspect-preserving fit as the path-based share; for example, 200x600
						// gives 200*100/600 = 33 wide and 100 high.
						if (width > height) {
							thumbWidth = THUMB_SIZE;
							thumbHeight = Math.max(1, (height * THUMB_SIZE)/ width);
						} else {
							thumbWidth = Math.max(1, (width * THUMB_SIZE)/ height);
							thumbHeight = THUMB_SIZE;
						}
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						bitmap.recycle();

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The "webpage" prefix separates these requests from the "img" and "text"
						// transactions of the other methods.
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						if (TextUtils.equals(sharetype, "Timeline")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
						} else if (TextUtils.equals(sharetype, "Session")) {
							req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到好友
						} else {
							Log.e(XGTAG, "share type is error");
							return;
						}

						// 请求分享
						api.sendReq(req);
						
						String currentTime = Util.getCurrentTime();
						if ("Session".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin", "分享微信给好友", 0, ext);
						} else if ("Timeline".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin_circle", "分享到微信朋友圈",
									0, ext);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Despite its name, this builds an image message like XGShareWeChatImageWithBitmap: a square
	 * 100x100 thumbnail, an "img" transaction and the same analytics event, without the debug
	 * logs.
	 */
	public void XGShareWeChatWebPage(final String uid,final String roleId,
			final Bitmap bitmap, final String sharetype, final String title,
			final String description) {
		if (null != mActivity && !Util.isWeixinAvilible(mActivity)) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "微信应用未安装，请先安装!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (bitmap == null) {
						String tip = "your bitmap is null";
						Toast.makeText(mActivity, XGTAG + tip + " Bitmap = null",
								Toast.LENGTH_LONG).show();
					} else {
						WXImageObject imgObj = new WXImageObject(bitmap);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.description = description;
						msg.title = title;

						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,
								THUMB_SIZE, THUMB_SIZE, true);
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						bitmap.recycle();

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (TextUtils.equals(sharetype, "Timeline")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
						} else if (TextUtils.equals(sharetype, "Session")) {
							req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到好友
						} else {
							Log.e(XGTAG, "share type is error");
							return;
						}

						// 请求分享
						api.sendReq(req);
						String currentTime = Util.getCurrentTime();
						if ("Session".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin", "分享微信给好友", 0, ext);
						} else if ("Timeline".equals(sharetype)) {
							String ext = Util.getExt("custom.event", currentTime, uid,
									roleId, title, description, "");
							Util.onEvent("share.weixin_circle", "分享到微信朋友圈",
									0, ext);
						}

					}
				}
			});
		}
	}

	/**
	 * 分享Pic到微信
	 * 
	 * @param path
	 *            图片存放的路径地址
	 * @param sharetype
	 *            分享的方式（Session表示分享给好友，Timeline表示分享到朋友圈）
	 */

	public void XGShareWeChatImage(final String path, final String sharetype,
			final String title, final String description) {
		// Shares an image file by path with a square thumbnail. It takes no uid or roleId and
		// reports no analytics event.
		if (null != mActivity && !Util.isWeixinAvilible(mActivity)) {
			Log.d("test", " not install weixin");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "微信应用未安装，请先安装!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// File existence is checked first, so a missing file gets its own toast; a
					// file that exists but cannot be decoded is caught by the bitmap check below.
					File file = new File(path);
					if (!file.exists()) {
						String tip = "your file is not found";
						Toast.makeText(mActivity,
								XGTAG + tip + " path = " + path,
								Toast.LENGTH_LONG).show();
					} else {
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(path);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						msg.description = description;
						msg.title = title;
						final Bitmap bmp = BitmapFactory.decodeFile(path);
						if (bmp == null) {
							Toast.makeText(mActivity, XGTAG + "your image can not be read path = " + path,
									Toast.LENGTH_LONG).show();
							return;
						}
						// The thumbnail is forced square, so non-square images are stretched,
						// unlike the aspect-preserving path share above.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
								THUMB_SIZE, THUMB_SIZE, true);
						// createScaledBitmap may return the source itself when no scaling is needed
						if (thumbBmp != bmp) {
							bmp.recycle();
						}
						// Passing true frees the thumbnail. When createScaledBitmap returned the
						// source itself, this also frees bmp, so bmp is released in both cases.
						msg.thumbData = bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (TextUtils.equals(sharetype, "Timeline")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else if (TextUtils.equals(sharetype, "Session")) {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						} else {
							Log.e(XGTAG, "share type is error");
							return;
						}
						// The result is neither logged nor reported, unlike the path- and
						// bitmap-based shares above.
						api.sendReq(req);
					}
				}
			});
		}

	}

	/**
	 * Posts a runnable with an empty body: the arguments are never read, and no request or event
	 * is produced.
	 */
	public void XGShareWeChatWebandImage(final String path,
			final String sharetype, final String title,
			final String description) {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}

	}

	/**
	 * Makes the request id from an optional type prefix and the current time in milliseconds; for
	 * example, type "img" at 12345 ms gives "img12345", and a null type gives "12345". Two calls
	 * of the same type within one millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
