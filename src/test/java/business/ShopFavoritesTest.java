/*
 * Tests ShopPageWebView and MyFavorites against ApiStub for two kinds of user. For a registered
 * user, favourites live on the server; for an unregistered one, FavoriteData keeps them on the
 * device. register() verifies a phone, registers with the code the server sent and stores the
 * returned uid. favourite() and favourites() then use that uid for direct server calls. The static
 * await, text and menuText helpers are shared with OffersTest, and each test starts from a reset
 * server and drains background work afterwards.
 */
package business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import bean.HotelItem;

import com.google.gson.Gson;

import commons.PreferencesData;
import commons.SystemUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import other.FavoriteData;

import xlk.marry.business.R;

/** The shop/goods page, favouriting, my favourites (against the API stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ShopFavoritesTest {
	private Application app;
	/**
	 * Null until register() runs; favourite() and favourites() embed it in their JSON.
	 */
	private String uid;

	@Before
	public void setUp() {
		ApiStub.start();
		ApiStub.reset();
		app = RuntimeEnvironment.getApplication();
		BizData.setUserSelectedInfo(app, "{\"city_code\":\"110000\"}");
	}

	private void register() {
		// Verifying the phone makes the server issue a code, which sentCode reads back for the
		// registration.
		ApiStub.post("verify_phone", "{\"phone_number\":\"13800000011\"}");
		uid = SystemUtils.ParseJson(ApiStub.post("register_and_assign_budget", "{\"register_phone\":\"13800000011\",\"gender\":\"F\","
				+ "\"is_commit\":\"1\",\"check_code\":\"" + ApiStub.sentCode("13800000011") + "\"}"), "uid");
		PreferencesData.setUid(app, uid);
	}

	private void favourite(String key, String id) {
		// to_favorite 1 adds the favourite; key is sid for a shop or gid for goods.
		ApiStub.post("favorite_shop_and_goods", "{\"uid\":\"" + uid + "\",\"" + key + "\":\"" + id + "\",\"to_favorite\":1}");
	}

	private String favourites() {
		return ApiStub.post("get_favorite_shop_list", "{\"uid\":\"" + uid + "\"}");
	}

	/**
	 * With no broadcasts sent, get(-1) throws IndexOutOfBoundsException.
	 */
	private Intent lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * A thin wrapper over AppThreads.until, shared with OffersTest by static import.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		AppThreads.until(done);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String menuText(Activity a, int menu) {
		return ((TextView) a.findViewById(menu).findViewById(R.id.menu_text)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Returns once rows are shown or the empty view is visible, so it works for filled and empty
	 * lists alike.
	 */
	private MyFavorites openFavorites() throws Exception {
		final MyFavorites fav = Robolectric.buildActivity(MyFavorites.class).setup().get();
		await(() -> ((ListView) fav.findViewById(R.id.wed_listView)).getAdapter() != null
				|| fav.findViewById(R.id.empty_linear).getVisibility() == View.VISIBLE);
		return fav;
	}

	private static int rows(MyFavorites fav) {
		ListView list = (ListView) fav.findViewById(R.id.wed_listView);
		// No adapter counts as zero rows, as when only the empty view is shown.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	/** A favourite goods row opens its page, which unfavourites and hands back; the row is removed once. */
	@Test
	public void goodsPageFromFavouritesUnfavouritesAndRowGoesOnce() throws Exception {
		register();
		favourite("sid", "1001");
		favourite("gid", "6001");
		final MyFavorites fav = openFavorites();
		assertEquals(2, rows(fav));

		// Rows run newest first, so row 0 is goods 6001, as the loaded URL below confirms.
		row((ListView) fav.findViewById(R.id.wed_listView), 0).findViewById(R.id.item_view).performClick();
		ShadowActivity.IntentForResult open = shadowOf(fav).getNextStartedActivityForResult();
		// The page is started for a result under request code 10, and the result is later
		// delivered under that start.
		assertEquals(10, open.requestCode);
		final ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open.intent).setup().get();
		assertEquals("商品详情", text(page, R.id.title_text));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_baihe)).getLastLoadedUrl().endsWith("/page/goods/6001"));
		// Goods pages show bottom_menu_0, which leads to the goods' shop; the shop page in the
		// next test hides it.
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_menu_0).getVisibility());
		assertEquals("取消收藏", menuText(page, R.id.bottom_menu_1));

		page.findViewById(R.id.bottom_menu_1).performClick();
		await(() -> menuText(page, R.id.bottom_menu_1).equals("收藏商品"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(favourites().contains("\"gid\":\"6001\""));

		page.finish();
		// The result carries isFavorite 0 and the row's position 0, which MyFavorites applies to
		// its list.
		Intent back = shadowOf(page).getResultIntent();
		assertEquals(0, back.getIntExtra("isFavorite", -1));
		assertEquals(0, back.getIntExtra("position", -1));
		// Delivered once, the result removes exactly one row, leaving shop 1001.
		shadowOf(fav).receiveResult(open.intent, Activity.RESULT_OK, back);
		await(() -> !fav.isShowing());
		assertEquals(1, rows(fav));
		assertEquals("1001", ((HotelItem) ((ListView) fav.findViewById(R.id.wed_listView)).getAdapter().getItem(0)).sid);

		// Menu 0 starts the shop page with the goods' sid 1101, and menu 2 places a call.
		page.findViewById(R.id.bottom_menu_0).performClick();
		assertEquals("1101", shadowOf(page).getNextStartedActivity().getStringExtra("sid"));
		page.findViewById(R.id.bottom_menu_2).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4006002101", call.getDataString());
	}

	/** Registered: a shop page opened by sid favourites it on the server and broadcasts the change. */
	@Test
	public void registeredUserFavouritesShopOnServer() throws Exception {
		register();
		Intent open = new Intent(app, ShopPageWebView.class).putExtra("sid", "1001");
		final ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open).setup().get();
		// Opened by sid alone, the page fetches its item first, and a loaded URL shows that the
		// answer arrived.
		await(() -> shadowOf((WebView) page.findViewById(R.id.webview_baihe)).getLastLoadedUrl() != null);
		assertEquals("商家详情", text(page, R.id.title_text));
		assertEquals(View.GONE, page.findViewById(R.id.bottom_menu_0).getVisibility());
		assertEquals("收藏商家", menuText(page, R.id.bottom_menu_1));

		page.findViewById(R.id.bottom_menu_1).performClick();
		await(() -> menuText(page, R.id.bottom_menu_1).equals("取消收藏"));
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		Intent sent = lastBroadcast();
		assertEquals("FAVORITES_ACTION", sent.getAction());
		assertEquals(1, sent.getIntExtra("isFavorite", -1));
		assertTrue(favourites().contains("\"sid\":\"1001\""));
		// For a registered user the device list stays empty, because the favourite is kept on the
		// server only.
		assertTrue(FavoriteData.getFavoriteList(app).isEmpty());
	}

	/** The server's refusal: a uid it does not know gets "参数错误" and the label stays. */
	@Test
	public void refusedFavouriteLeavesLabel() throws Exception {
		register();
		// The reset drops the registered uid on the server while the preferences still hold it, so
		// the favourite is refused.
		ApiStub.reset();
		// The item comes from the reset server's recommend list and is passed as JSON, so the page
		// needs no load of its own.
		HotelItem item = new Gson().fromJson(SystemUtils.ParseJson(ApiStub.post("get_recommend_item", "{\"sid\":\"1001\"}"),
				"list"), HotelItem[].class)[0];
		Intent open = new Intent(app, ShopPageWebView.class).putExtra("HotelItem", new Gson().toJson(item));
		ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open).setup().get();
		// Clearing old toasts lets the wait below see only the favourite's answer.
		ShadowToast.reset();
		page.findViewById(R.id.bottom_menu_1).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertEquals("收藏商家", menuText(page, R.id.bottom_menu_1));
	}

	/** Not registered: the favourite is kept in preference_3 and toggles back. */
	@Test
	public void localUserFavouriteIsKeptOnDevice() throws Exception {
		HotelItem item = new HotelItem();
		item.sid = "1001";
		item.item_type = 1;
		item.page_url = "http://127.0.0.1/page/shop/1001";
		Intent open = new Intent(app, ShopPageWebView.class).putExtra("HotelItem", new Gson().toJson(item));
		ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open).setup().get();
		// Unregistered, the toggle applies at once, with no wait before the label check.
		page.findViewById(R.id.bottom_menu_1).performClick();
		assertEquals("取消收藏", menuText(page, R.id.bottom_menu_1));
		assertEquals("1001", FavoriteData.getFavoriteList(app).get(0).sid);
		Intent sent = lastBroadcast();
		assertEquals("1001", sent.getStringExtra("sid"));
		page.findViewById(R.id.bottom_menu_1).performClick();
		assertEquals("收藏商家", menuText(page, R.id.bottom_menu_1));
		assertTrue(FavoriteData.getFavoriteList(app).isEmpty());
	}

	/** Not registered: a saved goods entry is not its shop, nor a saved shop its goods' row. */
	@Test
	public void localShopAndItsGoodsAreKeptApart() throws Exception {
		HotelItem goods = new HotelItem();
		goods.sid = "1101";
		goods.gid = "6001";
		goods.item_type = 3;
		// A goods entry of shop 1101 is saved before the page of that shop is opened.
		FavoriteData.setFavoriteItem(app, goods);
		Intent open = new Intent(app, ShopPageWebView.class).putExtra("sid", "1101");
		final ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open).setup().get();
		await(() -> shadowOf((WebView) page.findViewById(R.id.webview_baihe)).getLastLoadedUrl() != null);
		page.findViewById(R.id.bottom_menu_1).performClick();
		assertEquals("取消收藏", menuText(page, R.id.bottom_menu_1));
		// Favouriting the shop adds a second entry rather than treating the goods entry as the
		// shop.
		assertEquals(2, FavoriteData.getFavoriteList(app).size());

		HotelItem shop = FavoriteData.getFavoriteList(app).get(1);
		// -1 means no match: the saved shop entry is not found among the goods.
		assertEquals(-1, FavoriteData.isContainsHotelItem(new java.util.ArrayList<HotelItem>(java.util.Arrays.asList(goods)), shop));
	}

	/** The heart asks first; cancel keeps the row, OK removes it on the server and from the list. */
	@Test
	public void favouritesHeartConfirmsBeforeRemoving() throws Exception {
		register();
		favourite("sid", "1001");
		favourite("gid", "6001");
		favourite("sid", "1101");
		final MyFavorites fav = openFavorites();
		ListView list = (ListView) fav.findViewById(R.id.wed_listView);
		// Rows run newest first, so row 2 is shop 1001 and row 0 is shop 1101.
		row(list, 2).findViewById(R.id.favorite_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		assertEquals(3, rows(fav));

		row(list, 2).findViewById(R.id.favorite_linear).performClick();
		assertEquals("确定要取消收藏吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		await(() -> rows(fav) == 2);
		// The removed shop's hotel_type 1 no longer appears in the server's list.
		assertFalse(favourites().contains("\"hotel_type\":1"));

		// A photo studio (item_type 2) is broadcast without sid or gid: the list is loaded again.
		row(list, 0).findViewById(R.id.favorite_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Both conditions are needed, since this removal triggers a full reload of the list.
		await(() -> rows(fav) == 1 && !fav.isShowing());
		assertEquals("6001", ((HotelItem) list.getAdapter().getItem(0)).gid);
		// Only MyFavorites' own receivers get the reload, which may swap the rows on the main
		// thread only.
		OffersTest.reloadsOnMainThread(fav, new Intent("FAVORITES_ACTION"), list, 0);
	}

	/** A uid the server refuses ends the wait with the empty list; a shop it does not know leaves nothing to favourite. */
	@Test
	public void refusedAnswersEndTheWait() throws Exception {
		// A uid that the server does not know.
		PreferencesData.setUid(app, "999");
		MyFavorites none = openFavorites();
		assertEquals("您还未收藏任何店铺~~", text(none, R.id.empty_text));

		// sid 0 is unknown to the server. The page toasts the refusal, and a later menu click
		// leaves the label as it was.
		Intent open = new Intent(app, ShopPageWebView.class).putExtra("sid", "0");
		ShopPageWebView page = Robolectric.buildActivity(ShopPageWebView.class, open).setup().get();
		await(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
		String label = menuText(page, R.id.bottom_menu_1);
		page.findViewById(R.id.bottom_menu_1).performClick();
		assertEquals(label, menuText(page, R.id.bottom_menu_1));
	}

	/** Not registered: the local list is shown, and with none it says so. */
	@Test
	public void localFavouritesAndTheEmptyList() throws Exception {
		MyFavorites none = openFavorites();
		assertEquals("您还未收藏任何店铺~~", text(none, R.id.empty_text));

		HotelItem item = new HotelItem();
		item.sid = "1001";
		item.sType = 1;
		item.hotel_type = 1;
		item.table_num_money = "0-0";
		item.item_type = 1;
		// Saved straight into the device list before MyFavorites opens, which then shows it as one
		// row.
		FavoriteData.setFavoriteItem(app, item);
		MyFavorites fav = openFavorites();
		assertEquals(1, rows(fav));
		row((ListView) fav.findViewById(R.id.wed_listView), 0).findViewById(R.id.favorite_linear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// A local removal needs no server; idling the main looper applies it to the list and the
		// empty view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FavoriteData.getFavoriteList(app).isEmpty());
		assertEquals("您还未收藏任何店铺~~", text(fav, R.id.empty_text));
	}
}
