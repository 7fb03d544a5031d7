/*
 * Checks what the app sets up at start and how NotificationService runs local notifications. Under
 * Robolectric, the application is created before each test, so KAppDef and DownloadContext are
 * already filled when the first test reads them. The notification tests add entries to the
 * service's stored push info, wait for its tick thread to show them, and read back how each entry
 * was deleted or moved on. The last test finds the tick thread by its stack and checks that
 * destroying the service ends it.
 */
package com.velberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velberia.school.NotificationService;
import com.velberia.xg.tako.model.KAppDef;
import com.velberia.xg.tako.utils.DownloadContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startMakesTheCacheFoldersAndTheImageLoader() {
		// The app's context must be the Robolectric application itself.
		assertSame(RuntimeEnvironment.getApplication(), KAppDef.getContext());
		for (String path : new String[] { KAppDef.PackageCachePath, KAppDef.LogoCachePath, KAppDef.ImageLoaderCachePath })
			assertTrue(path, new File(path).isDirectory());
		// DownloadContext must hold the same context, with the package cache path as its folder.
		assertSame(KAppDef.getContext(), DownloadContext.getContext());
		assertEquals(new File(KAppDef.PackageCachePath), DownloadContext.getCatchDir());
		assertTrue(ImageLoader.getInstance().isInited());
		DisplayMetrics dm = KAppDef.getContext().getResources().getDisplayMetrics();
		// The screen size is kept as "widthxheight", e.g. "480x800".
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, KAppDef.getScreenSize());
	}

	@Test
	public void dueNotificationsAreShownThenDeletedOrMovedOn() throws Exception {
		Robolectric.buildService(NotificationService.class).create();
		// Starts from an empty store, so entries from earlier tests cannot interfere.
		NotificationService.cleanAll();
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd").format(now);
		String hour = new SimpleDateFormat("HH").format(now);
		String minute = new SimpleDateFormat("mm").format(now);
		// An entry whose hour is not a number; the first notification seen must still be "Once".
		NotificationService.addLocalNotification("Broken", "an hour that is not a number", day, "xx", minute, 0);
		NotificationService.addLocalNotification("Once", "shown once", day, hour, minute, 0);
		// The store keeps the last id given out under PUSH_KEYPUSH_ID; the hourly entry added next
		// is taken to get the following id.
		int onceId = Integer.parseInt(NotificationService.getPushInfo("PUSH_KEYPUSH_ID"));
		// The last argument chooses what happens once shown: with 0 the entry is deleted, with 2
		// it moves an hour on, as the assertions below check.
		NotificationService.addLocalNotification("Hourly", "shown every hour", day, hour, minute, 2);
		int hourlyId = onceId + 1;

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The tick thread shows due entries by itself, so the test polls up to 15 s until both
		// have appeared.
		TestSupport.waitFor("both notifications", () -> shadowOf(manager).getAllNotifications().size() >= 2);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals("Once", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("shown every hour", shadowOf(shown.get(1)).getContentText().toString());

		// Waits until the hourly entry no longer holds the current day, hour and minute joined by
		// "@#@".
		TestSupport.waitFor("the hourly one moved on", () -> !NotificationService.getPushInfo("PUSH_KEY" + hourlyId).contains(day + "@#@" + hour + "@#@" + minute));
		assertEquals("", NotificationService.getPushInfo("PUSH_KEY" + onceId));
		// Fields 2, 3 and 4 of the moved entry, joined together, parse in the yyyyMMddHHmm
		// pattern.
		String[] moved = NotificationService.getPushInfo("PUSH_KEY" + hourlyId).split("@#@");
		long due = new SimpleDateFormat("yyyyMMddHHmm").parse(moved[2] + moved[3] + moved[4]).getTime();
		long inAnHour = System.currentTimeMillis() + 3600_000L;
		// The new time must be within 3 minutes of now plus one hour, allowing for minute rounding
		// and the time spent waiting.
		assertTrue("moved to " + moved[2] + moved[3] + moved[4], Math.abs(due - inAnHour) < 3 * 60_000L);

		NotificationService.cleanAll();
		// cleanAll also removes entries, so the hourly one then reads as "".
		assertEquals("", NotificationService.getPushInfo("PUSH_KEY" + hourlyId));
	}

	@Test
	public void aDestroyedServiceStopsItsTickThread() throws Exception {
		// Threads already ticking for earlier services are noted, so only the one this service
		// starts is watched.
		List<Thread> before = tickThreads();
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		TestSupport.waitFor("the tick thread", () -> tickThreads().size() > before.size());
		List<Thread> started = tickThreads();
		started.removeAll(before);
		// Destroying the service must end that thread within 15 s.
		service.destroy();
		TestSupport.waitFor("the tick thread to stop", () -> !started.get(0).isAlive());
	}

	private static List<Thread> tickThreads() {
		List<Thread> ticking = new ArrayList<>();
		// A thread is taken as a tick thread when a frame in its stack belongs to a class whose
		// name ends in $LocalNotificationTickThread.
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("$LocalNotificationTickThread"))
					ticking.add(thread);
		});
		return ticking;
	}
}
