package commons;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversion rules, checked against published lunar dates and solar terms. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

	private final DateFormatter mFormatter = new DateFormatter(RuntimeEnvironment.getApplication().getResources());

	/**
	 * `month` is 1-based here, while Calendar's is 0-based. `clear()` zeroes the time fields, so
	 * the instant is local midnight.
	 */
	private static LunarCalendar day(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return new LunarCalendar(c.getTimeInMillis());
	}

	private String name(LunarCalendar date) {
		return mFormatter.getMonthName(date) + mFormatter.getDayName(date);
	}

	@Test
	public void gregorianDatesConvertToPublishedLunarDates() {
		LunarCalendar springFestival = day(2024, 2, 10);
		assertEquals("正月初一", name(springFestival));
		assertEquals(1, springFestival.getLunar(2));
		assertEquals("春节", mFormatter.getLunarFestivalName(springFestival.getLunarFestival()));
		assertEquals(2024, springFestival.getGregorianDate(Calendar.YEAR));
		// Calendar.MONTH is 0-based, so February is compared with the constant rather than 2.
		assertEquals(Calendar.FEBRUARY, springFestival.getGregorianDate(Calendar.MONTH));
		assertEquals(10, springFestival.getGregorianDate(Calendar.DAY_OF_MONTH));
		// This is the eve of 2024-02-10: 腊月 of lunar 2023 has 30 days.
		assertEquals("腊月三十", name(day(2024, 2, 9)));
		assertEquals("二月初一", name(day(2024, 3, 10)));
		// Day 20 is written 二十, but days 21 to 29 use 廿, and day 10 is 初十.
		assertEquals("正月二十", name(day(2024, 2, 29)));
		assertEquals("正月廿一", name(day(2024, 3, 1)));
		assertEquals("正月初十", name(day(2024, 2, 19)));
		// 2023 has a leap second month, which holds no festival
		assertEquals("二月三十", name(day(2023, 3, 21)));
		assertEquals("闰二月初一", name(day(2023, 3, 22)));
		assertEquals("闰二月廿九", name(day(2023, 4, 19)));
		assertEquals("三月初一", name(day(2023, 4, 20)));
		// 腊月 of lunar 2024 has 29 days: its last day is 除夕, the next day the new year
		LunarCalendar eve = day(2025, 1, 28);
		assertEquals("腊月廿九", name(eve));
		assertEquals("除夕", mFormatter.getLunarFestivalName(eve.getLunarFestival()));
		assertEquals("正月初一", name(day(2025, 1, 29)));
		// the new moon at 23:56 China time makes 2027-02-06 the new year
		assertEquals("正月初一", name(day(2027, 2, 6)));
		assertEquals("国庆节", mFormatter.getGregorianFestivalName(day(2024, 10, 1).getGregorianFestival()));
		// -1 means no festival on that day, for both kinds.
		assertEquals(-1, day(2024, 10, 2).getGregorianFestival());
		assertEquals(-1, day(2024, 10, 2).getLunarFestival());
	}

	@Test
	public void theTableCoversEveryPageOfThePager() {
		assertEquals(1900, LunarCalendar.getMinYear());
		assertEquals(2100, LunarCalendar.getMaxYear());
		// the first page starts on Sunday 1899-12-31, the last one ends in January 2100
		assertEquals("冬月廿九", name(day(1899, 12, 31)));
		assertEquals("正月初一", name(day(1900, 1, 31)));
		assertEquals("腊月初一", name(day(2100, 12, 31)));
	}

	@Test
	public void solarTermsFallOnTheirPublishedDays() {
		// n = 1 is 小寒 ... 24 is 冬至; names are looked up with n - 1
		assertEquals("小寒", mFormatter.getSolarTermName(0));
		assertEquals("冬至", mFormatter.getSolarTermName(23));
		// `getSolarTerm(year, n)` gives the day of the month. For 小寒 that is the 6th of January in
		// 2024 and the 5th in 2025.
		assertEquals(6, LunarCalendar.getSolarTerm(2024, 1));
		assertEquals(4, LunarCalendar.getSolarTerm(2024, 3));
		assertEquals(20, LunarCalendar.getSolarTerm(2024, 6));
		assertEquals(4, LunarCalendar.getSolarTerm(2024, 7));
		assertEquals(22, LunarCalendar.getSolarTerm(2024, 18));
		assertEquals(21, LunarCalendar.getSolarTerm(2024, 24));
		assertEquals(22, LunarCalendar.getSolarTerm(2023, 24));
		assertEquals(5, LunarCalendar.getSolarTerm(2025, 1));
	}
}
