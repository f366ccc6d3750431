/*
 * Drives one first run from the launcher to the main page across real activities, and checks the
 * plan that is saved. Each step's started intent is taken from the current screen's shadow and
 * used to build the next screen, so control passes the way the system would pass it. The fields
 * screen and handed carry that state between the helpers: open sets screen, next records the
 * intent it hands on, and started reads from whichever screen is current. The wizard's choices
 * travel in the "UserCondition" extra and are checked after each step. The saved record and the
 * recommendation lists are then checked against ApiStub's answers, with background work awaited
 * through AppThreads.until.
 */
package main;

import static base.AppThreads.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import bean.BudgetAndPercent;
import bean.HotelItem;
import bean.UserConditionMap;

import business.BizData;

import commons.LunarCalendar;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import view.RichStyleEditText;
import xlk.marry.business.R;

/** From a fresh install as a user goes: guide, wizard with a city from the list, the saved plan's notice and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunFlowTest {

	/**
	 * The activity the helpers act on; open sets it, and it is reset by hand when a result is fed
	 * back to an earlier screen.
	 */
	private Activity screen;
	/**
	 * The intent the last call to next captured, so the following step can be opened from it with
	 * its extras.
	 */
	private Intent handed;

	@After
	public void drain() throws Exception {
		// Flushes work still queued on the app's threads so it cannot spill into another test.
		AppThreads.drain();
	}

	/** Builds the activity the intent names, as the system does. */
	private Activity open(Intent intent) throws Exception {
		// Resolves the class from the intent's component name, so any step can be opened without
		// naming its type, and passes the intent so its extras reach the new screen.
		screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		return screen;
	}

	/** The screen the current one started; it must be the expected one. */
	private Intent started(Class<?> expected) {
		// Reading the next started activity also removes it, so each step's intent can be taken
		// only once.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Next, to the expected step: what it is handed. */
	private Map<String, Object> next(Class<?> expected) {
		screen.findViewById(R.id.btn_next).performClick();
		handed = started(expected);
		// Each wizard step hands on the accumulated choices as a UserConditionMap; returning its
		// map lets the test check what the step added.
		return ((UserConditionMap) handed.getSerializableExtra("UserCondition")).map;
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Tiles are picked by position in layout_flow, so an index depends on the order in which the
	 * screen fills the flow.
	 */
	private void tile(int index) {
		((ViewGroup) screen.findViewById(R.id.layout_flow)).getChildAt(index).performClick();
	}

	private void type(int id, String text) {
		((RichStyleEditText) screen.findViewById(id)).getEditText().setText(text);
	}

	@Test
	public void fromTheLauncherThroughTheWizardToTheRecommendationsOfThePlan() throws Exception {
		WizardTestSupport.freshStart();
		ApiStub.reset();
		Application app = RuntimeEnvironment.getApplication();

		// fresh install: the launcher shows the guide; its last page's button opens the main page
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		open(started(GuidePage.class));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
		// Jumps straight to the last page; the loop then clicks the button of whichever child
		// shows bottom_view, instead of assuming which child holds that page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.bottom_view).getVisibility() == View.VISIBLE) {
				pager.getChildAt(i).findViewById(R.id.button_ok).performClick();
			}
		}
		open(started(MainActivity.class));
		// With no saved plan the main page forwards to the wizard's first step; the cast keeps a
		// typed reference for the havePercent wait.
		final WedCareItemActivity items = (WedCareItemActivity) open(started(WedCareItemActivity.class));

		// the city from the picker's list, two items, a budget
		until(() -> items.havePercent());
		// Opening the picker from the city field, then typing a name and clicking the search box,
		// picks that city from the list.
		click(R.id.tv_wed_city);
		Intent pick = started(SelectCityActivity.class);
		Activity picker = open(pick);
		until(() -> ((ListView) picker.findViewById(R.id.listview)).getAdapter() != null);
		// The picker's result is fed back to the items screen by hand, because Robolectric does
		// not deliver results between activities built separately.
		type(R.id.xlkedt_search, "上海");
		click(R.id.xlkedt_search);
		shadowOf(items).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// receiveResult ran on items, so screen is pointed back at it before next reads the intent
		// it starts.
		screen = items;
		AppThreads.drain();
		screen.findViewById(R.id.wedCareItem_hotel).findViewById(R.id.iv_right_img).performClick();
		screen.findViewById(R.id.wedCareItem_photo).findViewById(R.id.iv_right_img).performClick();
		type(R.id.xlkedt_wedding_budget, "100000");
		Map<String, Object> condition = next(WedDateActivity.class);
		// The code of the city picked from the list has reached the condition map.
		assertEquals("310000", condition.get("city_code"));
		assertEquals(450000f, ((BudgetAndPercent) condition.get("KEY_BUDGET_AND_PERCENT")).luxury_budget, 0);

		// a day of next month
		open(handed);
		// Moves the calendar on by one month; idling the main looper lets the pager settle before
		// the cell is looked up.
		click(R.id.iv_right_arrow);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the year and month of this calendar are used; day 15 of that month is the day
		// picked.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, 1);
		View cell = WedDateActivityTest.findCell(screen.findViewById(R.id.vp_calendar), day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, 15, true);
		// Focusing the cell is what selects the date before next is pressed.
		cell.requestFocus();
		condition = next(WedAreaActivity.class);
		// wed_date holds seconds, hence the division by 1000, and it is a list with a single
		// entry.
		long date = ((LunarCalendar) cell.getTag()).getTimeInMillis() / 1000;
		assertEquals(Arrays.asList(date), condition.get("wed_date"));

		// the district, the hotel's type and tables, a style, the budget split as offered
		open(handed);
		// The district tiles load in the background; three are expected, and index 2 is district
		// 310104.
		until(() -> ((ViewGroup) screen.findViewById(R.id.layout_flow)).getChildCount() == 3);
		tile(2);
		assertEquals("310104", next(WedHotelActivity.class).get("city_detail_code"));
		open(handed);
		// Ten tables here are what the feast budget is later divided over.
		type(R.id.xlkedt_hotel_table, "10");
		tile(2);
		assertEquals("2", next(WedStyleActivity.class).get("hotel_type"));
		open(handed);
		tile(1);
		next(WedBudgetActivity.class);
		open(handed);
		// The budget step's next starts the main page, not another wizard step, so its intent is
		// read with started.
		click(R.id.btn_next);

		// the main page with the notice over it, its cards from the recommendations
		final MainActivity main = (MainActivity) open(started(MainActivity.class));
		// After the wizard the notice fragment sits over the main page, and its cards fill in the
		// background.
		final View notice = main.mainHelper.wedNoticeFragment.getView();
		final LinearLayout cards = (LinearLayout) notice.findViewById(R.id.rec_linear);
		until(() -> cards.getChildCount() == 2 && cards.getChildAt(1).getTag() != null);
		// Card tags are joined, so "01" means the first card came from page 0 and the second from
		// page 1.
		assertEquals("01", cards.getChildAt(0).getTag() + "" + cards.getChildAt(1).getTag());
		assertEquals("徐汇花园酒店", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// btn_1 closes the notice; a second of looper time lets its delayed close run, after which
		// the fragment reference is null.
		notice.findViewById(R.id.btn_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(main.mainHelper.wedNoticeFragment);
		assertEquals(0, main.view_pager_rec.getCurrentItem());

		// The saved plan is JSON with budgets as yuan strings: wed_feast 71429 and wed_dress 28571
		// add up to the 100000 typed earlier, and no celebration item was ticked, so that key is
		// absent.
		JSONObject record = new JSONObject(BizData.getUserSelectedInfo(app));
		assertEquals("310000", record.getString("city_code"));
		assertEquals("310104", record.getString("city_detail_code"));
		assertEquals(date, record.getJSONArray("wed_date").getLong(0));
		assertEquals("10", record.getString("table_num"));
		assertEquals("2", record.getString("hotel_type"));
		assertEquals("1", record.getJSONArray("wed_style").getString(0));
		assertEquals("71429", record.getString("wed_feast"));
		assertEquals("28571", record.getString("wed_dress"));
		assertFalse(record.has("wed_celebration"));
		// the only four-star hotel of Xuhui within 7142 a table, the only Shanghai photo set within budget
		ListView hotels = (ListView) main.recView.fragment_0.getView().findViewById(R.id.my_list_view);
		assertEquals(1, hotels.getAdapter().getCount());
		assertEquals("2002", ((HotelItem) hotels.getAdapter().getItem(0)).sid);
		// The photo result is matched by city code, while the hotel result is limited to the
		// district.
		ListView photos = (ListView) main.recView.fragment_1.getView().findViewById(R.id.my_list_view);
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals("310000", ((HotelItem) photos.getAdapter().getItem(0)).cid);
	}
}
