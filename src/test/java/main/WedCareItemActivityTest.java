/*
 * Drives WedCareItemActivity, the step that takes a city, a total budget and the ticked items and
 * hands a UserConditionMap on to WedDateActivity. Tests wait with until for havePercent before
 * they type a budget or tick items, because the checks on Next depend on those percentages. next
 * clicks btn_next and returns the started intent, or null when the step refuses. One test feeds a
 * location fix and a geocoder answer through Robolectric shadows, and reaches the activity's
 * private location objects by reflection through field.
 */
package main;

import static base.AppThreads.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import base.AppThreads;

import bean.BudgetAndPercent;
import bean.UserConditionMap;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.MyLocation;
import view.RichStyleEditText;
import view.WedCareItemView;
import xlk.marry.business.R;

/** The wedding items: city, budget and items, Next to the date step. */
@RunWith(RobolectricTestRunner.class)
public class WedCareItemActivityTest {

	private Application app;
	private WedCareItemActivity activity;

	@Before
	public void setUp() {
		WizardTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	private void open() {
		activity = Robolectric.buildActivity(WedCareItemActivity.class).setup().get();
	}

	private String city() {
		return ((TextView) activity.findViewById(R.id.tv_wed_city)).getText().toString();
	}

	/**
	 * Clicks the iv_right_img inside the item view, which toggles that item's tick.
	 */
	private void tick(int item) {
		activity.findViewById(item).findViewById(R.id.iv_right_img).performClick();
	}

	private void budget(String amount) {
		((RichStyleEditText) activity.findViewById(R.id.xlkedt_wedding_budget)).getEditText().setText(amount);
	}

	private Intent next() {
		activity.findViewById(R.id.btn_next).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void locatedCityBudgetAndItemsGoToTheDateStep() throws Exception {
		// the device is in Shanghai
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// These coordinates lie in Shanghai, but the city name comes from the geocoder answer set
		// below, not from the numbers.
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		open();
		// Reflection reads the private myLocation from the activity, then its mLocationClient,
		// whose private mGeocoder is given the canned 上海市 address.
		Object client = MyLocation.class.getField("mLocationClient").get(field(activity, "myLocation"));
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		shadowOf((Geocoder) field(client, "mGeocoder")).setFromLocation(Arrays.asList(address));

		// a fix that came before the city was known is ignored; the next one names it
		shadowOf(locationManager).simulateLocation(fix);
		// 上海市 is shown as 上海; both the name and the percentages are awaited because Next checks
		// both.
		until(() -> "上海".equals(city()) && activity.havePercent());
		budget("100000");
		tick(R.id.wedCareItem_hotel);
		tick(R.id.wedCareItem_photo);
		Intent next = next();

		assertEquals(WedDateActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> condition = ((UserConditionMap) next.getSerializableExtra("UserCondition")).map;
		assertEquals("310000", condition.get("city_code"));
		// The typed "100000" arrives as an Integer; the tab is 0 because the right tab was never
		// opened.
		assertEquals(100000, condition.get("KEY_TOTAL_BUDGET"));
		assertEquals(0, condition.get("KEY_SELECTED_TAB"));
		assertEquals(true, condition.get("KEY_IS_HAVE_HOTEL"));
		assertEquals(true, condition.get("KEY_IS_HAVE_PHOTO"));
		assertEquals(false, condition.get("KEY_IS_HAVE_SERVICE"));
		// The delta is 0, so the float must be exactly 0.5.
		assertEquals(0.5f, ((BudgetAndPercent) condition.get("KEY_BUDGET_AND_PERCENT")).hotel_percent, 0);
	}

	@Test
	public void aTierFromTheDialogSetsTheTotal() throws Exception {
		open();
		until(() -> activity.havePercent());
		// Switching to the right tab makes the tier field usable, and its click opens a dialog
		// that lists each tier with its total.
		activity.findViewById(R.id.tv_right_tab).performClick();
		activity.findViewById(R.id.xlkedt_wedding_type).performClick();
		ListView tiers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.my_list_view);
		assertEquals("豪华型(400000元)", tiers.getAdapter().getItem(0));
		// Choosing row 0, the 400000 tier, gives the total 400000 and KEY_TOTAL_BUDGET_TYPE 0 on
		// tab 1.
		tiers.performItemClick(null, 0, 0);
		tick(R.id.wedCareItem_service);

		Map<String, Object> condition = ((UserConditionMap) next().getSerializableExtra("UserCondition")).map;
		// No location is simulated in this test, so the city code stays 110000.
		assertEquals("110000", condition.get("city_code"));
		assertEquals(400000, condition.get("KEY_TOTAL_BUDGET"));
		assertEquals(1, condition.get("KEY_SELECTED_TAB"));
		assertEquals(0, condition.get("KEY_TOTAL_BUDGET_TYPE"));
	}

	@Test
	public void nextRefusesWithAMessage() throws Exception {
		open();
		// no budgets yet
		assertNull(next());
		assertEquals("数据异常，请重新选择所在城市", ShadowToast.getTextOfLatestToast());
		until(() -> activity.havePercent());
		// Because 19 is refused and 20 gets past the budget check, 20 is the lowest accepted
		// amount; with no item ticked, the next refusal is at_least_one.
		budget("19");
		assertNull(next());
		assertEquals("请填写正确的预算", ShadowToast.getTextOfLatestToast());
		budget("20");
		assertNull(next());
		assertEquals(app.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());

		// the last ticked item cannot be unticked
		tick(R.id.wedCareItem_hotel);
		// Clearing the toasts means the assertion below proves that the second tick produced its
		// own message.
		ShadowToast.reset();
		tick(R.id.wedCareItem_hotel);
		assertTrue(((WedCareItemView) activity.findViewById(R.id.wedCareItem_hotel)).isChecked());
		assertEquals(app.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads a private field by its declared name on the object's runtime class only, so a field
	 * inherited from a superclass is not found and an exception is thrown.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
