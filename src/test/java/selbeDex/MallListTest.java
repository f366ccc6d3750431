package selbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selbeDex.MallTestSupport.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

/** Issue 12, job 1: a kind's shop list against the API stand-in, paged 100 at a time, a row opening the shop page. */
@RunWith(RobolectricTestRunner.class)
public class MallListTest {

	/** Lets the main looper run a few frames (layout passes). */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pull-up at the list's end: the footer, scrolled into view, tapped. */
	private static void loadNextPage(MallList list) throws Exception {
		ListView view = listView(list);
		view.setSelection(view.getCount() - 2);
		frames();
		System.out.println("DBG sel first=" + view.getFirstVisiblePosition());
		view.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pull-down at the list's top, past the header's height. */
	private static void pullDown(MallList list) {
		ListView view = listView(list);
		view.setSelection(0);
		frames();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The app's thread has handed its page to the main looper (which has not run it yet). */
	private static void awaitPageHandedOver(MallList list) throws Exception {
		Field field = MallList.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(list);
		for (int i = 0; i < 500 && !handler.hasMessages(100); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void photoListPagesAndRowOpensShopPage() throws Exception {
		saveRecord("101", null);
		final MallList list = open(1, null);
		assertEquals(100, adapter(list).getCount());

		loadNextPage(list);
		assertEquals("正在加载第2页数据…", text(listView(list), R.id.xlistview_footer_hint_textview));
		// the user scrolls back up while the page is on its way
		awaitPageHandedOver(list);
		for (int i = 0; i < listView(list).getChildCount(); i++) System.out.println("DBG child " + listView(list).getChildAt(i).getClass().getSimpleName() + " h=" + listView(list).getChildAt(i).getHeight());
		System.out.println("DBG before first=" + listView(list).getFirstVisiblePosition() + " children=" + listView(list).getChildCount() + " adapter=" + listView(list).getAdapter().getCount());
		listView(list).scrollListBy(-300);
		System.out.println("DBG after first=" + listView(list).getFirstVisiblePosition() + " children=" + listView(list).getChildCount());
		until(() -> adapter(list).getCount() == 3);

		loadNextPage(list);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		pullDown(list);
		assertEquals("正在加载第1页数据…", text(listView(list), R.id.xlistview_header_hint_textview));
		until(() -> adapter(list).getCount() == 100);

		View row = adapter(list).getView(0, null, listView(list));
		String name = text(row, R.id.title);
		row.performClick();
		Intent shop = shadowOf(list).getNextStartedActivity();
		assertEquals(MallDetailWebView.class.getName(), shop.getComponent().getClassName());
		assertEquals(name, shop.getStringExtra("title"));
		assertTrue(shop.getStringExtra("url").contains("/page/shop/"));
	}
}
