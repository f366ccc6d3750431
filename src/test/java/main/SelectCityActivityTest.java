/*
 * Drives SelectCityActivity under Robolectric: each test resets the app with
 * WizardTestSupport.freshStart, opens the picker, waits with until for the list adapter, then
 * works the rows or the search field and reads the result the activity finishes with. open passes
 * a located city in the intent so that the first row can be checked. picked asserts the result
 * code and that the activity is finishing before it reads the chosen CityItem. drain runs after
 * every test so that background work from one test cannot reach the next.
 */
package main;

import static base.AppThreads.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import apistub.ApiStub;

import base.AppThreads;

import bean.CityItem;

import business.BizData;

import commons.Value;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import view.RichStyleEditText;
import xlk.marry.business.R;

/** The city picker: located, hot and all cities from get_city_list; search; the pick. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	private Application app;
	private SelectCityActivity activity;

	@Before
	public void setUp() {
		WizardTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the activity with 上海/310000 as KEY_LOCATION_CITY, then blocks until the list has an
	 * adapter, because the adapter stays null until the city list has loaded.
	 */
	private ListAdapter open() throws Exception {
		CityItem located = new CityItem();
		located.city_name = "上海";
		located.city_code = "310000";
		Intent intent = new Intent(app, SelectCityActivity.class).putExtra("KEY_LOCATION_CITY", located);
		activity = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		until(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private String picked() {
		// Result code 105 and isFinishing together show that the pick ended the screen; if either
		// check fails, it throws before the extra is read.
		assertEquals(105, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		return ((CityItem) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_SELECTED_CITY")).city_name;
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void pickingACityAnswersBroadcastsAndUpdatesTheRecord() throws Exception {
		// The saved record holds a city, a district and a table count, so the test can tell which
		// keys the pick replaces, drops or keeps.
		BizData.setUserSelectedInfo(app, "{\"city_code\":\"110000\",\"city_detail_code\":\"110108\",\"table_num\":\"12\"}");
		ListAdapter rows = open();
		// located row, hot row, then the six cities by letter: 北京 成都 广州 杭州 南京 上海
		assertEquals(8, rows.getCount());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertTrue(WizardTestSupport.withText(rows.getView(0, null, list), "上海") != null);
		assertTrue(WizardTestSupport.withText(rows.getView(1, null, list), "北京") != null);
		// Row 0 is the located city, row 1 the hot cities, row 2 北京 and row 3 成都, which gives the
		// count of 2 + 6 = 8.
		assertEquals("成都", ((CityItem) rows.getItem(3)).city_name);
		assertFalse(BizData.getCityListJson(app).isEmpty());

		rows.getView(3, null, list).performClick();

		assertEquals("成都", picked());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent change = sent.get(sent.size() - 1);
		assertEquals(Value.ACTION_CHANGE_CITY, change.getAction());
		assertEquals("510100", ((CityItem) change.getSerializableExtra("KEY_SELECTED_CITY")).city_code);
		JSONObject record = new JSONObject(BizData.getUserSelectedInfo(app));
		assertEquals("510100", record.getString("city_code"));
		assertEquals("成都", new JSONObject(record.getString("KEY_WED_CITY")).getString("city_name"));
		// The old district does not belong to the new city, so city_detail_code is removed while
		// table_num survives the pick.
		assertFalse(record.has("city_detail_code"));
		assertEquals("12", record.getString("table_num"));
	}

	@Test
	public void searchSelectsOnlyACityByItsExactName() throws Exception {
		open();
		RichStyleEditText search = (RichStyleEditText) activity.findViewById(R.id.xlkedt_search);
		search.getEditText().setText("拉萨");
		// An unknown name raises a toast and leaves the activity open; the padded name below is
		// matched after its spaces are trimmed.
		search.performClick();
		assertEquals("拉萨分站正在建设中……", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		search.getEditText().setText(" 广州 ");
		search.performClick();
		assertEquals("广州", picked());
		// A pick made by search leaves the saved record empty here, unlike the row click in the
		// test above.
		assertTrue(BizData.getUserSelectedInfo(app).isEmpty());
	}

	@Test
	public void noAnswerShowsTheNoNetViewWhoseButtonRetries() throws Exception {
		final View[] retry = new View[1];
		// The finally block turns answering back on, so a failure here cannot leave later tests
		// without answers.
		ApiStub.setAnswering(false);
		try {
			activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
			// The one-element array lets the lambda keep the refresh view it finds; until polls
			// until that view exists and is shown.
			until(() -> (retry[0] = WizardTestSupport.withText(activity.getWindow().getDecorView(),
					app.getString(R.string.refresh))) != null && retry[0].isShown());
		} finally {
			ApiStub.setAnswering(true);
		}
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// While the no-net view is up there is no adapter; the retry click fetches again, and the
		// view hides once the 8 rows load.
		assertNull(list.getAdapter());

		retry[0].performClick();
		until(() -> list.getAdapter() != null);
		assertEquals(8, list.getAdapter().getCount());
		assertFalse(retry[0].isShown());
	}
}
