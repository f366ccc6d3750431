package base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * What each screen test runs at its end (@After): the app's background work that the test started (its
 * screens' requests, image loads) ends and what it posts runs, so that nothing reaches the main looper
 * after the test, where the next test's set-up would run it against a torn-down app.
 */
public final class AppThreads {

	/** The app's packages: a thread with a frame of one of them runs the app's code. */
	private static final String[] APP = { "Interface.", "base.", "bean.", "business.", "commons.", "control.",
			"main.", "network.", "other.", "push.", "selbeDex.", "utils.", "view." };

	private AppThreads() {
	}

	/** Runs the main looper until the condition holds (the app's threads post their answers to it). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Idles the main looper until no other thread runs the app's code and nothing is due (twice, 20 ms apart). */
	public static void drain() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.nanoTime() + 20000000000L;
		for (int quiet = 0; quiet < 2; ) {
			main.idle();
			String busy = busy();
			quiet = busy == null && main.isIdle() ? quiet + 1 : 0;
			if (System.nanoTime() > end) {
				fail("the app's threads still run: " + busy);
			}
			Thread.sleep(20);
		}
	}

	/** Waits, without running the main looper, until no other thread runs the app's code (what they post stays queued). */
	public static void awaitOthers() throws InterruptedException {
		for (int i = 0; i < 500 && busy() != null; i++) {
			Thread.sleep(20);
		}
	}

	private static String busy() {
		ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			// Started by the app, not running yet.
			if (thread.getValue().length == 0 && thread.getKey().getContextClassLoader() == sandbox) {
				return thread.getKey().getName();
			}
			for (StackTraceElement frame : thread.getValue()) {
				for (String app : APP) {
					if (frame.getClassName().startsWith(app)) {
						return thread.getKey().getName() + " at " + frame;
					}
				}
			}
		}
		return null;
	}
}
