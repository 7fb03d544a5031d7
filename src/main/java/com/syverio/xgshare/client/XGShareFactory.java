/*
 * Entry point for sharing. It first registers the activity with the shared XGShareController
 * singleton, then loads the WeChat, QQ and Weibo channel factories by reflection and gives each
 * its app id. Each later share request records a share.click analytics event and is then handed to
 * that controller. The share methods keep no state of their own; they only read the ShareInfo or
 * arguments they receive, so the init call must come first.
 */
package com.syverio.xgshare.client;

import android.app.Activity;
import android.util.Log;

import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.inner.XGShare;
import com.syverio.xgshare.XGShareController;
import com.syverio.xgshare.client.qq.XGShareQQFactory;
import com.syverio.xgshare.client.wechat.XGShareWeChatFactory;
import com.syverio.xgshare.client.weibo.XGShareWeiboFactory;
import com.syverio.xgshare.util.Util;

import java.util.Map;

public class XGShareFactory implements XGShare {
	private final String TAG = "XGShareFactory";
	//分享类
    public XGShareFactory(){}
    /**
     * Set in xgShareinit; each one stays null if its class cannot be loaded or instantiated.
     */
    private XGShareWeChatFactory mXGShareWeChatFactory = null;
    private XGShareQQFactory mQQFactory = null;
    private XGShareWeiboFactory mShareWeiboFactory = null;

    @Override
    public void xgShareinit(Activity activity, Map<String, String> appidmap) {
        Log.d(TAG, "initControllerActivity,the activity is-->" + activity);
        // The controller gets the activity before any channel factory's init runs.
        XGShareController.getInstance().initControllerActivity(activity);

        // Each channel is loaded in its own try block, so an exception from loading or init, such
        // as a missing class or a null appidmap, is logged and the other channels still load.
        try {
            mXGShareWeChatFactory = (XGShareWeChatFactory) Class.forName("com.syverio.xgshare.client.wechat.XGShareWeChatFactory").newInstance();
            if (mXGShareWeChatFactory != null) {
                // The keys wechatappid, qqappid and weiboappid select each channel's id; a missing
                // key passes null to init.
                String appid = appidmap.get("wechatappid");
                mXGShareWeChatFactory.init(appid);
            }
        }catch (Exception e ){
            Log.e(TAG,"load XGShareWeChatFactory error");
        }

        try {
            mQQFactory = (XGShareQQFactory) Class.forName("com.syverio.xgshare.client.qq.XGShareQQFactory").newInstance();
            if (mQQFactory != null) {
                String appid = appidmap.get("qqappid");
                mQQFactory.init(appid);
            }
        }catch (Exception e ){
            Log.e(TAG,"load XGShareQQFactory error");
        }

        try {
            mShareWeiboFactory = (XGShareWeiboFactory) Class.forName("com.syverio.xgshare.client.weibo.XGShareWeiboFactory").newInstance();
            if (mShareWeiboFactory != null) {
                String appid = appidmap.get("weiboappid");
                mShareWeiboFactory.init(appid);
            }
        }catch (Exception e ){
            Log.e(TAG,"load XGShareWeiboFactory error");
        }
    }

    @Override
    public void xgShareLocalImage(String uid, String roleId, String shareChannle, String imagename, String title, String description, String targeturl) {

        String curtime = Util.getCurrentTime();
        // The analytics payload carries the current time, user, role and share text. The event is
        // recorded before the controller call, so the click is counted whatever the controller
        // then does.
        String ext = Util.getExt("custom.event", curtime, uid, roleId, title, description, targeturl);
        Util.onEvent("share.click", "分享统计", 0, ext);

        XGShareController.getInstance().xgShareLocalImage(uid, roleId, shareChannle, imagename, title, description, targeturl);
    }

    @Override
    public void xgPhotoShareActivity(String uid, String roleId, Activity activity, String title, String description, String targeturl) {
        String curtime = Util.getCurrentTime();
        String ext = Util.getExt("custom.event", curtime, uid, roleId, title, description, targeturl);
        Util.onEvent("share.click", "分享统计", 0, ext);

        // Instead of sharing directly, this opens the controller's share view with the given
        // texts.
        XGShareController.getInstance().showXGShareView(uid, roleId, activity, title, description, targeturl);
    }

    @Override
    public void xgShare(ShareInfo shareInfo, ShareCallBack shareCallBack) {
        // A null ShareInfo is ignored: no event is recorded and nothing is shared.
        if (shareInfo != null) {

            String curtime = Util.getCurrentTime();
            // The event records the caption, while the controller call below receives the content
            // text in the same position.
            String ext = Util.getExt("custom.event", curtime, shareInfo.getUid(), shareInfo.getRoleId(), shareInfo.getShareTitle(), shareInfo.getShareCaption(), shareInfo.getShareLinkUrl());
            Util.onEvent("share.click", "分享统计", 0, ext);

            // Takes the same controller path as xgShareLocalImage, with the picture path passed as
            // the image name.
            XGShareController.getInstance().xgShareLocalImage(shareInfo.getUid(), shareInfo.getRoleId(), shareInfo.getShareChannel(),
                    shareInfo.getSharePicturePath(), shareInfo.getShareTitle(), shareInfo.getShareContent(),
                    shareInfo.getShareLinkUrl());
        }
    }

    @Override
    public void openXgShare(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {

        String curtime = Util.getCurrentTime();
        // Same event as xgShare, but with the content text in the description slot.
        String ext = Util.getExt("custom.event", curtime, shareInfo.getUid(), shareInfo.getRoleId(),
                shareInfo.getShareTitle(), shareInfo.getShareContent(), shareInfo.getShareLinkUrl());
        Util.onEvent("share.click", "分享统计", 0, ext);

        XGShareController.getInstance().showXGShareView(shareInfo.getUid(), shareInfo.getRoleId(),
                activity, shareInfo.getShareTitle(), shareInfo.getShareContent(), shareInfo.getShareLinkUrl());
    }
}
