package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;
import base.MyIntentService;

import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xlk.marry.business.R;

/** Issue 5: the update check's daily gate, its dialog (504) and its "nothing newer" (505). */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
	private Application app;
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		ApiStub.start();
		app = RuntimeEnvironment.getApplication();
		// As at the app's start: the requests go out with the app's own context.
		HttpWork.getInstance(app);
		Value.isDownLoading = false;
	}

	@After
	public void tearDown() throws Exception {
		AppThreads.drain();
		Value.isDownLoading = false;
	}

	private int check(CheckUpdate check) throws Exception {
		messages.clear();
		check.setMsgHandler(handler);
		check.initUpdate();
		long end = System.nanoTime() + 10000000000L;
		while (messages.isEmpty()) {
			if (System.nanoTime() > end) {
				fail("no answer");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	@Test
	public void newerVersionOfferedOnceADay() throws Exception {
		CheckUpdate check = new CheckUpdate(app);
		assertEquals(Value.SHOW_DOWN_DIALOG, check(check));
		assertEquals(SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd"), PreferencesData.getUpdateTime(app));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本，是否现在更新？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), down.getComponent().getClassName());
		assertEquals("download", down.getStringExtra("param"));
		assertTrue(down.getStringExtra("url").endsWith("/download/xlk.marry.business-2.apk"));

		// Checked today: the next check waits for tomorrow unless asked for (About's button).
		assertEquals(Value.HAVE_NO_UPDATE, check(new CheckUpdate(app)));
		CheckUpdate asked = new CheckUpdate(app);
		asked.setCheckEveryDay(false);
		assertEquals(Value.SHOW_DOWN_DIALOG, check(asked));

		// A package being downloaded is not offered again.
		Value.isDownLoading = true;
		assertEquals(Value.HAVE_NO_UPDATE, check(asked));
	}

	@Test
	public void nothingNewerAnswersNoUpdate() throws Exception {
		// A package the server holds no newer version of.
		ContextWrapper other = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "xlk.marry.other";
			}
		};
		assertEquals(Value.HAVE_NO_UPDATE, check(new CheckUpdate(other)));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
