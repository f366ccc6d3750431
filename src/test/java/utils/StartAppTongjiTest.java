/*
 * Checks crash reporting at start-up: a crash caught by CrashHandler sets a flag in
 * PreferencesData, and the next launch of MainActivity reports "AppCrash" after "AppStart", clears
 * the flag and makes one start_app call. Before each test the ApiStub server is started and its
 * record cleared. Starts are read from that server's record by IMEI, and analytics events from
 * what MobclickAgent logs. After each test, queued AppThreads work is drained and the default
 * uncaught-exception handler saved in setUp is put back, so neither leaks into later tests.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import apistub.ApiStub;

import base.AppThreads;

import commons.CrashHandler;
import commons.PreferencesData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import main.GuidePage;
import main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartAppTongjiTest {

	private Thread.UncaughtExceptionHandler systemHandler;

	@Before
	public void server() {
		ApiStub.start();
		ApiStub.reset();
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreHandler() throws Exception {
		AppThreads.drain();
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/** The app starts the stand-in server has counted, by IMEI. */
	private static Map<String, ?> starts() throws Exception {
		// ApiStub may be loaded twice, once by the system class loader and once with this test's
		// classes; the system loader's "actions" is read first, and this test's own copy only when
		// that one is null.
		Object actions = ReflectionHelpers.getStaticField(
				Class.forName("apistub.ApiStub", true, ClassLoader.getSystemClassLoader()), "actions");
		if (actions == null) {
			actions = ReflectionHelpers.getStaticField(ApiStub.class, "actions");
		}
		return ReflectionHelpers.getField(actions, "starts");
	}

	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			// Keeps the second space-separated word, so the line "onEvent AppStart count=1" gives
			// "AppStart".
			if (item.msg.startsWith("onEvent ")) {
				events.add(item.msg.split(" ")[1]);
			}
		}
		return events;
	}

	private static void startApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(GuidePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Polls for up to 500 × 10 ms (about 5 s) until the server has counted a start, then runs
		// what was posted to the main looper; once a start has been counted the loop ends at once,
		// as in the second launch.
		for (int i = 0; i < 500 && starts().isEmpty(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRecordedCrashIsCountedOnceAtTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Throwable[] passedOn = new Throwable[1];
		// Stands in for the handler CrashHandler hands crashes on to; assertSame below proves the
		// same throwable was passed on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn[0] = ex;
			}
		});
		CrashHandler.getInstance().init(app);
		final RuntimeException crash = new RuntimeException("crash");
		Thread crashing = new Thread() {
			@Override
			public void run() {
				throw crash;
			}
		};
		crashing.start();
		crashing.join();
		assertSame(crash, passedOn[0]);
		assertTrue(PreferencesData.getCrash(app));

		startApp();
		assertEquals(Arrays.asList("AppStart", "AppCrash"), events());
		assertFalse(PreferencesData.getCrash(app));
		assertEquals(1, starts().size());

		// With the log cleared, the second launch's events are its own, and the missing "AppCrash"
		// shows the crash was reported only once.
		ShadowLog.clear();
		startApp();
		assertEquals(Arrays.asList("AppStart"), events());
	}
}
