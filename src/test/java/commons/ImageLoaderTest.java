/*
 * Serves two one-colour PNGs from a loopback HTTP server and loads them into one ImageView through
 * ImageLoader, red first and blue second. The red reply is held on a latch until blue is shown, so
 * the older request finishes last. A second view then loads red, which shows that red has reached
 * the loader. The row must still show blue, and blue's bytes must be saved on disk under the MD5
 * of its url. tearDown drains AppThreads and then stops the server.
 */
package commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import base.AppThreads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import xlk.marry.business.R;

/**
 * A list row's ImageView reused for another url before the first load ends must end up showing
 * the image of its last url, from a loopback image server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	/**
	 * Created inside the test method, so it stays null if the test fails before that point;
	 * tearDown checks for that.
	 */
	private HttpServer server;

	@After
	public void tearDown() throws Exception {
		// Draining first lets AppThreads work left over from the test finish before the server
		// goes away; stop(0) then closes at once, without waiting for open exchanges.
		AppThreads.drain();
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Encodes an 8x8 bitmap filled with one colour as lossless PNG, so pixel (0,0) of the decoded
	 * image is exactly that colour when shownColor reads it back.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Each request for the path waits on the latch for up to 10 s and then replies 200 with the
	 * body; a latch of count 0 replies at once, and one never released only delays the reply.
	 */
	private void serve(String path, final byte[] body, final CountDownLatch hold) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	/**
	 * Any drawable that is not a BitmapDrawable, or none, gives 0 (transparent), which equals
	 * neither RED nor BLUE.
	 */
	private static int shownColor(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	/** Idles the main looper until the view shows the given colour (or 5 s pass). */
	private static void waitForColor(ImageView view, int color) throws InterruptedException {
		// 250 rounds of 20 ms give about 5 s; each idle runs the callbacks the loader posted to
		// the main looper. On timeout it returns quietly and the assertion that follows reports
		// the failure.
		for (int i = 0; i < 250 && shownColor(view) != color; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void reusedViewShowsItsLastUrl() throws Exception {
		// Port 0 makes the system pick a free port, which is read back for the base url; backlog 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// With a thread per exchange, the red handler blocked on its latch cannot stop the blue
		// request from being answered.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		CountDownLatch releaseRed = new CountDownLatch(1);
		serve("/red.png", png(Color.RED), releaseRed);
		serve("/blue.png", png(Color.BLUE), new CountDownLatch(0));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		// The view carries this tag while both loads run, and the test expects CENTER_CROP once
		// the image is shown.
		row.setTag(R.string.image_crop_inside, "image_crop_inside");
		loader.displayImage(base + "/red.png", row, R.drawable.loading_img);
		// Red is still held, so the view shows only the placeholder resource.
		assertEquals(R.drawable.loading_img, shadowOf(row.getDrawable()).getCreatedFromResId());

		// the row is reused for blue, which arrives first; red arrives later
		loader.displayImage(base + "/blue.png", row, R.drawable.loading_img);
		waitForColor(row, Color.BLUE);
		assertEquals(Color.BLUE, shownColor(row));
		assertEquals(ImageView.ScaleType.CENTER_CROP, row.getScaleType());

		// Lets the stale red reply reach the loader now that the row already shows blue.
		releaseRed.countDown();
		ImageView probe = new ImageView(RuntimeEnvironment.getApplication());
		// Placeholder 0 means the probe shows nothing until red is decoded, so seeing red proves
		// the red bytes arrived.
		loader.displayImage(base + "/red.png", probe, 0);
		waitForColor(probe, Color.RED);
		// Gives the row any late callback from the red load a chance to run before the row is
		// checked.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, shownColor(probe));
		assertEquals(Color.BLUE, shownColor(row));

		assertTrue(new File(Constants.BAIHE_PIC_FULL_PATH, SystemUtils.MD5(base + "/blue.png")).isFile());
	}
}
