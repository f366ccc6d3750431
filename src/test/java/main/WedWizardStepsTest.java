/*
 * Drives the wizard steps that follow the date step: WedAreaActivity, WedHotelActivity,
 * WedStyleActivity and WedBudgetActivity. Each is built on its own from a UserConditionMap shaped
 * like the one the items step hands on. open starts a step with that condition and stores it in
 * activity, so text, type, tile and next act on the step opened last. next clicks btn_next,
 * asserts which step started and returns the map it was given. Records saved through BizData seed
 * what a step restores and are read back to check what it writes, and until waits for lists and
 * budgets that arrive later.
 */
package main;

import static base.AppThreads.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.AppThreads;

import bean.BudgetAndPercent;
import bean.UserConditionMap;

import business.BizData;

import com.baidu.location.LocationClient;

import commons.PreferencesData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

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

/** The wizard's area, hotel, style and budget steps, each from the condition the step before hands on. */
@RunWith(RobolectricTestRunner.class)
public class WedWizardStepsTest {

	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		WizardTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/** What the items step hands on: a total of 100000 for the chosen items, Beijing's percentages. */
	private static UserConditionMap condition(boolean hotel) {
		UserConditionMap condition = new UserConditionMap();
		BudgetAndPercent percent = new BudgetAndPercent();
		percent.luxury_budget = 400000;
		percent.common_budget = 200000;
		percent.economical_budget = 100000;
		percent.hotel_percent = 0.5f;
		percent.photo_percent = 0.2f;
		percent.service_percent = 0.3f;
		condition.map.put("KEY_BUDGET_AND_PERCENT", percent);
		condition.map.put("KEY_IS_HAVE_HOTEL", hotel);
		condition.map.put("KEY_IS_HAVE_PHOTO", true);
		condition.map.put("KEY_IS_HAVE_SERVICE", false);
		condition.map.put("KEY_TOTAL_BUDGET", 100000);
		condition.map.put("KEY_SELECTED_TAB", 0);
		condition.map.put("city_code", "110000");
		condition.map.put("KEY_WED_CITY", "{\"city_name\":\"北京\",\"city_code\":\"110000\"}");
		return condition;
	}

	/**
	 * Each call replaces activity, so every helper after it acts on the new step.
	 */
	private <T extends Activity> T open(Class<T> step, UserConditionMap condition) {
		T opened = Robolectric.buildActivity(step, new Intent(app, step).putExtra("UserCondition", condition))
				.setup().get();
		activity = opened;
		return opened;
	}

	/**
	 * The text is trimmed, so surrounding spaces never affect the value read back.
	 */
	private String text(int id) {
		return ((RichStyleEditText) activity.findViewById(id)).getEditText().getText().toString().trim();
	}

	private void type(int id, String text) {
		((RichStyleEditText) activity.findViewById(id)).getEditText().setText(text);
	}

	/**
	 * Clicks the child at index in layout_flow, the tile row that the area, hotel and style steps
	 * each fill with their own choices.
	 */
	private void tile(int index) {
		((ViewGroup) activity.findViewById(R.id.layout_flow)).getChildAt(index).performClick();
	}

