/*
 * Drives an XListView from promotion_xlist_layout with real touch events and clicks. It checks
 * that a pull-down calls onRefresh once and keeps the header open until stopRefresh, and that a
 * pull-up or a footer click calls onLoadMore once until stopLoadMore. Disabling either feature
 * stops its callback. The listener counts its calls in the fields and writes header or footer
 * text, so the test can see that the callback ran. headerHeight() settles the header's scroll-back
 * before each height check.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import xlk.marry.business.R;

/** Pull-down refresh and load-more of XListView, as the list screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	/**
	 * onRefresh calls so far; the tests compare it after each gesture to catch a second, unwanted
	 * call.
	 */
	private int refreshes;
	/**
	 * onLoadMore calls so far, checked the same way.
	 */
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.promotion_xlist_layout);
		list = (XListView) activity.findViewById(R.id.lv_promotion);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
				list.setHeaderText("page 1");
			}

			@Override
			public void onLoadMore() {
				loads++;
				// the screens enable load-more again before each request, this one included
				list.setPullLoadEnable(true);
				list.setFooterText("page 2");
			}
		});
		String[] rows = new String[3];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// Lets the header settle once, so each test starts with the list laid out and the header
		// closed.
		headerHeight();
	}

	/** The room the header takes in the list, once its scroll-back has run (as the next frames run it). */
	private int headerHeight() {
		// Idling for a second runs the posted animation steps, computeScroll applies the
		// scroller's last position, and a fixed 480 × 800 layout gives child 0, the header, its
		// current height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.computeScroll();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0).getHeight();
	}

	/**
	 * One DOWN, ten equal MOVE steps and one UP; drag(100, 500) moves 40 pixels a step, through y
	 * = 140, 180, … 500.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, toY, 0));
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void pullDownRefreshesOnceUntilStopped() {
		// The header takes no room before any pull.
		assertEquals(0, headerHeight());
		drag(100, 500);
		assertEquals(1, refreshes);
		assertTrue(list.isRefreshing());
		assertEquals("page 1", text(R.id.xlistview_header_hint_textview));
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		// while refreshing it stays open at its own height (60dp)
		assertEquals(Math.round(60 * list.getResources().getDisplayMetrics().density), headerHeight());

		// A second pull while still refreshing must not call onRefresh again.
		drag(100, 500);
		assertEquals(1, refreshes);

		list.stopRefresh();
		assertFalse(list.isRefreshing());
		assertEquals(list.getContext().getString(R.string.xlistview_header_hint_normal),
				text(R.id.xlistview_header_hint_textview));
		// After stopRefresh the header closes back to zero height.
		assertEquals(0, headerHeight());

		list.setPullRefreshEnable(false);
		// With pull-refresh disabled, the same drag no longer reaches the listener.
		drag(100, 500);
		assertEquals(1, refreshes);
	}

	@Test
	public void loadMoreByPullUpOrFooterUntilDisabled() {
		list.setPullLoadEnable(true);
		// Pulling up from 500 to 100 at the end of a three-row list asks for more.
		drag(500, 100);
		assertEquals(1, loads);
		assertTrue(list.isLoadMore());
		assertEquals("page 2", text(R.id.xlistview_footer_hint_textview));

		View footer = list.findViewById(R.id.xlistview_footer_content);
		// A footer click while loading is ignored, even though onLoadMore enabled load-more again.
		footer.performClick();
		assertEquals(1, loads);

		list.stopLoadMore();
		assertFalse(list.isLoadMore());
		assertEquals(list.getContext().getString(R.string.xlistview_footer_hint_normal),
				text(R.id.xlistview_footer_hint_textview));
		// Once loading has stopped, the footer click alone starts a load, so the count goes up to
		// 2.
		footer.performClick();
		assertEquals(2, loads);
		list.stopLoadMore();

		list.setPullLoadEnable(false);
		// Disabling load-more hides the footer, and neither a click nor a pull-up calls onLoadMore
		// after that.
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		drag(500, 100);
		assertEquals(2, loads);
	}
}
