package com.syverio.xgshare.client.weibo;

import android.util.Log;

import com.syverio.xgshare.XGShareController;

public class XGShareWeiboFactory {
    //微博分享类
    public XGShareWeiboFactory(){
    }

    /**
     * Passes appid to the controller unchanged, null included.
     */
    public void init(String appid){
        Log.d("test","initweibo,appid is-->"+appid);
        XGShareController.getInstance().initweibo(appid);
    }

}
