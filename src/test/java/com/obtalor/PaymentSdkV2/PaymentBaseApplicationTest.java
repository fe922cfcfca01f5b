/*
 * Robolectric tests of the SDK application class: launch counting in the paygame_time preferences,
 * the crash handler and crash-log upload, and the ad calls. start() runs a new application
 * instance on the same base context, so files and preferences carry over as they do between real
 * launches. Network tests set the http proxy properties to a local PaymentServer, so HTTP requests
 * reach it whatever host the configured URLs name.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.games.gp.sdks.ad.AdSDKApi;
import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Log.ErrorLog;

import example.payment.PaymentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentBaseApplicationTest {

	/**
	 * The base context of the running test application, shared by every start() so that all starts
	 * see the same files directory and preferences.
	 */
	private final Context base = RuntimeEnvironment.getApplication().getBaseContext();

	/** Another process start of the app on the same device data. */
	private void start() {
		PaymentBaseApplication app = new PaymentBaseApplication();
		app.attachBaseContext(base);
		app.onCreate();
	}

	private String timenum() {
		return base.getSharedPreferences("paygame_time", Context.MODE_PRIVATE).getString("timenum", null);
	}

	@Test
	public void startCountsLaunchesAndInstallsCrashHandler() {
		// Robolectric has already created and started the manifest's application, so CrashHandler
		// is installed before the test body runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof PaymentBaseApplication);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// Clearing pre and the preferences makes the count start from nothing: the first start
		// then gives "1" and the second gives "2".
		PaymentBaseApplication.pre = null;
		base.getSharedPreferences("paygame_time", Context.MODE_PRIVATE).edit().clear().commit();
		start();
		assertEquals("1", timenum());
		assertEquals("1", PaymentBaseApplication.Startupnum);
		start();
		assertEquals("2", timenum());
		assertEquals("2", PaymentBaseApplication.Startupnum);
	}

	@Test
	public void crashIsKeptHandedOnAndUploadedAtNextStart() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// A recording handler is installed first, so the next start makes CrashHandler save it as
		// previous; handedOn then shows that the crash was passed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		// Port 0 lets the system pick a free port, which getPort reports.
		PaymentServer server = new PaymentServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		try {
			start();
			assertTrue(server.errorLogs.isEmpty());
			RuntimeException crash = new IllegalStateException("boom");
			// Calls the installed handler directly instead of crashing a thread, so the test
			// thread survives.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			File log = new File(base.getFilesDir(), "log/ErrorLog");
			assertTrue(log.exists());

			// With the server stopped, the upload fails with an IOException; join waits for that
			// thread, so the check after it sees the final state.
			server.stop();
			ErrorLog.upload().join();
			assertTrue("kept while the server is down", log.exists());

			// Reuses the old port so that the proxy properties set earlier still point at the new
			// server.
			server = new PaymentServer(server.getPort());
			start();
			// The upload runs on its own thread, so this polls for up to 500 × 10 ms = 5 s until
			// the file is deleted.
			for (int i = 0; i < 500 && log.exists(); i++) {
				Thread.sleep(10);
			}
			assertFalse(log.exists());
			assertEquals(1, server.errorLogs.size());
			assertTrue(server.errorLogs.get(0).contains("IllegalStateException: boom"));
			// After a successful upload no file is left, so upload starts no thread and returns
			// null.
			assertNull(ErrorLog.upload());
		} finally {
			server.stop();
		}
	}

	@Test
	public void adCallsAnswerWithoutAdCode() {
		// Every ad call must return without an ad SDK behind it; the checks pin the fixed answers:
		// no ad type, price "1" and empty position info.
		AdSDKApi.initAd(null);
		AdSDKApi.ShowWithCallbackName(1, "cb");
		AdSDKApi.ShowNative(0, 0, 100, 0, 1, "fp");
		AdSDKApi.HideNative(true);
		assertFalse(AdSDKApi.hasAdType(1));
		assertEquals("1", AdSDKApi.getAdPrice());
		assertEquals("", AdSDKApi.getVideoPosInfo());
	}
}
