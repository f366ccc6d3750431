/*
 * Checks, under Robolectric, two sides of push handling. First, the registration made when the app
 * starts is sent to the API stub as a binding that carries the saved city choices, and only when a
 * user record exists. Second, a pushed message with msg_key "open_url" starts the web page
 * activity on the URL decoded from its nested JSON, while any other key starts nothing. The
 * binding is made on another thread, so tests idle the main looper and then poll what the stub
 * recorded. After each test, drain waits for the app's threads so their work cannot spill into the
 * next test.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import apistub.ApiStub;

import base.AppThreads;

import business.BizData;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import commons.SystemUtils;
import commons.WebViewActivity;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

	/**
	 * The stub is started once per class; tests that read bindings call reset first so bindings
	 * from earlier tests do not count.
	 */
	@BeforeClass
	public static void server() {
		ApiStub.start();
	}

	/** What the stand-in server holds as bind_push_id requests, by IMEI (JSON text). */
	private static Map<String, ?> pushBindings() throws Exception {
		// Robolectric loads test classes through its own class loader, so the static field may sit
		// on a separate copy of the class; the system loader's copy is tried first, then the copy
		// this test sees.
		Object actions = ReflectionHelpers.getStaticField(
				Class.forName("apistub.ApiStub", true, ClassLoader.getSystemClassLoader()), "actions");
		if (actions == null) {
			actions = ReflectionHelpers.getStaticField(ApiStub.class, "actions");
		}
		// getField infers the returned map type from the assignment, so no cast is written.
		return ReflectionHelpers.getField(actions, "pushBindings");
	}

	/** The registration id the push service answered the app's registration with, at start. */
	private static String registeredId(Application app) {
		// Takes the first broadcast with the receive-message action and a "command" extra as the
		// registration answer, whose first "arguments" entry is the id; null if none matches.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (PushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(sent.getAction()) && sent.hasExtra("command")) {
				return sent.getStringArrayListExtra("arguments").get(0);
			}
		}
		return null;
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void registrationAtStartBindsThePushIdWithTheSavedCity() throws Exception {
		ApiStub.reset();
		Application app = RuntimeEnvironment.getApplication();
		// This record gives city_code 110000 and city_detail_code 110105, which the binding must
		// carry.
		BizData.setUserSelectedInfo(app, "{\"city_code\":\"110000\",\"city_detail_code\":\"110105\",\"table_num\":\"20\"}");
		// idle runs the main-thread work queued at start; the loop then waits up to 500 × 10 ms,
		// about 5 s, for the binding to appear.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && pushBindings().isEmpty(); i++) {
			Thread.sleep(10);
		}

		// Reads the first recorded binding as JSON text.
		String bound = String.valueOf(pushBindings().values().iterator().next());
		// The bound reg_id must be the same id the push registration broadcast delivered.
		assertEquals(registeredId(app), SystemUtils.ParseJson(bound, "reg_id"));
		assertEquals("110000", SystemUtils.ParseJson(bound, "city_code"));
		assertEquals("110105", SystemUtils.ParseJson(bound, "city_detail_code"));
		assertEquals("android", SystemUtils.ParseJson(bound, "phone_os"));
	}

	@Test
	public void withoutASavedRecordTheIdIsNotBound() throws Exception {
		ApiStub.reset();
		shadowOf(Looper.getMainLooper()).idle();
		// Absence cannot be polled for, so a fixed 300 ms wait gives the background work time to
		// bind if it were going to.
		Thread.sleep(300);
		assertTrue(pushBindings().isEmpty());
		// Registration still took place and produced an id; only the binding is skipped.
		assertFalse(registeredId(RuntimeEnvironment.getApplication()).isEmpty());
	}

	private static Intent pushed(Application app, String content) {
		// The broadcast is limited to the app's package and carries the message JSON in "content".
		return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()).putExtra("content", content);
	}

	@Test
	public void pushedOpenUrlMessageOpensItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(pushed(app, "{\"msg_key\":\"open_url\",\"key2\":\"{\\\"url\\\":\\\"http%3A%2F%2Fm.example%2Fnews\\\",\\\"title\\\":\\\"婚礼\\\"}\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		// A broadcast receiver is not an activity context, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The started intent is replayed into a real activity to see which URL its WebView loaded.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("http://m.example/news", shadowOf((WebView) page.findViewById(R.id.webview_xlk)).getLastLoadedUrl());
	}

	@Test
	public void messageOfAnotherKeyOpensNothing() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(pushed(app, "{\"msg_key\":\"other\",\"key2\":\"{}\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Null means no activity was started for this key.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
