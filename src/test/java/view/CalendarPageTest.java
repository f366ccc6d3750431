/*
 * Checks that a CalendarPage laid out for the current month shows each day number in its cell, and
 * the names of the month's two solar terms on their days unless another name comes first. Cells
 * run row by row, seven to a row, from Sunday.
 */
package view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import commons.DateFormatter;
import commons.LunarCalendar;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {

	private static final int[] COLUMNS = { R.id.v_sun, R.id.v_mon, R.id.v_tue, R.id.v_wed, R.id.v_thu, R.id.v_fri, R.id.v_sat };

	/**
	 * Cell index to row and column: cell 9 is row 9 / 7 = 1, column 9 % 7 = 2, which is Tuesday.
	 */
	private static String text(CalendarPage page, int cell, int id) {
		View day = ((ViewGroup) page.getChildAt(cell / 7)).findViewById(COLUMNS[cell % 7]);
		return ((TextView) day.findViewById(id)).getText().toString();
	}

	@Test
	public void thisMonthShowsEachOfItsDaysAndItsSolarTerms() {
		CalendarPage page = new CalendarPage(Robolectric.buildActivity(Activity.class).setup().get(), null);
		page.onFinishInflate();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Blank cells before day 1, since SUNDAY is 1: a month that starts on a Wednesday (4)
		// gives lead 3, so day 1 is cell 3.
		int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int day = 1; day <= first.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			assertEquals(String.valueOf(day), text(page, lead + day - 1, R.id.tv_cell_gregorian));
		}

		DateFormatter names = new DateFormatter(page.getResources());
		// Two terms per month, numbered from 1: January (MONTH 0) has terms 1 and 2;
		// getSolarTermName takes the zero-based term - 1.
		for (int term = first.get(Calendar.MONTH) * 2 + 1; term <= first.get(Calendar.MONTH) * 2 + 2; term++) {
			int day = LunarCalendar.getSolarTerm(first.get(Calendar.YEAR), term);
			// Moves the calendar to the term's day so a LunarCalendar can be built for that date.
			first.set(Calendar.DAY_OF_MONTH, day);
			LunarCalendar date = new LunarCalendar(first.getTimeInMillis());
			// A festival or the first day of a lunar month is named before a solar term.
			if (date.getLunarFestival() < 0 && date.getGregorianFestival() < 0 && date.getLunar(2) != 1) {
				assertEquals(names.getSolarTermName(term - 1), text(page, lead + day - 1, R.id.tv_cell_lunar));
			}
		}
	}
}
