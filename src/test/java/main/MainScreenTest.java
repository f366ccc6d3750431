/*
 * Exercises MainActivity with a plan already saved. setUp resets ApiStub, marks the guide as seen
 * and today's ad and update check as done, and stores PLAN, so each test lands on the main page
 * without detours. Most tests go through open, which builds the screen and waits until the home
 * page holds one tagged card per recommendation page. cardPages joins the card tags into a string
 * such as "012". Started screens are read one intent per call through the activity's shadow,
 * background work is awaited with AppThreads.until, and it is flushed after each test. Preferences
 * and Value.whichPage stay set across builds within a test, which launchRouting and dailyAd rely
 * on.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import bean.CityItem;
import bean.HotelItem;

import business.BizData;
import business.ShopPageWebView;

import com.google.gson.Gson;

import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import other.WedManager;

import selbeDex.MallList;

import xlk.marry.business.R;

/** Launch routing and the main screen with a saved plan, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The city is JSON nested as a string inside PLAN, so its quotes are escaped twice: once for
	 * Java and once for the outer JSON.
	 */
	static final String CITY = "{\\\"city_name\\\":\\\"北京\\\",\\\"city_code\\\":\\\"110000\\\"}";
	/**
	 * A plan with all three budgets set, which gives the main screen three recommendation pages;
	 * budgets are yuan strings.
	 */
	static final String PLAN = "{\"KEY_WED_CITY\":\"" + CITY + "\",\"city_code\":\"110000\",\"city_detail_code\":\"110000\","
			+ "\"table_num\":\"10\",\"hotel_type\":\"0\",\"wed_feast\":\"100000\",\"wed_dress\":\"20000\",\"wed_celebration\":\"30000\"}";
	private Application app;
	private String today;

	@Before
	public void setUp() {
		ApiStub.start();
		ApiStub.reset();
		app = RuntimeEnvironment.getApplication();
		// today uses the same yyyy-MM-dd form the preferences hold, so the stored ad and update
		// dates compare equal to it.
		today = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
		// The guide was seen, the ad and the update check already ran today.
		PreferencesData.setShowGuide(app, true);
		PreferencesData.setShowAd(app, today);
		PreferencesData.setUpdateTime(app, today);
		BizData.setUserSelectedInfo(app, PLAN);
	}

	/**
	 * A short name for AppThreads.until, so tests read as waits on a condition.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		AppThreads.until(done);
	}

	private static LinearLayout cards(View parent) {
		return (LinearLayout) parent.findViewById(R.id.rec_linear);
	}

	/**
	 * Joins the cards' tags in order; each tag is the page a card came from, so "012" means one
	 * card per page in page order.
	 */
	private static String cardPages(LinearLayout cards) {
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < cards.getChildCount(); i++) {
			pages.append(cards.getChildAt(i).getTag());
		}
		return pages.toString();
	}

	/** Starts the main screen and waits until the home page holds one card per recommendation page. */
	private MainActivity open(Intent intent, final int pages) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final LinearLayout home = cards(main.findViewById(R.id.fragment_view));
		// A tag on the first card shows it has been filled and not just added, so the child count
		// alone is not enough.
		await(() -> home.getChildCount() == pages && home.getChildAt(0).getTag() != null);
		return main;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean marked(Activity a, int textId) {
		// A tab counts as marked when its text colour equals text_red.
		return ((TextView) a.findViewById(textId)).getCurrentTextColor() == a.getResources().getColor(R.color.text_red);
	}

	private static Intent next(Activity a) {
		// Each call takes and removes one started intent, so a null result means nothing else was
		// started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String nextClass(Activity a) {
		Intent intent = next(a);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	/** Fresh install -> guide; guide seen but no saved plan -> the wizard. */
	@Test
	public void launchRouting() {
		// With the guide flag cleared and an empty plan saved, MainActivity finishes at once, and
		// the guide comes first even though no plan exists.
		PreferencesData.setShowGuide(app, false);
		BizData.setUserSelectedInfo(app, "");
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(GuidePage.class.getName(), nextClass(first));

		// With the guide seen but still no plan, the hand-off goes to the wizard instead.
		PreferencesData.setShowGuide(app, true);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertEquals(WedCareItemActivity.class.getName(), nextClass(second));
	}

	/** The four tabs, the marked tab, back twice to leave. */
	@Test
	public void bottomTabsAndBack() throws Exception {
		// PLAN's three budgets give three pages; on the home tab the first tab is marked and the
		// title bar is hidden.
		MainActivity main = open(null, 3);
		View title = main.findViewById(R.id.main_title);
		assertTrue(marked(main, R.id.tab_icon_1_text));
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_view).getVisibility());

		main.findViewById(R.id.tab_icon_2).performClick();
		assertTrue(marked(main, R.id.tab_icon_2_text));
		assertFalse(marked(main, R.id.tab_icon_1_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_title_linear).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_view).getVisibility());
		assertEquals("懒人结婚", text(title, R.id.title_text));

		main.findViewById(R.id.tab_icon_3).performClick();
		assertTrue(marked(main, R.id.tab_icon_3_text));
		assertEquals(View.VISIBLE, main.view_pager_cheap.getVisibility());
		assertEquals("优惠", text(title, R.id.title_text));
		assertTrue(main.mainHelper.cheapView != null);

		// The fourth tab adds a fragment; idling the looper commits it before its rows are read.
		main.findViewById(R.id.tab_icon_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(marked(main, R.id.tab_icon_4_text));
		assertEquals("我的", text(title, R.id.title_text));
		View fragments = main.findViewById(R.id.fragment_view);
		assertEquals(View.VISIBLE, fragments.getVisibility());
		assertEquals("我的收藏", text(fragments.findViewById(R.id.view_0), R.id.textView));
		assertEquals(View.GONE, main.view_pager_rec.getVisibility());

		// The wait overlay shown twice is shown once, and goes after its 800 ms.
		final android.view.ViewGroup root = (android.view.ViewGroup) main.findViewById(R.id.base_root);
		// The child count taken before the calls shows that exactly one overlay is added and then
		// removed.
		final int views = root.getChildCount();
		main.mainHelper.showWaitView(true);
		main.mainHelper.showWaitView(true);
		assertEquals(views + 1, root.getChildCount());
		await(() -> root.getChildCount() == views);

		// The first back press only shows a warning toast; the second one finishes the screen.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The home page, its cards, search, kinds, offer shortcut and phone. */
	@Test
	public void home() throws Exception {
		MainActivity main = open(null, 3);
		View home = main.findViewById(R.id.fragment_view);
		LinearLayout cards = cards(home);
		assertEquals("012", cardPages(cards));
		// Once all cards are in, the recommendation pager is back on its first page.
		assertEquals(0, main.view_pager_rec.getCurrentItem());
		// Kept before the clicks, so it can be checked later that the photo page's first item has
		// a name.
		HotelItem shown = main.recView.fragment_1.mAdapter.getList().get(0);
		assertTrue(text(cards.getChildAt(1), R.id.title).length() > 0);

		// The first card opens the shop page with its item as Gson JSON under "HotelItem", whose
		// sname must match the card's title.
		cards.getChildAt(0).performClick();
		Intent shop = next(main);
		assertEquals(ShopPageWebView.class.getName(), shop.getComponent().getClassName());
		HotelItem opened = new Gson().fromJson(shop.getStringExtra("HotelItem"), HotelItem.class);
		assertEquals(text(cards.getChildAt(0), R.id.title), opened.sname);
		assertTrue(shown.sname.length() > 0);

		// Switching the recommendations reloads the cards but keeps one per page in the same
		// order.
		home.findViewById(R.id.switch_rec).performClick();
		assertEquals("012", cardPages(cards));

		assertEquals("北京", text(home, R.id.select_city));
		// The picker is handed the current city as KEY_LOCATION_CITY.
		home.findViewById(R.id.select_city).performClick();
		Intent city = next(main);
		assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals("北京", ((CityItem) city.getSerializableExtra("KEY_LOCATION_CITY")).city_name);

		EditText search = (EditText) home.findViewById(R.id.search);
		// A search with empty text only shows a toast and starts nothing.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));
		// The keyword arrives trimmed of its spaces with item_type 3, and the search box is
		// emptied afterwards.
		search.setText(" 婚纱 ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = next(main);
		assertEquals(MallList.class.getName(), found.getComponent().getClassName());
		assertEquals(3, found.getIntExtra("item_type", -1));
		assertEquals("婚纱", found.getStringExtra("keyword"));
		assertEquals("", search.getText().toString());

		// The three kind buttons start a screen with item_type 0, 1 and 2, in that order.
		int[] kinds = { R.id.wed_ground, R.id.wed_photo, R.id.wed_service };
		for (int kind = 0; kind < kinds.length; kind++) {
			home.findViewById(kinds[kind]).performClick();
			assertEquals(kind, next(main).getIntExtra("item_type", -1));
		}

		// The number is shown with spaces, and the dialled tel: URI drops them.
		assertEquals("400 000 0000", text(home, R.id.telephone));
		home.findViewById(R.id.call_phone).performClick();
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// The offer shortcut switches to the third tab in place instead of starting a screen.
		home.findViewById(R.id.new_cheap).performClick();
		assertTrue(marked(main, R.id.tab_icon_3_text));
		assertEquals(View.VISIBLE, main.view_pager_cheap.getVisibility());
	}

	/** A city broadcast by the picker changes the home page and reloads the cards; the picker gets it next time. */
	@Test
	public void cityChange() throws Exception {
		MainActivity main = open(null, 3);
		final View home = main.findViewById(R.id.fragment_view);
		CityItem shanghai = new CityItem();
		shanghai.city_name = "上海";
		shanghai.city_code = "310000";
		// The picker's choice arrives as a broadcast, not as a result; idling the looper lets the
		// receiver run before the label is read.
		Intent changed = new Intent(Value.ACTION_CHANGE_CITY);
		changed.putExtra("KEY_SELECTED_CITY", shanghai);
		main.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海", text(home, R.id.select_city));
		// The cards reload for the new city in the background.
		await(() -> cards(home).getChildCount() == 3);
		assertEquals("012", cardPages(cards(home)));

		// The picker now receives Shanghai, so the main screen keeps the city that came with the
		// broadcast.
		home.findViewById(R.id.select_city).performClick();
		assertEquals("上海", ((CityItem) next(main).getSerializableExtra("KEY_LOCATION_CITY")).city_name);
	}

	/** One page per kind with rows from the stand-in; tabs, row, heart and order. */
	@Test
	public void recommendations() throws Exception {
		MainActivity main = open(null, 3);
		main.findViewById(R.id.tab_icon_2).performClick();
		View tabs = main.findViewById(R.id.rec_title_linear);
		// Three pages, and Value.whichPage lists their kinds as strings in tab order.
		assertEquals(3, main.view_pager_rec.getAdapter().getCount());
		assertEquals("婚宴酒店", text(tabs, R.id.tab_0));
		assertEquals("婚纱摄影", text(tabs, R.id.tab_1));
		assertEquals(Arrays.asList("0", "1", "2"), Value.whichPage);

		// Tapping a tab moves the pager to its page and turns that tab red.
		tabs.findViewById(R.id.tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.view_pager_rec.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.text_red), ((TextView) tabs.findViewById(R.id.tab_1)).getCurrentTextColor());

		ListView hotels = (ListView) main.recView.fragment_0.getView().findViewById(R.id.my_list_view);
		assertTrue(hotels.getAdapter().getCount() > 0);
		// Rows are built straight from the adapter with a null convertView, so a fresh row is
		// inspected.
		View hotelRow = hotels.getAdapter().getView(0, null, hotels);
		assertEquals(View.VISIBLE, hotelRow.findViewById(R.id.linear_1).getVisibility());
		assertTrue(text(hotelRow, R.id.table_money).endsWith("/桌"));

		ListView photos = (ListView) main.recView.fragment_1.getView().findViewById(R.id.my_list_view);
		View row = photos.getAdapter().getView(0, null, photos);
		HotelItem item = main.recView.fragment_1.mAdapter.getItem(0);
		assertEquals(item.sname, text(row, R.id.title));
		assertTrue(text(row, R.id.price).startsWith("现价：¥"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.star_progress).getVisibility());
		// The shop page is told which recommendation page the item came from, here 1 for the photo
		// page.
		row.findViewById(R.id.item_view).performClick();
		Intent shop = next(main);
		assertEquals(ShopPageWebView.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("currentPage", -1));

		// With no uid set yet, the heart takes effect at once: a newly built row for the same item
		// already shows it as saved.
		row.findViewById(R.id.favorite_linear).performClick();
		assertEquals("已收藏", text(photos.getAdapter().getView(0, null, photos), R.id.is_favorite));

		// Ordering dials the item's own phoneNumber.
		row.findViewById(R.id.order).performClick();
		assertEquals("tel:" + item.phoneNumber, next(main).getDataString());

		// A registered user's heart goes to the server.
		ApiStub.post("verify_phone", "{\"phone_number\":\"13800000021\"}");
		// verify_phone is posted first so that ApiStub has a code on record for sentCode, and the
		// uid is then taken from the registration's JSON answer.
		String uid = SystemUtils.ParseJson(ApiStub.post("register_and_assign_budget", "{\"register_phone\":\"13800000021\",\"gender\":\"F\","
				+ "\"is_commit\":\"1\",\"check_code\":\"" + ApiStub.sentCode("13800000021") + "\"}"), "uid");
		PreferencesData.setUid(app, uid);
		final HotelItem hotel = main.recView.fragment_0.mAdapter.getItem(0);
		hotelRow.findViewById(R.id.favorite_linear).performClick();
		// With a uid the heart goes through the server, so isFavorite changes only once that call
		// returns; the favourite list is then read back from ApiStub.
		await(() -> hotel.isFavorite == 1);
		assertTrue(ApiStub.post("get_favorite_shop_list", "{\"uid\":\"" + uid + "\"}").contains("\"sid\":\"" + hotel.sid + "\""));
	}

	/** The recommendation pages follow the plan's kinds; no match offers to re-select the plan. */
	@Test
	public void pagesFollowPlanAndNoMatch() throws Exception {
		// Only wed_dress is set, so only page 1 exists, and a budget of 1 yuan leaves no shop
		// within reach.
		BizData.setUserSelectedInfo(app, "{\"KEY_WED_CITY\":\"" + CITY + "\",\"city_code\":\"110000\",\"wed_dress\":\"1\"}");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, main.view_pager_rec.getAdapter().getCount());
		assertEquals(Arrays.asList("1"), Value.whichPage);
		View tabs = main.findViewById(R.id.rec_title_linear);
		// With a single page the whole tab bar is hidden, although tab_1's own view stays visible
		// inside it.
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.tab_0).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_1).getVisibility());

		final View page = main.recView.fragment_1.getView();
		// The empty view appears once the page's load ends with no rows.
		await(() -> page.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
		assertEquals("暂时没有符合您预算的商家", text(page, R.id.empty_text));
		assertEquals("重选方案", text(page, R.id.button));
		// The re-select button asks for confirmation in a dialog instead of leaving at once.
		page.findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要重新选择婚礼方案吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}

	/** The title button asks, cancel keeps the plan, confirm opens the wizard. */
	@Test
	public void reSelectPlan() throws Exception {
		MainActivity main = open(null, 3);
		main.findViewById(R.id.tab_icon_2).performClick();
		// On this tab the left title button inside back_linear is the re-select button.
		TextView left = (TextView) main.findViewById(R.id.back_linear).findViewById(R.id.button);
		assertEquals("重选方案", left.getText().toString());
		left.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and starts nothing.
		dialog.findViewById(R.id.button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(next(main));

		left.performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Confirm closes the dialog and starts the wizard's first step.
		dialog.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(WedCareItemActivity.class.getName(), nextClass(main));

		((LinearLayout) main.findViewById(R.id.menu_linear)).getChildAt(0).performClick();
		// The tap above on the first entry of menu_linear opens WedManager.
		assertEquals(WedManager.class.getName(), nextClass(main));
	}

	/** The ad at most once a day, two seconds after start; its image turns it off, close closes it. */
	@Test
	public void dailyAd() throws Exception {
		// A past date means the ad has not been shown today.
		PreferencesData.setShowAd(app, "2000-01-01");
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No ad at 1900 ms but one by 2100 ms, so the delay lies between those marks, and today's
		// date is stored once it shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(next(first));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent ad = next(first);
		assertEquals(ShowAdPage.class.getName(), ad.getComponent().getClassName());
		assertEquals(today, PreferencesData.getShowAd(app));

		// A second launch on the same day finds today's date and shows no ad, even after three
		// seconds.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(next(again));

		ShowAdPage page = Robolectric.buildActivity(ShowAdPage.class, ad).setup().get();
		// Back is ignored on the ad; only its close button finishes it, and the stored date stays
		// today.
		page.onBackPressed();
		assertFalse(page.isFinishing());
		page.findViewById(R.id.ad_close).performClick();
		assertTrue(page.isFinishing());
		assertEquals(today, PreferencesData.getShowAd(app));

		page = Robolectric.buildActivity(ShowAdPage.class, ad).setup().get();
		// Tapping the image opens its link with ACTION_VIEW, finishes, and stores "never", after
		// which a later launch shows no ad.
		page.findViewById(R.id.ad_image).performClick();
		Intent promo = next(page);
		assertEquals(Intent.ACTION_VIEW, promo.getAction());
		assertEquals("http://promo.example", promo.getDataString());
		assertTrue(page.isFinishing());
		assertEquals("never", PreferencesData.getShowAd(app));

		MainActivity never = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(next(never));
	}

	/** The notice over the main screen after the wizard: cards, count, shake, buttons. */
	@Test
	public void noticeAfterWizard() throws Exception {
		// Registers an accelerometer on the shadow sensor manager so the shake listener has a
		// sensor to attach to.
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// An empty update time makes the update check due, so its dialog can be looked for after
		// the notice closes.
		PreferencesData.setUpdateTime(app, "");
		// isShowLastGuidePage makes the main page open with the notice over it and the second tab
		// marked.
		Intent intent = new Intent(app, MainActivity.class).putExtra("isShowLastGuidePage", true);
		final MainActivity main = open(intent, 3);
		final View notice = main.mainHelper.wedNoticeFragment.getView();
		await(() -> cards(notice).getChildCount() == 3);
		assertEquals("012", cardPages(cards(notice)));
		assertTrue(marked(main, R.id.tab_icon_2_text));
		// The count in the notice is the sum of the rows on all three pages.
		int count = main.recView.fragment_0.mAdapter.getCount() + main.recView.fragment_1.mAdapter.getCount()
				+ main.recView.fragment_2.mAdapter.getCount();
		assertEquals("共有" + count + "个婚礼产品信息供您选择", text(notice, R.id.btn_1));
		// The update check waits for the notice to close.
		assertNull(ShadowDialog.getLatestDialog());

		// A reading with x at 3 leaves the vibrator unused, while x at 25 vibrates for 300 ms and
		// the cards stay in page order.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 3f, 9.8f, 2f }).build());
		assertEquals(0, shadowOf(main.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 25f, 9.8f, 2f }).build());
		assertEquals(300, shadowOf(main.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertEquals("012", cardPages(cards(notice)));

		// btn_2 leads to WedManager without closing the notice.
		notice.findViewById(R.id.btn_2).performClick();
		assertEquals(WedManager.class.getName(), nextClass(main));

		// After closing, the notice and shake listener are released, the pager is back on page 0,
		// back_linear holds a single child, and the update dialog then appears.
		notice.findViewById(R.id.btn_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(main.mainHelper.wedNoticeFragment);
		assertNull(main.shakePhone);
		assertEquals(0, main.view_pager_rec.getCurrentItem());
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.back_linear)).getChildCount());
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
