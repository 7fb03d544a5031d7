/*
 * Stand-in for the QQ SDK's IUiListener (no registry serves the QQ SDK): what Tencent's share
 * calls tell their caller.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
