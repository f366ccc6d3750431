/*
 * Checks the hotel detail screen's image pager. Once the load ends and the progress is gone, the
 * pager has six pages and one dot each, and it turns by itself as main-looper time passes. The
 * pressed dot follows the page, and the direction reverses at the last page. Paging stops once the
 * screen is destroyed. With the stub not answering, the progress must still end.
 */
package selbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import apistub.ApiStub;

import base.AppThreads;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailActivityTest {

	@BeforeClass
	public static void server() {
		ApiStub.start();
	}

	private static int pressedDot(ViewGroup dots) {
		// Keeps the index of the last dot drawn from page_dot_press; -1 if no dot is.
		int pressed = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.page_dot_press) {
				pressed = i;
			}
		}
		return pressed;
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void imagesPageByThemselvesThereAndBackWithTheirDot() throws Exception {
		ActivityController<HotelDetailActivity> screen = Robolectric.buildActivity(HotelDetailActivity.class).setup();
		HotelDetailActivity page = screen.get();
		// Polls up to 500 rounds, sleeping 10 ms and running main-looper work each round, because
		// the answer arrives on another thread.
		for (int i = 0; i < 500 && page.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(page.isShowing());
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_hotel_images);
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.layout_points);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		assertEquals(0, pressedDot(dots));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, pressedDot(dots));
		// On to the last image (5), then back one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// One page per 3 s fits both checks: by 19 s six turns have run, pages 1 to 5 then back to
		// 4.
		assertEquals(4, pager.getCurrentItem());
		assertEquals(4, pressedDot(dots));

		// Left: the paging stops with the screen.
		screen.pause().stop().destroy();
		// Another 3 s would have moved the page had paging outlived the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(4, pager.getCurrentItem());
	}

	/** No answer from the server: the progress goes all the same. */
	@Test
	public void noAnswerEndsTheProgress() throws Exception {
		// Restored in finally so later tests get answers even if this one fails.
		ApiStub.setAnswering(false);
		try {
			HotelDetailActivity page = Robolectric.buildActivity(HotelDetailActivity.class).setup().get();
			AppThreads.until(() -> !page.isShowing());
		} finally {
			ApiStub.setAnswering(true);
		}
	}
}
