/*
 * Helpers the tests share: starting the ActivityServer, changing one manifest meta-data value, and
 * waiting for work on other threads within the same 15-second limit.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import activityserver.ActivityServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: the server stand-in, the app's settings, and waiting for other threads. */
public final class TestSupport {
	private TestSupport() {
	}

	public static ActivityServer server() {
		try {
			// Turns a checked start failure into an AssertionError, so callers need no throws
			// clause.
			return ActivityServer.startOnce();
		} catch (Exception e) {
			throw new AssertionError("the server stand-in did not start", e);
		}
	}

	/** Changes a manifest setting for this test only (Robolectric resets the package manager). */
	public static void setSetting(String name, String value) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Writes straight into the package's mutable meta-data, so code that reads it afterwards
		// sees the new value.
		info.applicationInfo.metaData.putString(name, value);
	}

	public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		// poll returns null if nothing arrives within 15 s, which then fails the test.
		T value = queue.poll(15, TimeUnit.SECONDS);
		if (value == null)
			fail("no answer within 15 s");
		return value;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 300 checks, 50 ms apart, gives 300 × 50 ms = 15 s. The condition is checked once
		// more after the loop, so a change during the last sleep still passes.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			fail("waited 15 s for " + what);
	}
}