	private Map<String, Object> next(Class<?> expected) {
		activity.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return ((UserConditionMap) next.getSerializableExtra("UserCondition")).map;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void areaWithAHotelOffersTheDistrictsAndGoesToTheHotelStep() throws Exception {
		// Saves the district 110108, which the area step shows before any tile is clicked.
		BizData.setUserSelectedInfo(app, "{\"city_detail_code\":\"110108\"}");
		open(WedAreaActivity.class, condition(true));
		final ViewGroup districts = (ViewGroup) activity.findViewById(R.id.layout_flow);
		// Six tiles appear once Beijing's districts load; tile 0 is the whole city and tile 1
		// gives district 110105.
		until(() -> districts.getChildCount() == 6);
		assertEquals("北京", text(R.id.xlkedt_wedding_city));
		// the saved district wins over the whole city
		assertEquals("海淀区", text(R.id.xlkedt_wedding_area));
		tile(0);
		assertEquals("全北京", text(R.id.xlkedt_wedding_area));
		tile(1);

		Map<String, Object> condition = next(WedHotelActivity.class);
		assertEquals("110105", condition.get("city_detail_code"));
		assertEquals("110000", condition.get("city_code"));
		// KEY_WED_CITY now carries the city JSON together with its detail_list of districts.
		assertTrue(((String) condition.get("KEY_WED_CITY")).contains("\"detail_list\""));
	}

	@Test
	public void areaWithoutAHotelTakesTheTierBudgetAndGoesToTheStyleStep() throws Exception {
		// Tab 1 with tier type 2 makes the step replace the 50000 total with the economical budget
		// it loads for the city.
		UserConditionMap tier = condition(false);
		tier.map.put("KEY_SELECTED_TAB", 1);
		tier.map.put("KEY_TOTAL_BUDGET_TYPE", 2);
		tier.map.put("KEY_TOTAL_BUDGET", 50000);
		final WedAreaActivity area = open(WedAreaActivity.class, tier);
		// With no hotel, the district row is hidden.
		assertEquals(View.GONE, area.findViewById(R.id.layout_area).getVisibility());
		// Beijing's economical budget from get_budget_percent, in yuan
		until(() -> Float.valueOf(100000f).equals(
				((UserConditionMap) field(area, "mUserCondition")).map.get("KEY_TOTAL_BUDGET")));

		// The total is now the Float 100000, not the Integer that was put into the condition, so
		// the comparison uses 100000f.
		assertEquals(100000f, next(WedStyleActivity.class).get("KEY_TOTAL_BUDGET"));
	}

	@Test
	public void areaTakesTheLocatedCityWhenItLoadsTheCities() throws Exception {
		// condition(false) names Beijing as the city, yet the located Shanghai replaces it once
		// the city list has loaded.
		final WedAreaActivity area = open(WedAreaActivity.class, condition(false));
		final LocationClient client = (LocationClient) field(area, "mLocationClient");
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		shadowOf((Geocoder) field(client, "mGeocoder")).setFromLocation(Arrays.asList(address));
		// The geocoder answer is set first and the fix is sent only after the client has started,
		// so the fix resolves to 上海市.
		until(() -> client.isStarted());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		until(() -> "上海".equals(text(R.id.xlkedt_wedding_city)) && area.havePercent());

		// Without a hotel, the area step goes straight to the style step and passes on the located
		// city code.
		assertEquals("310000", next(WedStyleActivity.class).get("city_code"));
	}

	@Test
	public void hotelNeedsATableCountAndHandsOnItsStyle() {
		// hotel_type 2 is shown as 四星酒店, and the saved table count fills the table field.
		BizData.setUserSelectedInfo(app, "{\"hotel_type\":\"2\",\"table_num\":\"8\"}");
		open(WedHotelActivity.class, condition(true));
		assertEquals("四星酒店", text(R.id.xlkedt_hotel_style));
		assertEquals("8", text(R.id.xlkedt_hotel_table));

		type(R.id.xlkedt_hotel_table, "0");
		// Typing 0 leaves the field empty, so Next refuses because no table count is given.
		assertEquals("", text(R.id.xlkedt_hotel_table));
		activity.findViewById(R.id.btn_next).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("请填写婚礼桌数", ShadowToast.getTextOfLatestToast());

		type(R.id.xlkedt_hotel_table, "12");
		// Tile 4 sets hotel_type to "4", and the table count is handed on as the String "12".
		tile(4);
		Map<String, Object> condition = next(WedStyleActivity.class);
		assertEquals("4", condition.get("hotel_type"));
		assertEquals("12", condition.get("table_num"));
	}

	@Test
	public void styleKeepsAtMostThreeAndTheFirstAlone() {
		open(WedStyleActivity.class, condition(true));
		// With nothing tapped, the style is {"0"}. Tapping tiles 1 to 4 keeps only the last three,
		// {2, 3, 4}, and tapping tile 0 clears the others and leaves "0" alone.
		assertArrayEquals(new String[] { "0" }, (String[]) next(WedBudgetActivity.class).get("wed_style"));
		for (int i = 1; i <= 4; i++) {
			tile(i);
		}
		assertArrayEquals(new String[] { "2", "3", "4" }, (String[]) next(WedBudgetActivity.class).get("wed_style"));
		tile(0);
		assertArrayEquals(new String[] { "0" }, (String[]) next(WedBudgetActivity.class).get("wed_style"));
	}

	@Test
	public void budgetSplitsTheTotalSavesThePlanAndOpensTheMainPage() throws Exception {
		UserConditionMap condition = condition(true);
		condition.map.put("table_num", "10");
		condition.map.put("hotel_type", "0");
		condition.map.put("wed_style", new String[] { "1" });
		open(WedBudgetActivity.class, condition);
		// 100000 over hotel and photo, 0.5 : 0.2, to the nearest yuan
		assertEquals("71429", text(R.id.xlkedt_wedding_ground));
		assertEquals("28571", text(R.id.xlkedt_wedding_photo));
		assertEquals(View.GONE, activity.findViewById(R.id.xlkedt_wedding_service).getVisibility());
		// 71429 / 10 = 7142.9, shown with the fraction dropped as 7142 per table.
		assertEquals("每桌约7142元，共10桌", ((TextView) activity.findViewById(R.id.tv_ground_details)).getText());

		// 71429 + 40000 = 111429 exceeds the total of 100000, so Next refuses with the over-budget
		// tip.
		type(R.id.xlkedt_wedding_photo, "40000");
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(app.getString(R.string.more_than_max_budget_tips), ShadowToast.getTextOfLatestToast());
		type(R.id.xlkedt_wedding_photo, "");
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写正确的预算", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Neither refusal saved the record or started a step.
		assertTrue(BizData.getUserSelectedInfo(app).isEmpty());

		// 71429 + 20000 = 91429 fits within 100000, so the plan is saved and the main page opens.
		type(R.id.xlkedt_wedding_photo, "20000");
		activity.findViewById(R.id.btn_next).performClick();
		JSONObject record = new JSONObject(BizData.getUserSelectedInfo(app));
		assertEquals("71429", record.getString("wed_feast"));
		assertEquals("20000", record.getString("wed_dress"));
		// There is no service share, so the record has no wed_celebration key.
		assertFalse(record.has("wed_celebration"));
		assertEquals("110000", record.getString("city_code"));
		assertEquals("10", record.getString("table_num"));
		assertEquals("1", record.getJSONArray("wed_style").getString(0));
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isShowLastGuidePage", false));

		// the main page reads the plan: it stays, with no hand-over back to the wizard
		PreferencesData.setShowGuide(app, true);
		MainActivity mainPage = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertFalse(mainPage.isFinishing());
		Intent started = shadowOf(mainPage).getNextStartedActivity();
		// The check passes if nothing was started or if the class started is outside main.Wed*, so
		// the main page does not send the user back into the wizard.
		assertTrue(started == null || !started.getComponent().getClassName().startsWith("main.Wed"));
	}
}
