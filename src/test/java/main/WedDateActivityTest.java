/*
 * Drives WedDateActivity, the calendar step where up to four wedding dates are chosen within two
 * neighbouring months. open saves a record through BizData and puts a condition holding
 * KEY_IS_HAVE_HOTEL in the intent. It then builds the activity and idles the main looper so that
 * posted work has run. Tests pick days by focusing the calendar cells that findCell finds, turn
 * pages with the arrows or with the title's year-and-month picker, and read the four slots through
 * slots. ApiStub.start runs once for the class, before any activity is built.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import apistub.ApiStub;

import bean.UserConditionMap;

import business.BizData;

import commons.LunarCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

/** The wedding-date step: a saved date is preselected, picks fill the four slots, Next goes on. */
@RunWith(RobolectricTestRunner.class)
public class WedDateActivityTest {

	private WedDateActivity mActivity;

	/**
	 * Returns local midnight of that day in epoch seconds. clear drops the current time fields and
	 * the month argument is one-based, so seconds(2030, 5, 10) sets Calendar month 4; the wed_date
	 * values handed on are compared against these numbers.
	 */
	private static long seconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 1000;
	}

	@BeforeClass
	public static void pointTheAppAtTheStandIn() {
		ApiStub.start();
	}

	/** Opens the step as the wizard does, over a saved record. */
	private void open(String savedRecord) {
		BizData.setUserSelectedInfo(RuntimeEnvironment.getApplication(), savedRecord);
		UserConditionMap condition = new UserConditionMap();
		condition.map.put("KEY_IS_HAVE_HOTEL", Boolean.TRUE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WedDateActivity.class);
		intent.putExtra("UserCondition", condition);
		mActivity = Robolectric.buildActivity(WedDateActivity.class, intent).setup().get();
		// Idling runs the messages the activity posted during setup, before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The record saved by an earlier run of the wizard holds 10 May 2030. */
	private void openWithASavedDate() {
		// wed_date is saved as a one-element array, in the seconds that seconds() computes.
		open("{\"wed_date\":[" + seconds(2030, 5, 10) + "]}");
	}

	private String title() {
		return ((TextView) mActivity.findViewById(R.id.tv_current_date)).getText().toString();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Focuses the cell of that day on the pages shown, as a tap does. */
	private void pick(int year, int month, int day) {
		View cell = findCell(mActivity.findViewById(R.id.vp_calendar), year, month, day, true);
		assertNotNull(year + "-" + month + "-" + day, cell);
		// requestFocus returns true only if the cell can take focus; a day is picked by focusing
		// it, as a tap does.
		assertTrue(cell.requestFocus());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View findCell(View view, int year, int month, int day, boolean inMonth) {
		// A cell is a view tagged with a LunarCalendar. inMonth matches on clickability, so true
		// finds days of the shown month and false finds greyed days of a neighbouring month. The
		// month is compared one-based against Calendar's zero-based MONTH. The search is
		// depth-first and returns the first match, so if several pager pages hold that day, the
		// first page in child order wins.
		if (view.getTag() instanceof LunarCalendar && view.isClickable() == inMonth) {
			LunarCalendar date = (LunarCalendar) view.getTag();
			if (date.getGregorianDate(Calendar.YEAR) == year && date.getGregorianDate(Calendar.MONTH) == month - 1
					&& date.getGregorianDate(Calendar.DAY_OF_MONTH) == day) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findCell(((ViewGroup) view).getChildAt(i), year, month, day, inMonth);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String slot(int id) {
		View slot = mActivity.findViewById(id);
		// A slot that is not VISIBLE reads as null, so empty slots show up as nulls in slots().
		return slot.getVisibility() != View.VISIBLE ? null
				: ((Button) slot.findViewById(R.id.btn_content)).getText().toString();
	}

	private String[] slots() {
		return new String[] { slot(R.id.view_selected_one), slot(R.id.view_selected_two),
				slot(R.id.view_selected_three), slot(R.id.view_selected_four) };
	}

	@Test
	public void picksFourDatesAndGoesOnToTheAreaStep() {
		openWithASavedDate();
		assertEquals("2030年05月", title());
		assertEquals("1/5", ((TextView) mActivity.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("2030年05月10日", slot(R.id.view_selected_one));
		boolean closed = false;
		// Any ACTION_CLOSE_PROGRESS among the broadcasts sent so far counts, and |= keeps the flag
		// true once it is set.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			closed |= "ACTION_CLOSE_PROGRESS".equals(sent.getAction());
		}
		assertTrue(closed);

		pick(2030, 5, 11);
		pick(2030, 5, 12);
		pick(2030, 5, 13);
		assertEquals(Arrays.asList("2030年05月10日", "2030年05月11日", "2030年05月12日", "2030年05月13日"),
				Arrays.asList(slots()));
		// a fifth date replaces the oldest one
		pick(2030, 5, 14);
		assertEquals(Arrays.asList("2030年05月11日", "2030年05月12日", "2030年05月13日", "2030年05月14日"),
				Arrays.asList(slots()));
		// a slot's delete button removes its date and the later ones move up
		mActivity.findViewById(R.id.view_selected_one).findViewById(R.id.iv_delete).performClick();
		// Deleting slot one, which held the 11th, shifts the three later dates up and hides slot
		// four.
		assertEquals(Arrays.asList("2030年05月12日", "2030年05月13日", "2030年05月14日", null), Arrays.asList(slots()));

		click(R.id.btn_next);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WedAreaActivity.class.getName(), next.getComponent().getClassName());
		UserConditionMap condition = (UserConditionMap) next.getSerializableExtra("UserCondition");
		assertEquals(Boolean.TRUE, condition.map.get("KEY_IS_HAVE_HOTEL"));
		// wed_date is handed on as epoch seconds in slot order; the list is compared element by
		// element, so both order and values must match.
		assertEquals(Arrays.asList(seconds(2030, 5, 12), seconds(2030, 5, 13), seconds(2030, 5, 14)),
				condition.map.get("wed_date"));
	}

	@Test
	public void nothingIsPickedBeforeADayIsTapped() {
		open("");
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(slots()));
		// Next stays unclickable while no date is chosen, and turning to the next month adds none.
		assertFalse(mActivity.findViewById(R.id.btn_next).isClickable());
		click(R.id.iv_right_arrow);
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(slots()));
	}

	@Test
	public void theTitlesPickerAndTheArrowsTurnThePages() {
		openWithASavedDate();
		click(R.id.tv_current_date);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		DatePicker yearAndMonth = (DatePicker) picker.findViewById(R.id.dp_year_and_month);
		assertEquals(2030, yearAndMonth.getYear());
		assertEquals(Calendar.MAY, yearAndMonth.getMonth());
		// updateDate moves the picker to February 2032; btn_ok applies it, and the idle lets the
		// page change run.
		yearAndMonth.updateDate(2032, Calendar.FEBRUARY, 1);
		picker.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2032年02月", title());
		assertFalse(picker.isShowing());
		// the saved date of May 2030 is too far from the new month
		assertEquals("仅可以在连续的两个月中选择日期", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(slots()));

		// After 10 Feb 2032 is picked, moving a year ahead and then a month back lands on January
		// 2033, which is out of reach of that date.
		pick(2032, 2, 10);
		click(R.id.iv_right_year_arrow);
		assertEquals("2033年02月", title());
		click(R.id.iv_left_arrow);
		assertEquals("2033年01月", title());
		// February of the year before is no neighbour of January
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(slots()));
		click(R.id.iv_left_year_arrow);
		assertEquals("2032年01月", title());
		click(R.id.iv_right_arrow);
		assertEquals("2032年02月", title());
	}

	@Test
	public void datesMoreThanTwoNeighbouringMonthsApartAreRefused() {
		openWithASavedDate();
		click(R.id.iv_right_arrow);
		assertEquals("2030年06月", title());
		pick(2030, 6, 3);
		assertEquals(Arrays.asList("2030年05月10日", "2030年06月03日", null, null), Arrays.asList(slots()));
		// the grey days of May on June's page cannot be picked
		assertFalse(findCell(mActivity.findViewById(R.id.vp_calendar), 2030, 5, 31, false).requestFocus());
		assertEquals(Arrays.asList("2030年05月10日", "2030年06月03日", null, null), Arrays.asList(slots()));
		// going on to July drops the dates of May
		click(R.id.iv_right_arrow);
		assertEquals("仅可以在连续的两个月中选择日期", ShadowToast.getTextOfLatestToast());
		// Only June's date stays, because June and July are neighbours.
		assertEquals(Arrays.asList("2030年06月03日", null, null, null), Arrays.asList(slots()));
		pick(2030, 7, 1);
		assertEquals(Arrays.asList("2030年06月03日", "2030年07月01日", null, null), Arrays.asList(slots()));
		// a jump by the title's picker drops the dates of both months
		click(R.id.tv_current_date);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.dp_year_and_month)).updateDate(2032, Calendar.FEBRUARY, 1);
		picker.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Neither June nor July 2030 neighbours February 2032, so every slot empties.
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(slots()));
	}
}
