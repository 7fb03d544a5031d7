/*
 * Passes a QQ app id to the shared XGShareController through its initQQ call.
 */
package com.syverio.xgshare.client.qq;

import android.util.Log;

import com.syverio.xgshare.XGShareController;

public class XGShareQQFactory {
    //QQ分享类
    public XGShareQQFactory(){
    }

    public void init(String appid){
        Log.d("test","initQQ,appid is-->"+appid);
        XGShareController.getInstance().initQQ(appid);
    }

}
