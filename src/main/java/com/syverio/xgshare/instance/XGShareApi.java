/*
 * Base for share channels, holding an activity, a log tag and an init flag that subclasses set.
 */
package com.syverio.xgshare.instance;

import android.app.Activity;

/**
 * SharePic Manager
 */

public class XGShareApi {
    protected String XGTAG = "xgshare";
    protected Activity mActivity = null;
    protected boolean isinit = false;
    public XGShareApi(){
    }
    public void XGShareinit(){
        isinit = true;
    }

}
