/*
 * Implements the QQ SDK's UI callback interface with empty bodies, so completion, cancel and error
 * results are all ignored.
 */
package com.syverio.xgshare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQUiListener implements IUiListener{
	
	@Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError uiError) {
    }
}
