package com.syverio.xgshare.client.wechat;

import android.util.Log;

import com.syverio.xgshare.XGShareController;

public class XGShareWeChatFactory {
    //微信分享类
    public XGShareWeChatFactory(){
    }

    /**
     * Passes appid to the controller unchanged, null included.
     */
    public void init(String appid){
        Log.d("test","initwechat,appid is-->"+appid);
        XGShareController.getInstance().initwechat(appid);
    }

}
