/*
 * Drives the filter screens that narrow a shop list. The list opens the top-level screen for a
 * result, and tapping rows opens deeper screens. Robolectric does not deliver results between
 * activities built separately, so each finished screen's result is handed back by hand. The tests
 * then check the labels shown and the request kept in Value.MallJsonMap. Each deeper screen must
 * be backed into its parent before the parent's labels are read. The ok helper hands the top
 * screen's result to the list and waits for the reload, whose names are compared with what the
 * stub answers for the same request.
 */
package selbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selbeDex.MallTestSupport.*;

import android.content.Intent;
import android.widget.ListView;

import apistub.ApiStub;

import base.AppThreads;

import bean.CityItem;
import bean.MallItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.SelectCityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import xlk.marry.business.R;

/** The filter screens build the list's request; OK reloads the list with it, Cancel clears it. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

	/** A filter screen and the intent that started it. */
	private static final class Screen {
		/**
		 * Kept because receiveResult matches a result to the intent that started the screen.
		 */
		final Intent intent;
		final FilterActivity activity;

		Screen(IntentForResult started) {
			intent = started.intent;
			// setup runs create, start and resume, so the views and filterAdapter exist before any
			// row is tapped.
			activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
		}
	}

	/** The list's filter icon opens the top level (request 200). */
	private static Screen openFilter(MallList list) {
		list.findViewById(R.id.filter).performClick();
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);
		return new Screen(started);
	}

	/** Taps a row as the screen's list shows it; a row that opens a deeper screen gives it back (request 100). */
	private static Screen choose(Screen screen, int row) {
		ListView rows = (ListView) screen.activity.findViewById(R.id.list_view);
		// A fresh row view with no convertView is clicked, so the click goes to the listener set
		// on the row itself, not through the ListView.
		rows.getAdapter().getView(row, null, rows).performClick();
		IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
		// A leaf row sets its result and finishes instead of opening a deeper screen, so nothing
		// is started.
		if (started == null) {
			return null;
		}
		assertEquals(100, started.requestCode);
		return new Screen(started);
	}

	/** A finished screen's answer, handed to the screen that opened it. */
	private static void back(Screen done, Screen to) {
		// The screen must have finished itself; its result code and intent then go to the opener's
		// onActivityResult.
		assertTrue(done.activity.isFinishing());
		shadowOf(to.activity).receiveResult(done.intent, shadowOf(done.activity).getResultCode(),
				shadowOf(done.activity).getResultIntent());
	}

	private static String content(Screen screen, int row) {
		// content is the chosen value shown for the row, next to its title.
		return screen.activity.filterAdapter.getItem(row).content;
	}

	/** The names the stand-in gives for this action and request (the list must show the same). */
	private static ArrayList<String> expected(String action, Map<String, String> request) {
		// Asks the stub directly with the same request as JSON and reads its "list" array as
		// MallItems, keeping the server's order.
		String answer = ApiStub.post(action, new Gson().toJson(request));
		ArrayList<MallItem> items = new Gson().fromJson(SystemUtils.ParseJson(answer, "list"),
				new TypeToken<ArrayList<MallItem>>() {}.getType());
		ArrayList<String> names = new ArrayList<String>();
		for (MallItem item : items) {
			names.add(item.sname);
		}
		return names;
	}

	/** OK on the top level hands 107 back to the list, which reloads. */
	private static void ok(Screen top, Screen filter, MallList list) throws Exception {
		top.activity.findViewById(R.id.button_ok).performClick();
		assertEquals(107, shadowOf(top.activity).getResultCode());
		// Every call here passes the top screen as both arguments, so the list receives the result
		// against the intent that opened the top level.
		shadowOf(list).receiveResult(filter.intent, 107, shadowOf(top.activity).getResultIntent());
		settle(list);
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	/** Hotels: class, then district with its circle (third level, "district-circle"); OK reloads with them. */
	@Test
	public void hotelClassAndCircleNarrowTheList() throws Exception {
		// City 110000 with no district saved.
		saveRecord("110000", null);
		MallList list = open(0, null);
		Screen top = openFilter(list);
		assertEquals(0, top.intent.getIntExtra("item_type", -1));
		assertEquals("北京", text(top.activity.getWindow().getDecorView(), R.id.select_city));
		assertEquals(4, top.activity.filterAdapter.getCount());
		assertEquals("类型", top.activity.filterAdapter.getItem(0).title);
		assertEquals("不限", content(top, 0));

		Screen classes = choose(top, 0);
		assertEquals("五星级酒店", classes.activity.filterAdapter.getItem(1).title);
		// Row 1 of the class screen is a leaf, so choosing it opens nothing.
		assertEquals(null, choose(classes, 1));
		back(classes, top);
		assertEquals("五星级酒店", content(top, 0));

		Screen districts = choose(top, 2);
		assertEquals("朝阳区", districts.activity.filterAdapter.getItem(1).title);
		// Row 0 is not open, so it leads to no circle level.
		assertFalse(districts.activity.filterAdapter.getItem(0).isOpen); // 全北京
		Screen circles = choose(districts, 1);
		// The chosen district's code is passed on to the circle screen.
		assertEquals("110105", circles.intent.getStringExtra("city_detail_code"));
		assertEquals("国贸", circles.activity.filterAdapter.getItem(0).title);
		choose(circles, 0);
		// Results go back in stack order: circles into districts, then districts into top.
		back(circles, districts);
		back(districts, top);
		// The label joins the district and the circle with a hyphen.
		assertEquals("朝阳区-国贸", content(top, 2));

		HashMap<String, String> request = new HashMap<String, String>();
		request.put("hotel_level", "1");
		request.put("city_detail_code", "110105");
		request.put("circle_code", "11010501");
		// Before OK the map holds only the filter keys; city_code is not among them.
		assertEquals(request, Value.MallJsonMap);

		ok(top, top, list);
		// The reload request also carries the city code, so the expected list is built with it.
		request.put("city_code", "110000");
		ArrayList<String> shown = names(list);
		assertEquals(expected("get_hotel_list", request), shown);
		assertEquals("京华大酒店", shown.get(0));
	}

	/** Features and another city; OK reloads with them; the next visit shows them; Cancel clears them and OK reloads all. */
	@Test
	public void cityAndFeatureThenCancelReloadsUnfiltered() throws Exception {
		saveRecord("110000", null);
		MallList list = open(0, null);
		ArrayList<String> all = names(list);
		Screen top = openFilter(list);

		Screen features = choose(top, 3);
		assertEquals("户外草坪", features.activity.filterAdapter.getItem(1).title);
		choose(features, 1);
		back(features, top);
		assertEquals("户外草坪", content(top, 3));

		// The city label opens SelectCityActivity with request 1.
		top.activity.findViewById(R.id.select_city).performClick();
		IntentForResult picker = shadowOf(top.activity).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.requestCode);
		CityItem shanghai = new CityItem();
		shanghai.city_code = "310000";
		shanghai.city_name = "上海";
		// Delivers the picker's answer directly: result code 105 with a CityItem under
		// KEY_SELECTED_CITY.
		shadowOf(top.activity).receiveResult(picker.intent, 105, new Intent().putExtra("KEY_SELECTED_CITY", shanghai));
		assertEquals("上海", text(top.activity.getWindow().getDecorView(), R.id.select_city));

		ok(top, top, list);
		// Copied so the later Cancel, which empties the map, cannot change it.
		HashMap<String, String> request = new HashMap<String, String>(Value.MallJsonMap);
		assertEquals("310000", request.get("city_code"));
		// The feature chosen on row 1 is sent under the characteristic key.
		assertEquals("17", request.get("characteristic"));
		assertEquals(expected("get_hotel_list", request), names(list));

		Screen again = openFilter(list);
		// A second visit reads the chosen labels back from what was kept.
		assertEquals("户外草坪", content(again, 3));
		// Cancel empties the map at once and resets the labels, before any OK.
		again.activity.findViewById(R.id.button_cancel).performClick();
		assertTrue(Value.MallJsonMap.isEmpty());
		assertEquals("不限", content(again, 3));
		ok(again, again, list);
		// The OK after Cancel carries reset_data true, so the list reloads unfiltered and must
		// match the first names.
		assertTrue(shadowOf(again.activity).getResultIntent().getBooleanExtra("reset_data", false));
		assertEquals(all, names(list));
	}

	/** Search kind: store type, distance and (for hotels) district with circle, as the request's keys. */
	@Test
	public void searchFiltersBuildTheRequest() throws Exception {
		saveRecord("110000", null);
		// Kind 3 with the keyword "酒店".
		MallList list = open(3, "酒店");
		Screen top = openFilter(list);
		// The search kind's top level has three rows, where the hotel kind has four.
		assertEquals(3, top.activity.filterAdapter.getCount());

		Screen types = choose(top, 0);
		assertEquals(4, types.activity.filterAdapter.getCount());
		choose(types, 1);
		back(types, top);
		Screen miles = choose(top, 1);
		assertEquals("不限", miles.activity.filterAdapter.getItem(0).title);
		assertEquals("1000M", miles.activity.filterAdapter.getItem(1).title);
		choose(miles, 1);
		back(miles, top);
		Screen districts = choose(top, 2);
		Screen circles = choose(districts, 1);
		choose(circles, 0);
		back(circles, districts);
		back(districts, top);
		assertEquals("婚宴酒店", content(top, 0));
		assertEquals("1000M", content(top, 1));
		assertEquals("朝阳区-国贸", content(top, 2));

		HashMap<String, String> request = new HashMap<String, String>();
		request.put("store_type", "0");
		request.put("miles", "1000");
		request.put("city_detail_code", "110105");
		request.put("circle_code", "11010501");
		assertEquals(request, Value.MallJsonMap);

		ok(top, top, list);
		request.put("city_code", "110000");
		// The reload adds city_code and the keyword and goes to search_business_list.
		request.put("keyword", "酒店");
		ArrayList<String> shown = names(list);
		assertEquals(expected("search_business_list", request), shown);
		assertEquals("京华大酒店", shown.get(0));
	}
}
