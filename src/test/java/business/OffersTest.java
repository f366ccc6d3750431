/*
 * Exercises the offers tab of MainActivity against ApiStub. This covers the pager of brand,
 * business and latest pages, brand coupon selection with the kind picker, paged business coupons,
 * discount countdowns, the discount detail with its photos, and WebViewActivity. setUp starts and
 * resets the server and writes the guide, ad and update preferences, so every test starts
 * MainActivity from the same state. offers() then stores a city plan and taps a home shortcut.
 * Background work is awaited with await and drained after each test, and reloadsOnMainThread is
 * shared with ShopFavoritesTest.
 */
package business;

import static business.ShopFavoritesTest.await;
import static business.ShopFavoritesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import bean.CheapItem;
import bean.PromoBrand;

import commons.PreferencesData;
import commons.SystemUtils;
import commons.WebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

/** The offers tab, its three pages, the discount detail, its photos and the web page (against the API stand-in). */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
	/**
	 * Taken fresh in each setUp; preferences, the city plan and broadcasts all go through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		ApiStub.start();
		ApiStub.reset();
		app = RuntimeEnvironment.getApplication();
		// The ad and update preferences take a yyyy-MM-dd date string, so both are set to today's.
		String today = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
		PreferencesData.setShowGuide(app, true);
		PreferencesData.setShowAd(app, today);
		PreferencesData.setUpdateTime(app, today);
	}

	/** Starts the app with a plan for the city, taps a home shortcut to the offers tab and waits for its pages. */
	private MainActivity offers(String city, int shortcut) throws Exception {
		// The plan is JSON whose KEY_WED_CITY value is itself a JSON string, hence the doubled
		// escaping. The city code goes into city_code, city_detail_code and the nested city
		// object, and the tests show the page count and rows following it.
		BizData.setUserSelectedInfo(app, "{\"KEY_WED_CITY\":\"{\\\"city_name\\\":\\\"X\\\",\\\"city_code\\\":\\\"" + city
				+ "\\\"}\",\"city_code\":\"" + city + "\",\"city_detail_code\":\"" + city + "\",\"table_num\":\"10\","
				+ "\"hotel_type\":\"0\",\"wed_feast\":\"100000\",\"wed_dress\":\"20000\",\"wed_celebration\":\"30000\"}");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shortcut is looked up inside the home fragment's view, so the id must be one of its
		// shortcuts, such as new_cheap, business_cheap or brand_cheap.
		main.findViewById(R.id.fragment_view).findViewById(shortcut).performClick();
		// The pager's adapter only appears once the pages are known, so its presence marks the tab
		// as loaded.
		await(() -> main.view_pager_cheap.getAdapter() != null);
		return main;
	}

	/**
	 * Returns the fragment at pager position n through the adapter's getItem. The cast is
	 * unchecked, so a wrong type fails only where the caller uses it. Positions depend on the
	 * city: without a brand page the business page is 0, not 1.
	 */
	private static <T> T page(MainActivity main, int n) {
		@SuppressWarnings("unchecked")
		T frag = (T) ((FragmentPagerAdapter) main.view_pager_cheap.getAdapter()).getItem(n);
		return frag;
	}

	/**
	 * A tab counts as marked when its text colour equals R.color.text_red. Tab ids do not move
	 * with the pages: with two pages, tab_1 and tab_2 still stand for business and latest.
	 */
	private static boolean marked(Activity a, int tab) {
		View tabs = a.findViewById(R.id.cheap_title_linear);
		return ((TextView) tabs.findViewById(tab)).getCurrentTextColor() == a.getResources().getColor(R.color.text_red);
	}

	/**
	 * Builds a fresh row from the adapter with no convertView, so it reflects the adapter's
	 * current data rather than a recycled view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Each call pops one queued start, so later calls see only later starts.
	 */
	private Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The reload that the owner's receiver starts changes the shown rows on the main thread only: when its answer is posted, they are the old ones. */
	static void reloadsOnMainThread(Object owner, Intent reload, final ListView list, final int position) throws Exception {
		// Draining first means nothing queued by earlier steps can change the item while it is
		// compared.
		AppThreads.drain();
		final Object shown = list.getAdapter().getItem(position);
		Application app = RuntimeEnvironment.getApplication();
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(reload)) {
			// Receivers are matched by class name, so only inner classes of the owner's class
			// (Owner$...) are invoked directly. Other receivers registered for the same action are
			// skipped.
			if (receiver.getClass().getName().startsWith(owner.getClass().getName() + "$")) {
				receiver.onReceive(app, reload);
			}
		}
		// The item must still be the very same object after awaitOthers; only AppThreads.until
		// then lets a different one appear.
		AppThreads.awaitOthers();
		assertSame(shown, list.getAdapter().getItem(position));
		AppThreads.until(() -> list.getAdapter().getItem(position) != shown);
	}

	@After
	public void drain() throws Exception {
		// Lets work started by one test end before the next test's setUp resets the server.
		AppThreads.drain();
	}

	/** Beijing has brand stores, so three pages; the "latest" shortcut opens the third. */
	@Test
	public void offersTabWithBrandPageOpensAskedPage() throws Exception {
		// new_cheap asks for the latest page, which is index 2 when the brand page is present.
		MainActivity main = offers("110000", R.id.new_cheap);
		assertEquals(3, main.view_pager_cheap.getAdapter().getCount());
		assertEquals(2, main.view_pager_cheap.getCurrentItem());
		View tabs = main.findViewById(R.id.cheap_title_linear);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_0).getVisibility());
		assertEquals("最新折扣", ((TextView) tabs.findViewById(R.id.tab_2)).getText().toString());
		assertTrue(marked(main, R.id.tab_2));
		tabs.findViewById(R.id.tab_0).performClick();
		assertEquals(0, main.view_pager_cheap.getCurrentItem());
		assertTrue(marked(main, R.id.tab_0));
	}

	/** No brand page: the tab goes, the pages shift down by one and the tabs still follow them. */
	@Test
	public void noBrandPageLeavesTwoPages() throws Exception {
		// business_cheap opens the business page at index 0. The latest page then sits at index 1,
		// so clicking tab_2 selects item 1.
		MainActivity main = offers("510100", R.id.business_cheap);
		assertEquals(2, main.view_pager_cheap.getAdapter().getCount());
		assertEquals(0, main.view_pager_cheap.getCurrentItem());
		View tabs = main.findViewById(R.id.cheap_title_linear);
		assertEquals(View.GONE, tabs.findViewById(R.id.tab_0).getVisibility());
		assertTrue(marked(main, R.id.tab_1));
		tabs.findViewById(R.id.tab_2).performClick();
		assertEquals(1, main.view_pager_cheap.getCurrentItem());
		assertTrue(marked(main, R.id.tab_2));
		assertTrue(page(main, 0) instanceof PromoBizFrag);
	}

	/** Brand stores, choosing some, all or none, the "get" button, the kind picker and a store's page. */
	@Test
	public void brandPromotionsSelectAndGet() throws Exception {
		MainActivity main = offers("110000", R.id.brand_cheap);
		// Page 0 is the brand page only because this city has brand stores.
		View frag = ((PromoBrandFrag) page(main, 0)).getView();
		final ListView list = (ListView) frag.findViewById(R.id.lv_promotion);
		await(() -> list.getAdapter() != null);
		// The list holds one non-store row ahead of the stores, hence the minus one and position 1
		// for the first store.
		assertEquals(5, list.getAdapter().getCount() - 1);
		View first = row(list, 1);
		assertEquals("￥8000起", ((TextView) first.findViewById(R.id.tv_biz_price)).getText().toString());
		assertEquals("满10000减1000", ((TextView) first.findViewById(R.id.tv_des_1)).getText().toString());

		TextView get = (TextView) frag.findViewById(R.id.btn_get_vouchers);
		// With nothing chosen, the button only shows a toast and starts no activity.
		get.performClick();
		assertEquals("请选择要领取的现金券", ShadowToast.getTextOfLatestToast());
		// Tapping a row's detail area adds that store to the selection, and the button label then
		// carries the count in brackets.
		first.findViewById(R.id.layout_item_detail).performClick();
		assertEquals("立即领取(1)", get.getText().toString());
		get.performClick();
		Intent web = next(main);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The URL ends with the sid of the one chosen store.
		assertTrue(web.getStringExtra("show_url").endsWith("&sid=1201"));
		assertEquals("领取现金券", web.getStringExtra("title"));

		TextView all = (TextView) frag.findViewById(R.id.btn_select_all);
		// The same button toggles. With all five chosen it offers to cancel, and a second click
		// clears the count from the label.
		all.performClick();
		assertEquals("立即领取(5)", get.getText().toString());
		assertEquals("取消全选", all.getText().toString());
		all.performClick();
		assertEquals("立即领取", get.getText().toString());

		// Beijing (110000) has the kind picker: service stores only, then dress stores only.
		view.RichStyleEditText picker = (view.RichStyleEditText) frag.findViewById(R.id.xlkedt_promo_kinds);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals("全部分类", picker.getEditText().getText().toString());
		picker.getEditText().performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.my_list_view)).performItemClick(null, 2, 2);
		assertEquals(3, list.getAdapter().getCount() - 1);
		assertEquals("婚庆服务", picker.getEditText().getText().toString());
		// Tapping the picker view itself, not only its edit text, opens the same dialog.
		picker.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.my_list_view)).performItemClick(null, 1, 1);
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals("婚纱摄影", picker.getEditText().getText().toString());
		// Select all counts only the rows the filter left: 2, not 5.
		all.performClick();
		assertEquals("立即领取(2)", get.getText().toString());

		// The title area opens the store's page instead of toggling the selection.
		row(list, 1).findViewById(R.id.layout_item_title).performClick();
		web = next(main);
		assertTrue(web.getStringExtra("show_url").endsWith("/page/shop/1101"));
		assertEquals("商家详情", web.getStringExtra("title"));

		// A sync broadcast reloads the stores, none chosen, all kinds; choosing one then counts one.
		final PromoBrandFrag brand = page(main, 0);
		// The broadcast goes through the Application, so the fragment's receiver runs only once
		// the main looper is idled.
		app.sendBroadcast(new Intent("ACTION_SYNC_COOKIES_FAVORITE"));
		shadowOf(Looper.getMainLooper()).idle();
		// The loading view closing marks that the reload's answer has been applied.
		await(() -> !brand.getLoadingView().isShowing());
		assertEquals(5, list.getAdapter().getCount() - 1);
		assertEquals("立即领取", get.getText().toString());
		assertEquals("全部分类", picker.getEditText().getText().toString());
		row(list, 1).findViewById(R.id.layout_item_detail).performClick();
		assertEquals("立即领取(1)", get.getText().toString());
		reloadsOnMainThread(brand, new Intent("ACTION_SYNC_COOKIES_FAVORITE"), list, 1);

		// A store without three coupon lines shows none, not those of the store its row showed before.
		PromoBrand three = new PromoBrand();
		three.cp_set = new String[] { "a", "b", "c" };
		PromoBrandAdapter brands = new PromoBrandAdapter(main);
		brands.setList(new ArrayList<PromoBrand>(Arrays.asList(three, new PromoBrand())));
		// The row built for position 0 is passed back as convertView for position 1, so the second
		// store reuses a view whose coupon lines were filled.
		View reused = brands.getView(1, brands.getView(0, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_des_1)).getText().toString());
	}

	/** The kind picker is Beijing's (110000) only: Shanghai's brand page has none. */
	@Test
	public void brandPageOutsideBeijingHasNoKindPicker() throws Exception {
		MainActivity main = offers("310000", R.id.brand_cheap);
		final ListView list = (ListView) ((PromoBrandFrag) page(main, 0)).getView().findViewById(R.id.lv_promotion);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals(View.GONE, list.findViewById(R.id.xlkedt_promo_kinds).getVisibility());
	}

	/** Coupons come 20 a page; pull-up loads the rest until the server has none; a row opens its pages. */
	@Test
	public void businessPromotionsPageByLastCoupon() throws Exception {
		MainActivity main = offers("110000", R.id.business_cheap);
		// With brand stores present, the business page is index 1.
		final PromoBizFrag biz = page(main, 1);
		final ListView list = (ListView) biz.getView().findViewById(R.id.lv_promotion);
		// The first page is 20 coupons plus two non-coupon rows.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 2);
		final View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Each footer click asks for the next page. The first adds two coupons, making 22; the
		// second finds none, hides the footer and keeps the count.
		more.performClick();
		await(() -> list.getAdapter().getCount() == 22 + 2);
		more.performClick();
		await(() -> more.getVisibility() == View.GONE);
		assertEquals(22 + 2, list.getAdapter().getCount());
		// onRefresh loads from the first page again, back to 20 coupons.
		biz.onRefresh();
		await(() -> list.getAdapter().getCount() == 20 + 2);

		View first = row(list, 1);
		assertEquals("订婚宴送迎宾酒水", ((TextView) first.findViewById(R.id.tv_promo_des)).getText().toString());
		// The promo area opens the coupon page, while a click on the row itself opens the shop
		// page.
		first.findViewById(R.id.layout_promo).performClick();
		Intent web = next(main);
		assertTrue(web.getStringExtra("show_url").endsWith("/page/coupon/9001"));
		assertEquals("优惠详情", web.getStringExtra("title"));
		first.performClick();
		assertTrue(next(main).getStringExtra("show_url").endsWith("/page/shop/1001"));
	}

	/** The empty list: a city without coupons or discounts says there are none. */
	@Test
	public void cityWithoutOffersSaysSo() throws Exception {
		MainActivity main = offers("330100", R.id.business_cheap);
		// Without brand stores the business page is index 0 and the latest page index 1, and both
		// must reach the empty view.
		final View biz = ((PromoBizFrag) page(main, 0)).getView();
		await(() -> biz.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
		assertEquals("暂无优惠信息~~", ((TextView) biz.findViewById(R.id.empty_text)).getText().toString());
		final View latest = ((PromoLatestFrag) page(main, 1)).getView();
		await(() -> latest.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
	}

	/** Running discounts count down; a row opens its detail, which shows photos and calls. */
	@Test
	public void latestDiscountsAndTheirDetail() throws Exception {
		MainActivity main = offers("110000", R.id.new_cheap);
		final ListView list = (ListView) ((PromoLatestFrag) page(main, 2)).getView().findViewById(R.id.lv_promotion);
		await(() -> list.getAdapter() != null);
		// The latest list has no extra rows: three discounts, the first at position 0.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("¥2999", ((TextView) first.findViewById(R.id.act_price)).getText().toString());
		assertEquals("¥5999", ((TextView) first.findViewById(R.id.market_price)).getText().toString());
		// 2999 out of 5999 is about 0.4999, shown as tenths to one decimal: 5.0.
		assertEquals("5.0折", ((TextView) first.findViewById(R.id.tv_discount)).getText().toString());
		String left = ((TextView) first.findViewById(R.id.countDown)).getText().toString();
		// The day count may read 2 or 3, since the time left depends on when the test runs.
		assertTrue(left, left.matches("剩余[23]天\\d+时\\d+分\\d+秒"));
		// Two seconds of main-looper time must change the text, so the countdown ticks on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!left.equals(((TextView) row(list, 0).findViewById(R.id.countDown)).getText().toString()));
		// The helper used on the latest page, whose first item sits at position 0.
		reloadsOnMainThread(page(main, 2), new Intent("ACTION_SYNC_COOKIES_FAVORITE"), list, 0);

		// first was built before the reload, and its click still starts the detail for that
		// discount.
		first.findViewById(R.id.item_view).performClick();
		Intent open = next(main);
		// The detail is built from the Intent that the row's click queued. The controller is kept
		// so the activity can be destroyed later.
		ActivityController<PromoLatestDetail> shownDetail = Robolectric.buildActivity(PromoLatestDetail.class, open).setup();
		final PromoLatestDetail detail = shownDetail.get();
		await(() -> !detail.isShowing());
		assertEquals("最新折扣", text(detail, R.id.title_text));
		assertTrue(text(detail, R.id.tv_biz_product_name).endsWith("] 经典韩式婚纱照套餐"));
		assertEquals("¥2999", text(detail, R.id.tv_act_price));
		assertEquals("¥5999", text(detail, R.id.tv_market_price));
		assertEquals("5.0折", text(detail, R.id.tv_discount));
		assertEquals("全天拍摄，精修三十张。", text(detail, R.id.tv_biz_product_des).trim());
		// The product description is also loaded into a WebView as HTML that begins with an img
		// tag.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_biz_product_des)).getLastLoadDataWithBaseURL().data.startsWith("<img"));
		detail.findViewById(R.id.btn_next).performClick();
		assertEquals(Intent.ACTION_CALL, next(detail).getAction());

		// The item view starts PhotoListActivity, and that Intent is built into the activity,
		// which must list four photos.
		detail.findViewById(R.id.item_view).performClick();
		final PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, next(detail)).setup().get();
		final ListView shown = (ListView) photos.findViewById(R.id.lv_photo_list);
		await(() -> shown.getAdapter() != null);
		assertEquals(4, shown.getAdapter().getCount());

		// The detail's countdown stops with it.
		String stopped = text(detail, R.id.tv_countdown);
		shownDetail.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(stopped, text(detail, R.id.tv_countdown));
	}

	/** A discount that runs out while it is shown stays at no time left, on its detail and in the list. */
	@Test
	public void countdownStopsAtNoTimeLeft() throws Exception {
		CheapItem item = new CheapItem();
		item.gid = "6001";
		item.sid = "1101";
		item.start_time = 100;
		// With end_time only 1 after start_time, the discount has ended by any clock reading.
		// After three seconds of ticks the text must read all zeros, not a negative time.
		item.end_time = 101;
		item.market_price = 100;
		final PromoLatestDetail detail = Robolectric.buildActivity(PromoLatestDetail.class,
				new Intent(app, PromoLatestDetail.class).putExtra("item", item)).setup().get();
		await(() -> !detail.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("剩余0天0时0分0秒", text(detail, R.id.tv_countdown));

		CheapItem shown = new CheapItem();
		shown.start_time = 100;
		shown.end_time = 101;
		shown.market_price = 100;
		// The same ended discount in a list row must also read zero after ticking, with the detail
		// as the adapter's context.
		PromoLatestAdapter adapter = new PromoLatestAdapter(detail);
		adapter.setList(new ArrayList<CheapItem>(Arrays.asList(shown)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View row = adapter.getView(0, null, new ListView(detail));
		assertEquals("剩余0天0时0分0秒", ((TextView) row.findViewById(R.id.countDown)).getText().toString());
		adapter.destory();
	}

	/** A failed answer: an unknown discount offers a retry, which asks again. */
	@Test
	public void failedDetailOffersRetry() throws Exception {
		CheapItem item = new CheapItem();
		// gid 9999 is unknown to the server, so the detail load fails.
		item.gid = "9999";
		item.sid = "1101";
		Intent open = new Intent(app, PromoLatestDetail.class).putExtra("item", item);
		final PromoLatestDetail detail = Robolectric.buildActivity(PromoLatestDetail.class, open).setup().get();
		await(() -> detail.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
		TextView retry = (TextView) detail.findViewById(R.id.button);
		assertEquals("刷新", retry.getText().toString());
		// The retry shows the loading state again and, failing again, returns to the empty view.
		retry.performClick();
		assertTrue(detail.isShowing());
		await(() -> detail.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);

		// The same Intent opens PhotoListActivity, whose load of the unknown discount also ends in
		// the empty view.
		final PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
		await(() -> photos.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
	}

	/** The web page with its title, progress until it is done, no url, a timeout, back through history. */
	@Test
	public void webPageShowsProgressTimeoutAndHistory() throws Exception {
		// show_url is passed URL-encoded, and the loaded URL shows it decoded.
		Intent open = new Intent(app, WebViewActivity.class).putExtra("show_url", "http%3A%2F%2F127.0.0.1%2Fpage").putExtra("title", "商家详情");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertEquals("商家详情", text(page, R.id.title_text));
		WebView web = (WebView) page.findViewById(R.id.webview_xlk);
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		assertTrue(page.isShowing());
		// No page really loads, so the page-finished callback is invoked by hand; it ends the
		// progress state.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/page");
		assertTrue(!page.isShowing());
		shadowOf(web).setCanGoBack(true);
		// With history, back goes back once in the WebView and leaves the activity open.
		page.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!page.isFinishing());

		WebViewActivity slow = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		// Thirty-one seconds without onPageFinished pass the timeout, and the timeout message
		// replaces the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("联网超时，未获取到相关页面", text(slow, R.id.empty_text));

		// Without show_url, the empty-page message is shown at once.
		WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertEquals("没有可显示的页面~~", text(none, R.id.empty_text));
	}
}
