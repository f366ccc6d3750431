/*
 * Drives the PhoneList screen against a content provider that serves fixed contact rows under the
 * contacts authority. open() fills the rows, registers the provider, starts the screen with a
 * select_type, and idles the main looper until the loading view is hidden. The tests cover type 0,
 * which returns the tapped contact, and type 1, which toggles rows and returns those checked. They
 * also cover a load whose answer is posted while the looper is paused, and an empty contact list.
 * Background work is drained after each test.
 */
package commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.AppThreads;

import bean.PhoneItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneListTest {

	/** The device's contacts: each row a name and a number as the user typed it. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so it is the same for every provider instance that Robolectric creates; each
		 * row's two values fill the query's projection columns in order.
		 */
		static String[][] rows = {};
		/** When set, the query waits for the test to release it. */
		static Semaphore gate;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Blocks the thread that runs the query until the test releases a permit, so the load
			// cannot finish early.
			if (gate != null) {
				gate.acquireUninterruptibly();
			}
			// Selection and sort are ignored, so any order the list shows comes from PhoneList
			// itself.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		// The rest of a provider, unused here.
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private PhoneList open(int selectType, String[][] contacts) throws InterruptedException {
		Contacts.rows = contacts;
		// Registers the provider under ContactsContract.AUTHORITY, so the screen's resolver
		// queries reach Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		PhoneList list = Robolectric.buildActivity(PhoneList.class,
				new Intent().putExtra("select_type", selectType)).setup().get();
		// At most 500 rounds of 10 ms (5 s), until the loading view is hidden, which means the
		// loaded rows have been handed to the list.
		for (int i = 0; i < 500 && list.findViewById(R.id.load_linear).isShown(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private static void tapRow(PhoneList list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.wed_listView);
		// A null convertView builds a fresh row, whose R.id.item child gets the click listener
		// that the adapter binds.
		listView.getAdapter().getView(position, null, listView).findViewById(R.id.item).performClick();
	}

	/**
	 * Three number formats, with a country code, dashes or spaces, or digits only; e.g. "+86
	 * 138-0013-8000" is expected back as "13800138000".
	 */
	private static final String[][] CONTACTS = { { "王五", "+86 138-0013-8000" }, { "李四", "010-6000 1234" }, { "张三", "13900000000" } };

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void singleChoiceReturnsTheTappedContactWithItsNumberNormalised() throws Exception {
		PhoneList list = open(0, CONTACTS);
		ListView listView = (ListView) list.findViewById(R.id.wed_listView);
		assertEquals(3, listView.getCount());
		// False while there are contacts; the empty case below expects true.
		assertFalse(list.isShowing());
		// Chinese collation: 李 (li) before 王 (wang) before 张 (zhang).
		assertEquals("李四", ((PhoneItem) listView.getAdapter().getItem(0)).getName());

		// Position 1 after sorting is the second name, whose +86 number comes back with the prefix
		// and separators removed.
		tapRow(list, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		PhoneItem item = new Gson().fromJson(shadowOf(list).getResultIntent().getStringExtra("phone_item"), PhoneItem.class);
		assertEquals("王五", item.getName());
		assertEquals("13800138000", item.getPhoneNum());
		assertTrue(list.isFinishing());
	}

	@Test
	public void multipleChoiceCountsInTheTitleAndReturnsTheCheckedOnes() throws Exception {
		PhoneList list = open(1, CONTACTS);
		ViewGroup menu = (ViewGroup) list.findViewById(R.id.menu_linear);
		// The menu's first child is the finish action; with nothing checked it shows a prompt
		// toast and the screen stays open.
		menu.getChildAt(0).performClick();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		// Taps positions 2, 0, 1 and 1 again: the second tap on 1 unchecks it, leaving two rows
		// checked.
		tapRow(list, 2);
		tapRow(list, 0);
		tapRow(list, 1);
		tapRow(list, 1);
		assertEquals("选择联系人(2)", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		menu.getChildAt(0).performClick();

		List<PhoneItem> picked = new Gson().fromJson(shadowOf(list).getResultIntent().getStringExtra("phone_list"),
				new TypeToken<List<PhoneItem>>() {
				}.getType());
		assertEquals(2, picked.size());
		// The assertions expect the rows in tap order, position 2 before position 0, rather than
		// in list order.
		assertEquals("张三", picked.get(0).getName());
		assertEquals("01060001234", picked.get(1).getPhoneNum());
	}

	@Test
	public void theAdapterKeepsTheListsCountUntilTheListIsTold() throws Exception {
		// Zero permits, so the query blocks until the finally block releases one.
		Semaphore gate = Contacts.gate = new Semaphore(0);
		PhoneList list;
		try {
			Contacts.rows = CONTACTS;
			Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
			list = Robolectric.buildActivity(PhoneList.class, new Intent().putExtra("select_type", 0)).setup().get();
			// Runs the main-looper work from setup while the query is still blocked.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The gate is cleared before the release so later queries do not block; finally makes
			// sure the waiting query is freed even if setup throws.
			Contacts.gate = null;
			gate.release();
		}
		// The load thread's answer waits on the paused main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		ListView listView = (ListView) list.findViewById(R.id.wed_listView);
		// While the loaded answer sits unrun on the looper, the adapter must still report the
		// count the ListView was last told.
		assertEquals(listView.getCount(), listView.getAdapter().getCount());
	}

	@Test
	public void noContactsShowsTheEmptyView() throws Exception {
		PhoneList list = open(0, new String[0][]);
		assertTrue(list.isShowing());
		assertEquals("没有联系人~~", ((TextView) list.findViewById(R.id.empty_text)).getText().toString());
	}
}
