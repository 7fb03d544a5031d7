/*
 * Checks the share SDK under Robolectric: the picker screen, sharing by channel name, the errors
 * for unreadable images, unknown channels and missing apps, and the events reported to the test
 * server. Before each test, the three target packages are installed in the shadow package manager,
 * and XGShareFactory is initialised with app ids for all of them. A share shows up as an intent
 * started from the game activity. sharedTo drains those intents into a list of target package
 * names that tests compare with the expected ones.
 */
package com.syverio.xgshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.GridView;

import com.syverio.client.api.entity.ShareInfo;
import com.syverio.xgshare.client.XGShareFactory;
import com.zaldenex.girlcafegun.uc.R;

import activityserver.ActivityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String WECHAT = "com.tencent.mm";
	private static final String QQ = "com.tencent.mobileqq";
	private static final String WEIBO = "com.sina.weibo";

	private ActivityServer server;
	private Activity game;
	/**
	 * A new factory for each test instance; xgShareinit ties it to that test's game activity.
	 */
	private final XGShareFactory share = new XGShareFactory();

	@Before
	public void startTheGame() {
		server = TestSupport.server();
		// Creates /mnt/sdcard so image files under it can be written and looked up.
		new File("/mnt/sdcard").mkdirs();
		for (String app : new String[] { WECHAT, QQ, WEIBO }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			// Installing the three packages makes each platform present;
			// aPlatformWhoseAppIsMissingSharesNothing deletes them again one at a time.
			shadowOf(game().getPackageManager()).installPackage(info);
		}
		Map<String, String> ids = new HashMap<>();
		ids.put("wechatappid", "wx-app");
		ids.put("qqappid", "qq-app");
		ids.put("weiboappid", "weibo-app");
		// game is already set here because game() ran in the loop above; without that call, this
		// would pass null.
		share.xgShareinit(game, ids);
	}

	/**
	 * Builds the activity on first use only, so the package manager setup and the rest of the test
	 * share one activity.
	 */
	private Activity game() {
		if (game == null)
			game = Robolectric.buildActivity(Activity.class).setup().get();
		return game;
	}

	/** The package of each other app that was handed something since the last call, in order. */
	private List<String> sharedTo(Activity from) {
		List<String> packages = new ArrayList<>();
		Intent intent;
		// Pops every intent started since the last call. An intent counts by its component's
		// package if it has a component, otherwise by its set package; intents with neither are
		// skipped.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			String app = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
			if (app != null)
				packages.add(app);
		}
		return packages;
	}

	private XGShareActivity picker(Intent intent) {
		return Robolectric.buildActivity(XGShareActivity.class, intent).setup().get();
	}

	private static List<String> items(XGShareActivity picker) {
		GridView grid = picker.findViewById(R.id.xg_share_gridview);
		List<String> texts = new ArrayList<>();
		// Reads the label stored under "itemText" in each adapter item, in grid order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			texts.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"));
		return texts;
	}

	/** Taps the item and picks the image file in the chooser that opens. */
	private void pick(XGShareActivity picker, int position, File image) {
		GridView grid = picker.findViewById(R.id.xg_share_gridview);
		// The click starts a chooser for a result; receiveResult then hands the picker the file's
		// uri as if the user chose it, and the picker must finish.
		grid.performItemClick(null, position, position);
		Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void thePickerSharesThePickedImageOnEachPlatform() {
		// Opens the picker for role u1. The intent is kept and reused below to build a fresh
		// picker for each item, since each pick finishes its picker.
		share.xgPhotoShareActivity("u1", "r1", game, "Title", "Description", "http://127.0.0.1/page");
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(XGShareActivity.class.getName(), open.getComponent().getClassName());
		// All five items are listed because all three platforms were initialised.
		assertEquals("[QQ好友, QQ空间, 微信好友, 微信朋友圈, 新浪微博]", items(picker(open)).toString());
		ShareInfo info = new ShareInfo();
		info.setUid("u1");
		// openXgShare also starts the picker, carrying the ShareInfo's uid in the "uid" extra.
		share.openXgShare(game, info, null);
		assertEquals("u1", shadowOf(game).getNextStartedActivity().getStringExtra("uid"));

		File image = new File("/mnt/sdcard/xg_default.png");
		// Copies the bundled image to a real file, so the chooser result points at data that can
		// be read.
		XGShareController.copyFromAssets(game, "xg_default.png", image);
		// Picker item i must reach expected[i]: two QQ items, two WECHAT items, then WEIBO.
		String[] expected = { QQ, QQ, WECHAT, WECHAT, WEIBO };
		for (int i = 0; i < expected.length; i++) {
			XGShareActivity picker = picker(open);
			pick(picker, i, image);
			assertEquals("item " + i, List.of(expected[i]), sharedTo(game));
		}
	}

	@Test
	public void thePickerListsOnlyTheInitialisedPlatforms() {
		// With only wechatinit true, only the two WECHAT items are listed.
		Intent open = new Intent(game, XGShareActivity.class).putExtra("qqinit", false)
				.putExtra("wechatinit", true).putExtra("weiboinit", false);
		assertEquals("[微信好友, 微信朋友圈]", items(picker(open)).toString());
	}

	@Test
	public void eachChannelReachesItsOwnPlatform() {
		// Each channel name paired with the package it must reach; all are shared with an empty
		// image path.
		String[][] channels = { { "weichatfriend", WECHAT }, { "weichatzone", WECHAT }, { "weichatfriendweb", WECHAT },
				{ "weichatzoneweb", WECHAT }, { "weibo", WEIBO }, { "weiboweb", WEIBO }, { "qqimage", QQ },
				{ "qqimagetext", QQ }, { "qqzoneimage", QQ }, { "qqzoneimagetext", QQ } };
		for (String[] channel : channels) {
			share.xgShareLocalImage("u2", "r2", channel[0], "", "Title", "Description", "http://127.0.0.1/page");
			assertEquals(channel[0], List.of(channel[1]), sharedTo(game));
		}
		ShareInfo info = new ShareInfo();
		info.setShareChannel("qqimage");
		info.setShareTitle("Title");
		// xgShare with a ShareInfo on the qqimage channel must reach the same package as
		// xgShareLocalImage does.
		share.xgShare(info, null);
		assertEquals(List.of(QQ), sharedTo(game));
	}

	@Test
	public void aWeChatPageShareKeepsItsTitleAndDescription() {
		share.xgShareLocalImage("u7", "r7", "weichatfriendweb", "", "Title", "Description", "http://127.0.0.1/page");
		Intent sent = shadowOf(game).getNextStartedActivity();
		// The page share's intent carries the title and description in the "_wxobject_title" and
		// "_wxobject_description" extras.
		assertEquals("Title", sent.getStringExtra("_wxobject_title"));
		assertEquals("Description", sent.getStringExtra("_wxobject_description"));
	}

	@Test
	public void anImageThatCannotBeReadSharesNothing() {
		// Makes image decoding fail for data that cannot be read, so a missing file yields no
		// bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String missing = "/mnt/sdcard/missing.png";
		for (String channel : new String[] { "weichatfriend", "weibo", "weiboweb" }) {
			share.xgShareLocalImage("u8", "r8", channel, missing, "Title", "Description", "http://127.0.0.1/page");
			assertEquals(channel, List.of(), sharedTo(game));
			// The toast must end with the path that could not be read, and no intent may be
			// started.
			assertTrue(channel, ShadowToast.getTextOfLatestToast().endsWith("path = " + missing));
		}
	}

	@Test
	public void anUnknownChannelReachesNoPlatform() {
		share.xgShareLocalImage("u3", "r3", "fax", "", "Title", "Description", "http://127.0.0.1/page");
		assertEquals(List.of(), sharedTo(game));
		// An unknown channel only shows a toast.
		assertEquals("your sharechannle is error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlatformWhoseAppIsMissingSharesNothing() {
		String[][] missing = { { QQ, "qqimage", "QQ应用未安装，请先安装!" }, { WECHAT, "weichatfriend", "微信应用未安装，请先安装!" },
				{ WEIBO, "weibo", "新浪微博应用未安装，请先安装!" } };
		for (String[] app : missing) {
			// Packages deleted in earlier passes stay deleted, so each pass removes one more app
			// and checks that app's channel and toast.
			shadowOf(game.getPackageManager()).deletePackage(app[0]);
			share.xgShareLocalImage("u4", "r4", app[1], "", "Title", "Description", "http://127.0.0.1/page");
			assertEquals(app[1], List.of(), sharedTo(game));
			assertEquals(app[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theShareEventReachesTheServerWithItsExt() throws Exception {
		// The share's events reach the server on their own, so the test polls up to 15 s for the
		// share.qq event of uid u5.
		share.xgShareLocalImage("u5", "r5", "qqimagetext", "", "Event title", "Description", "http://127.0.0.1/page");
		TestSupport.waitFor("the share.qq event", () -> find("share.qq", "u5") != null);
		String ext = (String) find("share.qq", "u5").get("ext");
		// The event's ext is JSON text holding the share title and the role id.
		assertTrue(ext, ext.contains("\"title\":\"Event title\"") && ext.contains("\"roleId\":\"r5\""));
		// A share.click event is also expected, but no share.sina event, since this share went to
		// QQ.
		assertNotNull(find("share.click", "u5"));
		assertNull(find("share.sina", "u5"));
	}

	private Map<String, Object> find(String eventId, String uid) {
		// Returns the first recorded event with that id whose ext contains "uid":"<uid>", or null
		// when there is none.
		for (Map<String, Object> event : server.events())
			if (eventId.equals(event.get("eventId")) && String.valueOf(event.get("ext")).contains("\"uid\":\"" + uid + "\""))
				return event;
		return null;
	}
}
