package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiStub;

import commons.ShowActivityDialog;
import commons.WebViewActivity;
import main.MainActivity;
import other.WebsiteActivity;
import xlk.marry.business.R;

/** The base shell's rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseShellTest {

	@Before
	public void setUp() {
		// The app's start already reaches network.HttpWork (the push registration), so the stand-in
		// must be set first.
		ApiStub.start();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void progressShownBeforeSetViewStaysAfterIt() {
		// WebViewActivity shows the progress, then sets its layout and title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("show_url", "http://127.0.0.1:1/page").putExtra("title", "婚礼策划书");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertTrue(activity.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_linear).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_linear).getVisibility());
		assertEquals("婚礼策划书", text(activity, R.id.title_text));
		assertTrue(activity.findViewById(R.id.webview_xlk) != null);
	}

	@Test
	public void emptyViewWorksWithoutSetView() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertTrue(activity.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_linear).getVisibility());
		assertEquals("没有可显示的页面~~", text(activity, R.id.empty_text));
		assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void noNetRetryHidesTheOverlayAndCallsTheListener() {
		WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
		assertFalse(activity.isShowing());
		final int[] retries = {0};
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retries[0]++;
			}
		};
		activity.setEmptyText("SERVER IS ERROR");
		activity.showNoNetView(retry, "刷新");
		assertEquals("SERVER IS ERROR", text(activity, R.id.empty_text));
		Button button = (Button) activity.findViewById(R.id.button);
		assertEquals("刷新", button.getText().toString());
		button.performClick();
		assertEquals(1, retries[0]);
		assertFalse(activity.isShowing());

		// The set text was for that one view; the next no-net view tells of the network again.
		activity.showNoNetView(retry, "刷新");
		assertEquals(activity.getString(R.string.no_net), text(activity, R.id.empty_text));
	}

	@Test
	public void withoutNetworkTheAppClosesAndOffersTheNetworkSettings() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowActivityDialog.class.getName(), started.getComponent().getClassName());
		assertEquals(ShowActivityDialog.NO_NET_DIALOG, started.getIntExtra("type", 0));

		ShowActivityDialog dialogActivity = Robolectric.buildActivity(ShowActivityDialog.class, started).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button settings = (Button) dialog.findViewById(R.id.button_ok);
		assertEquals("网络设置", settings.getText().toString());
		assertEquals("关闭页面", ((Button) dialog.findViewById(R.id.button_cancel)).getText().toString());
		settings.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(dialogActivity).getNextStartedActivity().getAction());
		assertTrue(dialogActivity.isFinishing());
	}
}
