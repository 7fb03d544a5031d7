/*
 * Runs the game's startup under Robolectric as one JUnit test. It starts ActivityServer unless its
 * port is already bound, then prints the cache path and screen size. It builds a plain Activity,
 * initializes XGShareFactory on it with three share app ids and starts NotificationService.
 * Finally it builds XGShareActivity from the intent that xgPhotoShareActivity started on that
 * Activity, and prints the text of each grid item.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.syverio.xgshare.XGShareActivity;
import com.syverio.xgshare.client.XGShareFactory;
import com.velberia.school.NotificationService;
import com.velberia.xg.tako.model.KAppDef;

import activityserver.ActivityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: the game's part and no more, under Robolectric, which boots the app from the manifest
 * (KAppDef.onCreate). Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		try {
			// A BindException means the port is already taken, so the run goes on against whatever
			// is listening there instead of failing.
			ActivityServer.startOnce();
		} catch (BindException e) {
			System.out.println("server stand-in already running on port " + ActivityServer.DEFAULT_PORT);
		}
		System.out.println("app started, cache folders under " + KAppDef.CachePath + ", screen " + KAppDef.getScreenSize());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> appIds = new HashMap<>();
		appIds.put("wechatappid", "wx-local");
		appIds.put("qqappid", "qq-local");
		appIds.put("weiboappid", "weibo-local");
		XGShareFactory share = new XGShareFactory();
		share.xgShareinit(game, appIds);

		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		System.out.println("NotificationService started");

		share.xgPhotoShareActivity("uid-1", "role-1", game, "Come and play", "A share from the game", "http://127.0.0.1:18080");
		// The shadow hands back the intent recorded as started on game, or null if
		// xgPhotoShareActivity started none.
		Intent open = shadowOf(game).getNextStartedActivity();
		XGShareActivity picker = Robolectric.buildActivity(XGShareActivity.class, open).setup().get();
		// The grid id is looked up by name at run time; getIdentifier gives 0 when no such id
		// exists, and findViewById then finds nothing.
		GridView grid = picker.findViewById(picker.getResources().getIdentifier("xg_share_gridview", "id", picker.getPackageName()));
		System.out.println("share picker items:");
		// Each adapter item is cast to a Map, and its itemText entry is printed.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  " + ((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"));
	}
}
