package com.syverio.client.api.callback;

import com.syverio.client.api.utils.ResponseInfo;

/**
 * Implemented by the game: the results of the gift-code and mobile-binding requests.
 */
public interface ActivityCallBack {
	void onExchangeGiftCodeFinish(ResponseInfo responseInfo);

	void onSendCaptchaFinish(ResponseInfo responseInfo);

	void onBindMobileFinish(ResponseInfo responseInfo);
}
