/*
 * Opens the message list, wedding manager and About screens with Robolectric against the API stub,
 * and checks what they show and which intents they start. Work that the screens do on background
 * threads is awaited with until. tearDown drains those threads and resets the stub and the static
 * state the screens share: the update notes, the downloading flag and NewOldVer's VerCode. setUp
 * calls tearDown as well, so each test starts from that state. The download test puts a local
 * HttpServer between MyIntentService and the stub's package, so the progress notification can be
 * seen before the package is complete.
 */
package other;

import static base.AppThreads.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;
import base.MyIntentService;

import com.sun.net.httpserver.HttpServer;

import commons.Value;
import commons.WebViewActivity;

import control.MyProgress;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;

import main.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.NewOldVer;

import view.XListView;

import xlk.marry.business.R;

/** Messages, the wedding manager, about and updates, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyPageScreensTest {
	private Application app;
	/**
	 * Shadow of the system notification manager, used to look up the download notification by its
	 * id 10.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		ApiStub.start();
		ApiStub.reset();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Resetting before the test as well keeps leftovers from a test in another class from
		// changing this one.
		tearDown();
	}

	/** As a fresh process: no notes read, no download running, the version not looked up yet. */
	@After
	public void tearDown() throws Exception {
		AppThreads.drain();
		ApiStub.reset();
		Value.update_content = null;
		Value.isDownLoading = false;
		// VerCode is static in NewOldVer; zeroing it makes the next screen look the installed
		// version up again.
		ReflectionHelpers.setStaticField(NewOldVer.class, "VerCode", 0);
	}

	private static String text(Object parent, int id) {
		// Accepts an activity, a dialog or a view, because each of them has its own findViewById.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	@Test
	public void messagesPageToTheLastAndOpenTheirLinks() throws Exception {
		NotifyMsgListActivity a = Robolectric.buildActivity(NotifyMsgListActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.xlv_notify_msg);
		// The adapter is set only once the first page has come back from the stub.
		until(() -> list.getAdapter() != null);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds 20 rows out of the 23 the stub lists.
		assertEquals(20, rows.getWrappedAdapter().getCount());
		// The footer loads the next page: the last 3, and no more after them.
		View footer = rows.getView(rows.getCount() - 1, null, list);
		// Clicking the footer's content asks for the next page.
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		until(() -> rows.getWrappedAdapter().getCount() == 23);
		// A hidden footer means no further page is offered after the 23rd row.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		View first = rows.getWrappedAdapter().getView(0, null, list);
		assertEquals("五月婚宴档期开放", text(first, R.id.msg_title));
		assertEquals("热门酒店五月周末档期已开放预订。", text(first, R.id.msg_content));
		// Tapping a row that has a link starts WebViewActivity with that link and the row's title.
		first.performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("show_url").endsWith("/page/notice/23"));
		assertEquals("五月婚宴档期开放", page.getStringExtra("title"));
		// A message without a link opens nothing.
		rows.getWrappedAdapter().getView(2, null, list).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// A refresh reloads from the first page: back to 20 rows, with the footer shown again.
		a.onRefresh();
		until(() -> rows.getWrappedAdapter().getCount() == 20);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void noMessagesShowsTheEmptyView() throws Exception {
		// With the stub not answering, the list gets no rows and the empty view appears.
		ApiStub.setAnswering(false);
		NotifyMsgListActivity a = Robolectric.buildActivity(NotifyMsgListActivity.class).setup().get();
		until(() -> a.findViewById(R.id.empty_text).isShown());
		assertEquals("暂无通知消息", text(a, R.id.empty_text));
	}

	@Test
	public void wedManagerCallsTextsAndOpensRegistrationAndSample() {
		WedManager a = Robolectric.buildActivity(WedManager.class).setup().get();
		assertEquals("婚礼管家", text(a, R.id.title_text));
		// The call button shows only from 9:00 up to, but not including, 21:00 on the device
		// clock, so the expected visibility comes from the current hour: 20:59 gives VISIBLE,
		// 21:00 gives GONE.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour >= 9 && hour < 21 ? View.VISIBLE : View.GONE, a.findViewById(R.id.call_phone_now).getVisibility());
		// The click is tested whatever the visibility, since performClick also runs on a hidden
		// view.
		a.findViewById(R.id.call_phone_now).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		a.findViewById(R.id.send_sms).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("13800000000", sms.getStringExtra("address"));
		a.findViewById(R.id.contacts_me).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.wed_case).performClick();
		Intent sample = shadowOf(a).getNextStartedActivity();
		assertEquals("http://m.wedding-site.example/steward/example?appurl=yes", sample.getStringExtra("show_url"));
		assertEquals("婚礼策划书", sample.getStringExtra("title"));
	}

	/** Serves the package at url in two parts a second and a half apart, as a slow line would. */
	private static HttpServer slowly(final String url) throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Fetches the whole package from url first, so the length sent in the headers is the
			// real one.
			byte[] body = new URL(url).openStream().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			// Sends only the first 8 bytes and then pauses, so the download is still running while
			// the test looks for its notification.
			out.write(body, 0, 8);
			out.flush();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				// If interrupted while waiting, the handler returns without sending the rest.
				return;
			}
			out.write(body, 8, body.length - 8);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static Dialog offer() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is showing and has a message view, which is how the update
		// offer is told apart.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null ? dialog : null;
	}

	@Test
	public void aboutShowsVersionAndNotesAndDownloadsTheNewerPackage() throws Exception {
		About a = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("当前版本：1.0", text(a, R.id.ver_code));
		// The release notes arrive from the stub in the background, so the content is empty at
		// first.
		until(() -> text(a, R.id.content).length() > 0);
		assertTrue(text(a, R.id.content).startsWith("1. 婚礼规划向导"));

		a.findViewById(R.id.check_update).performClick();
		until(() -> offer() != null);
		assertEquals("发现新版本，是否现在更新？", text(offer(), R.id.message));
		offer().findViewById(R.id.button_ok).performClick();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals("download", down.getStringExtra("param"));
		HttpServer line = slowly(down.getStringExtra("url"));
		// Redirects the download to the slow server, which relays the same package the stub
		// offered.
		down.putExtra("url", "http://127.0.0.1:" + line.getAddress().getPort() + "/");
		// startCommand(0, 1) hands the intent over as start id 1, as startService would.
		MyIntentService service = Robolectric.buildService(MyIntentService.class, down).create().startCommand(0, 1).get();

		until(() -> notifications.getNotification(10) != null);
		Notification progress = notifications.getNotification(10);
		assertEquals(R.layout.upload_pic_notify_view, progress.contentView.getLayoutId());
		assertTrue(progress.tickerText.toString().startsWith("正在下载："));
		assertTrue(Value.isDownLoading);
		// Once it is all there the notification goes and the installer gets the package.
		until(() -> !Value.isDownLoading);
		line.stop(0);
		assertNull(notifications.getNotification(10));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().endsWith("/baiheMarry/download/lanrenjiehun.apk"));
		// More than 8 bytes shows that the part sent after the pause was written too.
		assertTrue(apk.length() > 8);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aboutSaysWhenNothingIsNewer() throws Exception {
		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// With the installed versionCode raised to 2, the check finds nothing newer and answers
		// with a toast instead of the offer.
		installed.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(installed);
		About a = Robolectric.buildActivity(About.class).setup().get();
		a.findViewById(R.id.check_update).performClick();
		// A MyProgress dialog shows while the check runs and is dismissed once the answer is in.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgress);
		until(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(offer());
	}

	@Test
	public void aFailedDownloadLeavesTheUpdateToBeOfferedAgain() throws Exception {
		Intent down = new Intent(app, MyIntentService.class).putExtra("param", "download")
				.putExtra("url", ApiStub.start() + "/download/no-such-package.apk");
		MyIntentService service = Robolectric.buildService(MyIntentService.class, down).create().startCommand(0, 1).get();
		// On failure the service still stops itself, starts no installer and leaves no
		// notification 10.
		until(() -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notifications.getNotification(10));

		// Because the failed download left isDownLoading false, About offers the update again.
		About a = Robolectric.buildActivity(About.class).setup().get();
		a.findViewById(R.id.check_update).performClick();
		until(() -> offer() != null);
	}
}
