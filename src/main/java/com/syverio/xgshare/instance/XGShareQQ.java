/*
 * Shares to QQ friends and QQ zone through the Tencent SDK, as a lazily created singleton.
 * XGShareQQinit must run first: it stores the activity and, on that activity's UI thread, creates
 * the Tencent client that every share method needs. Each share method does nothing when no
 * activity is set and shows a toast when QQ is not installed. Otherwise it builds a Bundle of
 * share fields on the UI thread, hands it to the SDK with a QQUiListener and records an analytics
 * event.
 */
package com.syverio.xgshare.instance;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.syverio.client.api.utils.XGLog;
import com.syverio.xgshare.QQUiListener;
import com.syverio.xgshare.util.Util;

import java.util.ArrayList;

/**
 * SharePic Manager
 */

public class XGShareQQ extends XGShareApi {
    /**
     * Created on the first getInstance call; all callers share it, along with its activity and
     * Tencent client.
     */
    protected static XGShareQQ sInstance = null;
    private Tencent mTencent;

    public static XGShareQQ getInstance(){
        // The outer null test skips locking once the instance exists; the inner test stops two
        // threads that both saw null from each creating one.
        if(sInstance==null){
            synchronized (XGShareQQ.class) {
                if(sInstance==null){
                    sInstance = new XGShareQQ();
                }
            }
        }
        return sInstance;
    }
    public void XGShareQQinit(Activity activity,final String appid) {
        // Sets isinit just before it is read, so the branch below depends only on whether activity
        // is null.
        super.XGShareinit();
        mActivity = activity;
        if (isinit && mActivity != null) {
            // The client is created later on the UI thread, so a share call made before this
            // runnable runs finds mTencent null and sends nothing.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent = Tencent.createInstance(appid, mActivity.getApplicationContext());
                    Log.d("tests","[XGShareQQ] the mTencent is-->"+mTencent);
                }
            });
        }else{
            Log.e(XGTAG,"init is error");
        }
    }
    /*
    * QQ 分享图片
    */
    public void XGShareQQImage(final String uid, final String roleId, final String imageurl, final String appname){
        Log.d("test","111the mActivity is-->"+mActivity);
        Log.d("test","111 the install QQ is-->"+ Util.isQQClientAvailable(mActivity));
        // With no activity both branches are skipped and nothing happens, not even the toast; with
        // QQ missing only the toast shows; otherwise the share runs.
        if (mActivity!=null && !Util.isQQClientAvailable(mActivity)) {
            Log.d("test","111 not install QQ");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( mActivity,"QQ应用未安装，请先安装!", Toast.LENGTH_LONG).show();
                }
            });
        }else if( mActivity!=null ) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("tests", "*************imageurl is***************-->" + imageurl);
                    Log.d("tests", "*************appName is***************-->" + appname);
                    Bundle params = new Bundle();
                    // imageurl and appname must be non-null, because toString is called on them
                    // inside the runnable.
                    params.putString("imageLocalUrl", imageurl.toString());
                    params.putString("appName", appname.toString());
                    // The req_type values (5 here, 1 for the image-text shares, 3 for the zone
                    // post) are passed to the SDK as given.
                    params.putInt("req_type", 5);

                    // The event is recorded only when the client exists, right after the SDK call
                    // returns, not when the listener later reports a result.
                    if (mTencent != null) {
                        mTencent.shareToQQ(mActivity, params, new QQUiListener());
                        Log.d("tests", "*************tencent XGShareQQImage success!***************");

                        String curtime = Util.getCurrentTime();
                        // Title, description and url are null in the event, since an image-only
                        // share carries none.
                        String ext = Util.getExt("custom.event", curtime, uid, roleId, null, null, null);
                        Util.onEvent("share.qq", "分享到QQ好友", 0, ext);
                    }
                }
            });
        }
    }

    /*
    * QQ 分享图文出来
    */
    public void XGShareQQImageText(final String uid, final String roleId, final String title, final String description, final String targeturl, final String imageurl, final String appname){
        Log.d("test","222 the mActivity is-->"+mActivity);
        Log.d("test","222 the install QQ is-->"+ Util.isQQClientAvailable(mActivity));
        if (mActivity!=null && !Util.isQQClientAvailable(mActivity)) {
            Log.d("test","not install QQ");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( mActivity,"QQ应用未安装，请先安装!", Toast.LENGTH_LONG).show();
                }
            });
        }else if( mActivity!=null ){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("tests", "[XGShareQQ] the XGShareQQImage imageurl is-->" + imageurl);
                    Bundle params = new Bundle();
                    // Unlike the image-only share, the image goes under imageUrl, alongside the
                    // title, summary and target link.
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", description);
                    params.putString("targetUrl", targeturl);
                    params.putString("imageUrl", imageurl);
                    params.putString("appName", appname);

                    if (mTencent != null) {
                        mTencent.shareToQQ(mActivity, params, new QQUiListener());
                        Log.d("tests", "tencent XGShareQQImage success!");

                        String curtime = Util.getCurrentTime();
                        String ext = Util.getExt("custom.event", curtime, uid, roleId, title, description, targeturl);
                        Util.onEvent("share.qq", "分享到QQ好友", 0, ext);
                    }
                }
            });
        }
    }

    /*
    * QQ 分享图文到空间
    */
    public void XGShareQQZoneImageText(final String uid, final String roleId, final String title, final String description, final String targeturl, final String imageurl, final String appname){
        Log.d("test","333 the mActivity is-->"+mActivity);
        Log.d("test","333 the install QQ is-->"+ Util.isQQClientAvailable(mActivity));
        if (mActivity!=null && !Util.isQQClientAvailable(mActivity)) {
            Log.d("test","333 not install QQ");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( mActivity,"QQ应用未安装，请先安装!", Toast.LENGTH_LONG).show();
                }
            });
        }else if( mActivity!=null ){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("tests", "[XGShareQQ] the XGShareQQZoneImage imageurl is-->" + imageurl);
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", description);
                    params.putString("targetUrl", targeturl);
                    // The zone share takes its image as a one-element list under imageUrl instead
                    // of a single string.
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(imageurl);
                    params.putStringArrayList("imageUrl", imageUrls);

                    if (mTencent != null) {
                        // Goes to shareToQzone rather than shareToQQ, and the event is tagged
                        // share.qzone.
                        mTencent.shareToQzone(mActivity, params, new QQUiListener());
                        Log.d("tests", "tencent XGShareQQZoneImage success!");

                        String curtime = Util.getCurrentTime();
                        String ext = Util.getExt("custom.event", curtime, uid, roleId, title, description, targeturl);
                        Util.onEvent("share.qzone", "分享到QQ空间", 0, ext);
                    }
                }
            });
        }
    }



    /*
    * QQ 空间发布一条图文说说
    */
    public void XGShareQQZoneImage(final String uid, final String roleId, final String description, final String imageurl, final String appname){
        if (mActivity!=null && !Util.isQQClientAvailable(mActivity)) {
            XGLog.d(" not install QQ");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( mActivity,"QQ应用未安装，请先安装!", Toast.LENGTH_LONG).show();
                }
            });
        }else if( mActivity!=null ){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    // Only the summary and the image list are set; no title or link goes into this
                    // bundle.
                    params.putInt("req_type", 3);
                    params.putString("summary",description);
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(imageurl);
                    params.putStringArrayList("imageUrl", imageUrls);

                    if (mTencent != null) {
                        // Uses publishToQzone, while the other zone method uses shareToQzone; both
                        // record the same share.qzone event name.
                        mTencent.publishToQzone(mActivity, params, new QQUiListener());
                        Log.d("tests", "tencent XGShareQQZoneImage success!");

                        String curtime = Util.getCurrentTime();
                        // Only the description is recorded in the event; title and url are null.
                        String ext = Util.getExt("custom.event", curtime, uid, roleId, null, description, null);
                        Util.onEvent("share.qzone", "分享到QQ空间", 0, ext);
                    }
                }
            });
        }
    }
}
