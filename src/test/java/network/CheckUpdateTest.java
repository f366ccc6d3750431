/*
 * Drives CheckUpdate, DownLoad and BaseRequest under Robolectric against the API stub that
 * ApiStub.start brings up. Each update check posts one message to a main-looper handler. check()
 * collects that message by idling the looper until it arrives. The message code tells whether the
 * offer dialog (SHOW_DOWN_DIALOG) or the no-update answer (HAVE_NO_UPDATE) was chosen. The static
 * Value.isDownLoading flag is shared with the code under test, so setUp and tearDown both reset
 * it, and tearDown drains AppThreads so that no background work spills into the next test. The
 * remaining tests use loopback sockets and the process's descriptor table to check how downloads
 * and requests end.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import Interface.DownloadProgress;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.MultipartEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xlk.marry.business.R;

/** The update check's daily gate, its dialog (504) and its "nothing newer" (505); the download and requests. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
	private Application app;
	/**
	 * Codes of the messages the handler received, in arrival order; check() clears it before each
	 * run.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so messages only grow when the test idles that looper, as check()
	 * does.
	 */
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
		// The flag is static and outlives a test; a leftover true would turn every offer into
		// HAVE_NO_UPDATE.
		Value.isDownLoading = false;
	}

	@After
	public void tearDown() throws Exception {
		// Waits for the app's background threads, so a late answer cannot land in the next test's
		// handler.
		AppThreads.drain();
		Value.isDownLoading = false;
	}

	private int check(CheckUpdate check) throws Exception {
		messages.clear();
		check.setMsgHandler(handler);
		check.initUpdate();
		// Ten-second deadline in nanoseconds (10,000,000,000 ns); at 20 ms per round that allows
		// roughly 500 polls before failing.
		long end = System.nanoTime() + 10000000000L;
		while (messages.isEmpty()) {
			if (System.nanoTime() > end) {
				fail("no answer");
			}
			Thread.sleep(20);
			// Runs the queued main-looper messages, which is the moment handleMessage adds to
			// messages.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one answer per check: two would mean both outcomes were posted.
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	@Test
	public void newerVersionOfferedOnceADay() throws Exception {
		CheckUpdate check = new CheckUpdate(app);
		assertEquals(Value.SHOW_DOWN_DIALOG, check(check));
		// The check stores today's date in the yyyy-MM-dd form that the daily gate compares
		// against.
		assertEquals(SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd"), PreferencesData.getUpdateTime(app));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本，是否现在更新？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Accepting closes the dialog and starts MyIntentService with param "download" and the
		// package URL the stub offers.
		dialog.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), down.getComponent().getClassName());
		assertEquals("download", down.getStringExtra("param"));
		assertTrue(down.getStringExtra("url").endsWith("/download/xlk.marry.business-2.apk"));

		// Checked today: the next check waits for tomorrow unless asked for (About's button).
		assertEquals(Value.HAVE_NO_UPDATE, check(new CheckUpdate(app)));
		CheckUpdate asked = new CheckUpdate(app);
		// With the daily gate off, the date stored by the first check no longer blocks this one.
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

	@Test
	public void brokenDownloadStopsReporting() throws Exception {
		final List<Integer> reports = Collections.synchronizedList(new ArrayList<Integer>());
		DownloadProgress progress = new DownloadProgress() {
			@Override
			public void setProgress(Message msg) {
				reports.add(msg.what);
			}
		};
		DownLoad downLoad = new DownLoad(app);
		// The APK's folder must already exist before any download writes into it.
		assertTrue(new File(downLoad.getApkPath()).getParentFile().isDirectory());
		// A package sent without its length, then one whose connection the server resets halfway.
		for (final boolean reset : new boolean[] { false, true }) {
			// Port 0 picks a free loopback port; a backlog of 1 is enough for the single
			// connection each round makes.
			final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			new Thread() {
				@Override
				public void run() {
					try {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Reads the request's header lines up to the blank line that ends them,
						// and only then answers.
						while (in.readLine().length() > 0) {
						}
						OutputStream out = socket.getOutputStream();
						// Without reset the response has no Content-Length, so its end is known
						// only when the socket closes; with reset it promises 100000 bytes but
						// sends 1000.
						out.write(((reset ? "HTTP/1.0 200 OK\r\nContent-Length: 100000" : "HTTP/1.0 200 OK")
								+ "\r\n\r\n").getBytes("UTF-8"));
						out.write(new byte[1000]);
						out.flush();
						// In the reset round, waits until DownLoad has reported progress once, so
						// the reset arrives mid-transfer.
						while (reset && reports.isEmpty()) {
							Thread.sleep(10);
						}
						// Linger on with timeout 0 makes close send a connection reset instead of
						// a normal end of stream.
						socket.setSoLinger(true, 0);
						socket.close();
						server.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			try {
				downLoad.downFile("http://127.0.0.1:" + server.getLocalPort() + "/x.apk", progress);
				// Both rounds must end in IOException: a body without a length that stops early,
				// and a reset connection.
				fail();
			} catch (IOException expected) {
			}
		}
		// Reporting must have stopped after both failures: the count taken after a 200 ms settle
		// must be unchanged 2.1 seconds later.
		Thread.sleep(200);
		int reported = reports.size();
		Thread.sleep(2100);
		assertEquals(reported, reports.size());
	}

	@Test
	public void refusedRequestsGiveBackTheirConnections() throws Exception {
		// The pool holds 20 connections: one kept by each refused request would leave the 21st waiting.
		BaseRequest request = new BaseRequest(app);
		// A two-second wait for a pooled connection makes a kept connection fail the loop quickly
		// instead of hanging it.
		ConnManagerParams.setTimeout(request.getClient().getParams(), 2000);
		String missing = ApiStub.start() + "/missing";
		String pic = pic().getPath();
		// 21 rounds, one more than the pool's 20, each making all three kinds of request to a path
		// the stub does not serve.
		for (int i = 0; i < 21; i++) {
			try {
				request.postJsonString("get_city_list", "", missing);
				fail();
			} catch (HttpException expected) {
			}
			// The multipart upload reports the refusal by returning null rather than by throwing.
			assertNull(request.postUploadFile(new MultipartEntity(), missing));
			try {
				request.postReqWithFileBase64(new ArrayList<NameValuePair>(), pic, missing);
				fail();
			} catch (HttpException expected) {
			}
		}
	}

	@Test
	public void requestsGoOutWithoutAChannel() throws Exception {
		// Removes the channel entry from the app's metadata, so the request must go out without
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("UMENG_CHANNEL");
		assertNotNull(new BaseRequest(app).postJsonString("get_city_list", "", ApiStub.start()));
	}

	@Test
	public void uploadsCloseTheirFile() throws Exception {
		BaseRequest request = new BaseRequest(app);
		File pic = pic();
		assertNotNull(request.postReqWithFileBase64(new ArrayList<NameValuePair>(), pic.getPath(), ApiStub.start()));
		assertTrue(request.httpPostBase64(pic.getPath(), ApiStub.start()));
		// On Linux each open descriptor of the process is a link under /proc/self/fd; after both
		// uploads none may point at the picture.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor that closes while the folder is being listed cannot be read and is
			// skipped.
			try {
				assertFalse(Files.readSymbolicLink(fd.toPath()).equals(pic.toPath().toRealPath()));
			} catch (IOException closed) {
			}
		}
	}

	/**
	 * Writes a three-byte file into the cache folder; the upload tests only need a file that
	 * exists and can be opened.
	 */
	private File pic() throws IOException {
		File pic = new File(app.getCacheDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return pic;
	}
}
