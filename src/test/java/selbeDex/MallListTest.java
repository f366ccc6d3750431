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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

/** Issue 12, job 1: a kind's shop list against the API stand-in, paged 100 at a time, a row opening the shop page. */
@RunWith(RobolectricTestRunner.class)
public class MallListTest {

	/** Pull-up at the list's end: the footer, scrolled into view, tapped. */
	private static void loadNextPage(MallList list) throws Exception {
		ListView view = listView(list);
		view.setSelection(view.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		view.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pull-down at the list's top, past the header's height. */
	private static void pullDown(MallList list) {
		ListView view = listView(list);
		view.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 100, 200, 300, 400 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		System.out.println("DBG first=" + view.getFirstVisiblePosition() + " h=" + view.getChildAt(0).getHeight()+" hint="+text(view, R.id.xlistview_header_hint_textview) + " t=" + System.currentTimeMillis());
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[3], 0));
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
		System.out.println("DBG start " + System.currentTimeMillis());
		final MallList list = open(1, null);
		System.out.println("DBG open " + System.currentTimeMillis());
		assertEquals(100, adapter(list).getCount());

		loadNextPage(list);
		assertEquals("正在加载第2页数据…", text(listView(list), R.id.xlistview_footer_hint_textview));
		// the frame after the tap lays the list out while the page is on its way
		awaitPageHandedOver(list);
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
