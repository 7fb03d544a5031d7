package com.syverio.client.api.callback;

import com.syverio.client.api.utils.ResponseInfo;

/**
 * Implemented by the game: the results of the binding queries.
 */
public interface QueryMobileInfoCallBack {
	void onGetBindInfoByUid(ResponseInfo responseInfo);

	void onGetBindInfoByMobile(ResponseInfo responseInfo);

	void onGetBindInfo(ResponseInfo responseInfo);
}
