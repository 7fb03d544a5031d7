/*
 * Starts XGWebActivity under Robolectric with a role in its intent extras, then checks the url its
 * ProgressWebView loads for each activity type, the back button, and the page title shown.
 */
package com.syverio.client.webactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zaldenex.girlcafegun.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XGWebActivityTest {

	/**
	 * Puts the activity type and the role extras on the intent, then runs the activity through its
	 * full start-up so its views exist.
	 */
	private ActivityController<XGWebActivity> start(String activityType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XGWebActivity.class)
				.putExtra("activityType", activityType).putExtra("roleId", "r1").putExtra("zoneId", "z1")
				.putExtra("serverId", "s1").putExtra("uid", "u1");
		return Robolectric.buildActivity(XGWebActivity.class, intent).setup();
	}

	@Test
	public void giftLoadsTheGiftPageForTheRoleAndBackCloses() {
		XGWebActivity activity = start("GIFT").get();
		ProgressWebView webView = activity.findViewById(R.id.ad_web_view);
		// For GIFT, the role's roleId, zoneId and serverId from the extras are put in the query,
		// followed by channelId and xgAppId, which do not come from the extras.
		assertEquals("http://127.0.0.1:18080/gift.html?roleId=r1&zoneId=z1&serverId=s1&channelId=local&xgAppId=10001",
				shadowOf(webView).getLastLoadedUrl());
		activity.findViewById(R.id.ad_web_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anotherTypeLoadsTheBareActivityUrl() {
		ProgressWebView webView = start("MOBILE_BIND").get().findViewById(R.id.ad_web_view);
		// Any other type loads the base url with no query.
		assertEquals("http://127.0.0.1:18080", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void thePageTitleReachesTheTitleView() {
		XGWebActivity activity = start("GIFT").get();
		ProgressWebView webView = activity.findViewById(R.id.ad_web_view);
		// Calls the chrome client as the WebView would when a page title arrives.
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Spring event");
		assertEquals("Spring event", ((TextView) activity.findViewById(R.id.ad_web_title)).getText().toString());
	}
}
