package selbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selbeDex.MallTestSupport.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.AppThreads;

import bean.MallItem;

import business.BizData;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

/** A kind's shop list against the API stand-in, paged 100 at a time, a row opening the shop page. */
@RunWith(RobolectricTestRunner.class)
public class MallListTest {

	/** Lets the main looper run a few frames (layout passes). */
	private static void frames() {
		// 100 ms of main-looper time lets pending layout passes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pull-up at the list's end: the last row scrolled into view, the footer tapped. */
	private static void loadNextPage(MallList list) {
		ListView view = listView(list);
		// Selecting near the end makes the list lay out the footer, so findViewById can reach it.
		view.setSelection(view.getCount() - 2);
		frames();
		// A tap on the footer starts the next page, the same as a pull-up.
		view.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pull-down at the list's top, past the header's height. */
	private static void pullDown(MallList list) {
		ListView view = listView(list);
		view.setSelection(0);
		frames();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=100 and moves in steps of 50 to 400, a 300 px pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static boolean empty(MallList list) {
		// Empty means the screen is up and its empty view is visible.
		return list.isShowing() && list.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE;
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	/** The photo list: 103 shops in 北京, page 2 by pull-up (scrolled while it loads), pull-down back, a row opens its page. */
	@Test
	public void photoListPagesAndRowOpensShopPage() throws Exception {
		saveRecord("110000", null);
		final MallList list = open(1, null);
		assertEquals(100, adapter(list).getCount());

		loadNextPage(list);
		assertEquals("正在加载第2页数据…", text(listView(list), R.id.xlistview_footer_hint_textview));
		// the user scrolls back up while the page is on its way: the rows shown must stay there
		Handler handler = (Handler) field(list, "mHandler");
		// Waits up to 500 × 20 ms = 10 s for message 100 to be queued, so the scroll happens
		// before the handler runs it.
		for (int i = 0; i < 500 && !handler.hasMessages(100); i++) {
			Thread.sleep(20);
		}
		listView(list).scrollListBy(-300);
		settle(list);
		// 103 shops at 100 per page: page 2 holds 3, and the adapter then holds those 3.
		assertEquals(3, adapter(list).getCount());

		loadNextPage(list);
		// Past the last page no load starts; only the toast appears and load-more is off.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertFalse(((view.XListView) listView(list)).isLoadMore());

		pullDown(list);
		// Pull-down loads page 1 again.
		assertEquals("正在加载第1页数据…", text(listView(list), R.id.xlistview_header_hint_textview));
		settle(list);
		assertEquals(100, adapter(list).getCount());

		View row = adapter(list).getView(0, null, listView(list));
		String name = text(row, R.id.title);
		row.performClick();
		Intent shop = shadowOf(list).getNextStartedActivity();
		assertEquals(MallDetailWebView.class.getName(), shop.getComponent().getClassName());
		assertEquals(name, shop.getStringExtra("title"));
		MallItem first = adapter(list).getItem(0);
		// The row passes the shop's sid in the url and its phone_num on to the shop page.
		assertTrue(shop.getStringExtra("url").endsWith("/page/shop/" + first.sid));
		assertEquals(first.phone_num, shop.getStringExtra("phone_num"));
	}

	/** The last page: 丰台 has exactly 100, so page 2 comes back empty; the 100 stay and the pull-up says it is the last. */
	@Test
	public void emptyPageAfterFullOneKeepsTheListAsLastPage() throws Exception {
		// District 110106 has exactly 100 shops, a full first page.
		saveRecord("110000", "110106");
		MallList list = open(1, null);
		ArrayList<String> before = names(list);
		assertEquals(100, before.size());

		loadNextPage(list);
		settle(list);
		// An empty page 2 must not show the empty view or drop the 100 rows.
		assertFalse(empty(list));
		assertEquals(before, names(list));
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		// The toast is cleared so that the next assertion proves it was shown again. isGetDataing
		// shows no load was left running.
		ShadowToast.reset();
		loadNextPage(list);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) field(list, "isGetDataing"));
	}

	/** No result: 南京 has no shops, the screen says so. */
	@Test
	public void noShopShowsNoResult() throws Exception {
		saveRecord("320100", null);
		MallList list = open(0, null);
		assertTrue(empty(list));
		assertEquals("没有找到相关的商家~~", text(list.getWindow().getDecorView(), R.id.empty_text));
	}

	private static void tap(MallList list, int tab) {
		list.findViewById(tab).performClick();
	}

	private static ImageView arrow(MallList list, int tab) {
		return (ImageView) list.findViewById(tab).findViewById(R.id.filter_icon);
	}

	/** Sort tabs: each toggles down/up with its arrow, another tab takes the arrow, default restores the server order. */
	@Test
	public void sortTabsToggleAndDefaultRestoresOrder() throws Exception {
		saveRecord("110000", null);
		// A saved location gives the distance sort its origin.
		BizData.setBdLocalItem(RuntimeEnvironment.getApplication(), "{\"Latitude\":\"39.90\",\"Longitude\":\"116.40\"}");
		MallList list = open(1, null);
		ArrayList<String> server = names(list);

		tap(list, R.id.filter_2);
		assertEquals(View.VISIBLE, arrow(list, R.id.filter_2).getVisibility());
		assertEquals(R.drawable.filter_desc, shadowOf(arrow(list, R.id.filter_2).getDrawable()).getCreatedFromResId());
		// Checks each neighbouring pair across all 100 rows: hits fall on the first tap.
		for (int i = 1; i < 100; i++) {
			assertTrue(adapter(list).getItem(i - 1).hit >= adapter(list).getItem(i).hit);
		}
		tap(list, R.id.filter_2);
		assertEquals(R.drawable.filter_asc, shadowOf(arrow(list, R.id.filter_2).getDrawable()).getCreatedFromResId());
		assertTrue(adapter(list).getItem(0).hit <= adapter(list).getItem(99).hit);

		tap(list, R.id.filter_3);
		assertEquals(View.GONE, arrow(list, R.id.filter_2).getVisibility());
		assertEquals(View.VISIBLE, arrow(list, R.id.filter_3).getVisibility());
		for (int i = 1; i < 100; i++) {
			assertTrue(adapter(list).getItem(i - 1).distance <= adapter(list).getItem(i).distance);
		}
		assertEquals(list.getResources().getColor(R.color.text_red),
				((TextView) list.findViewById(R.id.filter_3).findViewById(R.id.filter_text)).getCurrentTextColor());

		tap(list, R.id.filter_4);
		assertTrue(adapter(list).getItem(0).reservation_num >= adapter(list).getItem(99).reservation_num);

		// The default tab restores the order exactly as the server sent it.
		tap(list, R.id.filter_1);
		assertEquals(server, names(list));
		assertEquals(View.GONE, arrow(list, R.id.filter_4).getVisibility());
	}

	/** The search kind searches again from its box; a kind's box opens the search kind. */
	@Test
	public void searchBoxSearchesAgain() throws Exception {
		saveRecord("110000", null);
		MallList search = open(3, "酒店");
		assertTrue(names(search).contains("京华大酒店"));

		EditText box = (EditText) search.findViewById(R.id.search);
		box.setText("湖畔");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(search);
		// The new keyword is written back into the intent, where the list reads it for later
		// loads.
		assertEquals("湖畔", search.getIntent().getStringExtra("keyword"));
		assertTrue(names(search).contains("湖畔婚礼会所"));
		assertFalse(names(search).contains("京华大酒店"));

		MallList photo = open(1, null);
		box = (EditText) photo.findViewById(R.id.search);
		box.setText("婚纱");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Any kind other than search opens a new search-kind list instead of filtering in place.
		Intent next = shadowOf(photo).getNextStartedActivity();
		assertEquals(3, next.getIntExtra("item_type", -1));
		assertEquals("婚纱", next.getStringExtra("keyword"));
	}
}
