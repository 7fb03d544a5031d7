/*
 * Exposes gift-code exchange by passing all six arguments straight to its own GiftService, whose
 * callback reports the server's answer.
 */
package com.syverio.client.webapi;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.webapi.service.GiftService;

public class XGGiftService {

	private GiftService	giftService	= new GiftService();

	public void exchangeGiftCode(String uid, String roleId, String zoneId, String serverId, String cdkey, ActivityCallBack callback) {
		giftService.exchangeGiftCode(uid, roleId, zoneId, serverId, cdkey, callback);
	}
}
