package commons;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One instant with its Gregorian date (in the default time zone) and its Chinese lunar date
 * (year, month, leap month, day). The lunar dates come from LUNAR_INFO, the solar terms are
 * computed from the sun's apparent longitude.
 */
public class LunarCalendar {

	/** The Gregorian years whose months the table converts: pages run from January 1900. */
	private static final int MIN_YEAR = 1900;
	/**
	 * Reported only through getMaxYear. Dates before 1899-02-10 give a lunar day of 0 or below.
	 * Dates past the last table year index beyond LUNAR_INFO.
	 */
	private static final int MAX_YEAR = 2100;

	/** The lunar year of LUNAR_INFO[0]; it holds the days of January 1900 before 正月初一. */
	private static final int FIRST_LUNAR_YEAR = 1899;
	/** 1899-02-10, the first day (正月初一) of lunar year 1899. */
	private static final long FIRST_LUNAR_DAY_MILLIS = utcMidnight(1899, Calendar.FEBRUARY, 10);

	/**
	 * One entry per lunar year from 1899 to 2100. Bits 15..4 are months 1..12 (set = 30 days,
	 * clear = 29), bits 3..0 the leap month (0 = none), bit 16 the leap month's length (set = 30).
	 * Lunar months start on the day (China Standard Time) of the new moon.
	 */
	private static final int[] LUNAR_INFO = {
			0x0ab50, 0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0,
			0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0,
			0x14977, 0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2,
			0x04970, 0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7,
			0x0c950, 0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950,
			0x0b557, 0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950,
			0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57,
			0x056a0, 0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0,
			0x195a6, 0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60,
			0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5,
			0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0,
			0x0cab5, 0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0,
			0x0a930, 0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65,
			0x0d530, 0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520,
			0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20,
			0x0ada0, 0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4,
			0x0aae0, 0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0,
			0x055d4, 0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0,
			0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4,
			0x0d160, 0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150,
			0x0f252, 0x0d520 };

	/**
	 * Lunar (month, day) of the festivals, in the order of R.array.lunarFestivals. Day 0 is the
	 * last day of the month (除夕 is the last day of 腊月, the 29th or the 30th).
	 */
	private static final int[][] LUNAR_FESTIVALS = { { 1, 1 }, { 1, 15 },
			{ 5, 5 }, { 7, 7 }, { 7, 15 }, { 8, 15 }, { 9, 9 }, { 12, 8 },
			{ 12, 23 }, { 12, 0 } };
	/** Gregorian (month, day) of the festivals, in the order of R.array.gregorianFestivals. */
	private static final int[][] GREGORIAN_FESTIVALS = { { 1, 1 }, { 2, 14 },
			{ 3, 8 }, { 3, 12 }, { 4, 1 }, { 5, 1 }, { 5, 4 }, { 6, 1 },
			{ 7, 1 }, { 8, 1 }, { 9, 10 }, { 10, 1 }, { 12, 24 }, { 12, 25 } };

	/**
	 * Earth's heliocentric longitude, VSOP87 series L0..L4 as truncated in Meeus, Astronomical
	 * Algorithms, appendix III: {amplitude (1e-8 rad), phase, frequency (rad per millennium)}.
	 */
	private static final double[][] EARTH_L0 = { { 175347046, 0, 0 },
			{ 3341656, 4.6692568, 6283.07585 }, { 34894, 4.6261, 12566.1517 },
			{ 3497, 2.7441, 5753.3849 }, { 3418, 2.8289, 3.5231 }, { 3136, 3.6277, 77713.7715 },
			{ 2676, 4.4181, 7860.4194 }, { 2343, 6.1352, 3930.2097 }, { 1324, 0.7425, 11506.7698 },
			{ 1273, 2.0371, 529.691 }, { 1199, 1.1096, 1577.3435 }, { 990, 5.233, 5884.927 },
			{ 902, 2.045, 26.298 }, { 857, 3.508, 398.149 }, { 780, 1.179, 5223.694 },
			{ 753, 2.533, 5507.553 }, { 505, 4.583, 18849.228 }, { 492, 4.205, 775.523 },
			{ 357, 2.92, 0.067 }, { 317, 5.849, 11790.629 }, { 284, 1.899, 796.298 },
			{ 271, 0.315, 10977.079 }, { 243, 0.345, 5486.778 }, { 206, 4.806, 2544.314 },
			{ 205, 1.869, 5573.143 }, { 202, 2.458, 6069.777 }, { 156, 0.833, 213.299 },
			{ 132, 3.411, 2942.463 }, { 126, 1.083, 20.775 }, { 115, 0.645, 0.98 },
			{ 103, 0.636, 4694.003 }, { 102, 0.976, 15720.839 }, { 102, 4.267, 7.114 },
			{ 99, 6.21, 2146.17 }, { 98, 0.68, 155.42 }, { 86, 5.98, 161000.69 },
			{ 85, 1.3, 6275.96 }, { 85, 3.67, 71430.7 }, { 80, 1.81, 17260.15 },
			{ 79, 3.04, 12036.46 }, { 75, 1.76, 5088.63 }, { 74, 3.5, 3154.69 },
			{ 74, 4.68, 801.82 }, { 70, 0.83, 9437.76 }, { 62, 3.98, 8827.39 },
			{ 61, 1.82, 7084.9 }, { 57, 2.78, 6286.6 }, { 56, 4.39, 14143.5 },
			{ 56, 3.47, 6279.55 }, { 52, 0.19, 12139.55 }, { 52, 1.33, 1748.02 },
			{ 51, 0.28, 5856.48 }, { 49, 0.49, 1194.45 }, { 41, 5.37, 8429.24 },
			{ 41, 2.4, 19651.05 }, { 39, 6.17, 10447.39 }, { 37, 6.04, 10213.29 },
			{ 37, 2.57, 1059.38 }, { 36, 1.71, 2352.87 }, { 36, 1.78, 6812.77 },
			{ 33, 0.59, 17789.85 }, { 30, 0.44, 83996.85 }, { 30, 2.74, 1349.87 },
			{ 25, 3.16, 4690.48 } };
	private static final double[][] EARTH_L1 = { { 628331966747.0, 0, 0 },
			{ 206059, 2.678235, 6283.07585 }, { 4303, 2.6351, 12566.1517 }, { 425, 1.59, 3.523 },
			{ 119, 5.796, 26.298 }, { 109, 2.966, 1577.344 }, { 93, 2.59, 18849.23 },
			{ 72, 1.14, 529.69 }, { 68, 1.87, 398.15 }, { 67, 4.41, 5507.55 },
			{ 59, 2.89, 5223.69 }, { 56, 2.17, 155.42 }, { 45, 0.4, 796.3 },
			{ 36, 0.47, 775.52 }, { 29, 2.65, 7.11 }, { 21, 5.34, 0.98 },
			{ 19, 1.85, 5486.78 }, { 19, 4.97, 213.3 }, { 17, 2.99, 6275.96 },
			{ 16, 0.03, 2544.31 }, { 16, 1.43, 2146.17 }, { 15, 1.21, 10977.08 },
			{ 12, 2.83, 1748.02 }, { 12, 3.26, 5088.63 }, { 12, 5.27, 1194.45 },
			{ 12, 2.08, 4694 }, { 11, 0.77, 553.57 }, { 10, 1.3, 6286.6 },
			{ 10, 4.24, 1349.87 }, { 9, 2.7, 242.73 }, { 9, 5.64, 951.72 },
			{ 8, 5.3, 2352.87 }, { 6, 2.65, 9437.76 }, { 6, 4.67, 4690.48 } };
	private static final double[][] EARTH_L2 = { { 52919, 0, 0 },
			{ 8720, 1.0721, 6283.0758 }, { 309, 0.867, 12566.152 }, { 27, 0.05, 3.52 },
			{ 16, 5.19, 26.3 }, { 16, 3.68, 155.42 }, { 10, 0.76, 18849.23 },
			{ 9, 2.06, 77713.77 }, { 7, 0.83, 775.52 }, { 5, 4.66, 1577.34 },
			{ 4, 1.03, 7.11 }, { 4, 3.44, 5573.14 }, { 3, 5.14, 796.3 },
			{ 3, 6.05, 5507.55 }, { 3, 1.19, 242.73 }, { 3, 6.12, 529.69 },
			{ 3, 0.31, 398.15 }, { 3, 2.28, 553.57 }, { 2, 4.38, 5223.69 },
			{ 2, 3.75, 0.98 } };
	private static final double[][] EARTH_L3 = { { 289, 5.844, 6283.076 },
			{ 35, 0, 0 }, { 17, 5.49, 12566.15 }, { 3, 5.2, 155.42 }, { 1, 4.72, 3.52 },
			{ 1, 5.3, 18849.23 }, { 1, 5.97, 242.73 } };
	private static final double[][] EARTH_L4 = { { 114, 3.142, 0 },
			{ 8, 4.13, 6283.08 }, { 1, 3.84, 12566.15 } };

	private long mTimeInMillis;
	private Calendar mGregorian;
	/** Lunar year, month (1..12) and day (1..30), indexed by the field getLunar takes. */
	private int[] mLunar = new int[3];
	/** True when mLunar's month is the leap month that follows the month of that number. */
	boolean mIsLeapMonth;
	/** The number of days in the lunar month of this date (29 or 30). */
	private int mDaysInLunarMonth;

	public LunarCalendar(long millis) {
		mTimeInMillis = millis;
		mGregorian = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so the Gregorian fields follow it.
		mGregorian.setTimeInMillis(millis);
		// The day count goes through the Gregorian date, not the instant, so the lunar date
		// follows the date shown whatever the time of day or the time zone.
		int _Days = (int) ((utcMidnight(mGregorian.get(Calendar.YEAR),
				mGregorian.get(Calendar.MONTH),
				mGregorian.get(Calendar.DAY_OF_MONTH)) - FIRST_LUNAR_DAY_MILLIS) / 86400000L);
		// Both ends are UTC midnights, so the difference is a whole number of days with no
		// daylight-saving shift. For example, 1899-02-11 gives 1.
		int _Year = FIRST_LUNAR_YEAR;
		// Whole lunar years are subtracted; _Days is left as the 0-based day within lunar year
		// _Year.
		while (_Days >= daysInYear(_Year)) {
			_Days -= daysInYear(_Year);
			_Year++;
		}
		// A value of 0 never matches _Month, so no leap month is entered.
		int _LeapMonth = LUNAR_INFO[_Year - FIRST_LUNAR_YEAR] & 0xf;
		int _Month = 1;
		boolean _IsLeap = false;
		int _Length = daysInMonth(_Year, _Month, _IsLeap);
		// With leap month 4, the months run 1, 2, 3, 4, leap 4, 5 ... 12.
		while (_Days >= _Length) {
			_Days -= _Length;
			// The leap month comes right after the month of the same number.
			if (_Month == _LeapMonth && !_IsLeap) {
				_IsLeap = true;
			} else {
				_IsLeap = false;
				_Month++;
			}
			_Length = daysInMonth(_Year, _Month, _IsLeap);
		}
		mLunar[0] = _Year;
		mLunar[1] = _Month;
		// Adding 1 turns the 0-based remainder into the day of the month.
		mLunar[2] = _Days + 1;
		mIsLeapMonth = _IsLeap;
		// Kept so festivals on a month's last day (day 0 in LUNAR_FESTIVALS) can be found.
		mDaysInLunarMonth = _Length;
	}

	public static int getMinYear() {
		return MIN_YEAR;
	}

	public static int getMaxYear() {
		return MAX_YEAR;
	}

	/**
	 * The Gregorian day of month (China Standard Time) of the n-th solar term of the year: 1 is
	 * 小寒 (early January), 2 大寒, 3 立春 ... 24 冬至, two in each month.
	 */
	public static int getSolarTerm(int year, int n) {
		// 小寒 is at 285° of the sun's apparent longitude; each term is 15° further.
		double _Angle = (285 + 15 * (n - 1)) % 360;
		// Start from the mean date (小寒 near 6 January) and refine with the sun's mean motion.
		double _Jde = julianDay(utcMidnight(year, Calendar.JANUARY, 6)) + (n - 1) * 15.22;
		// For example, n = 3 gives (285 + 30) % 360 = 315°, and n = 24 gives 630 % 360 = 270°. The
		// loop runs at most ten steps and stops once the difference is below 1e-7°.
		for (int i = 0; i < 10; i++) {
			// The difference is wrapped into -180 to 180, so a target near 0°/360° moves the
			// estimate the short way. One degree is about 365.2422 / 360 days of the sun's mean
			// motion.
			double _Diff = ((_Angle - sunLongitude(_Jde)) % 360 + 540) % 360 - 180;
			_Jde += _Diff * 365.2422 / 360;
			if (Math.abs(_Diff) < 1e-7) {
				break;
			}
		}
		// The series work in dynamical time. Subtracting ΔT (seconds / 86400 as days) gives UT
		// before the clock date is taken.
		double _JdUT = _Jde - deltaT(year) / 86400;
		// The day is read in UTC+8, regardless of the default time zone.
		Calendar _China = new GregorianCalendar(TimeZone.getTimeZone("GMT+08:00"));
		// This is the inverse of julianDay.
		_China.setTimeInMillis(Math.round((_JdUT - 2440587.5) * 86400000L));
		return _China.get(Calendar.DAY_OF_MONTH);
	}

	/** java.util.Calendar's field codes: YEAR, MONTH (0-based), DAY_OF_MONTH. */
	public int getGregorianDate(int field) {
		return mGregorian.get(field);
	}

	/**
	 * A part of the lunar date: 0 the year, 1 the month (1..12), 2 the day of the month (1..30).
	 * The calendar cells ask for 2 and show the month's name on its first day.
	 */
	public int getLunar(int field) {
		// A field outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return mLunar[field];
	}

	/** The index of this date's festival in R.array.lunarFestivals, or -1 (none in a leap month). */
	public int getLunarFestival() {
		// A leap month repeats a month number; without this check, leap 5 day 5 would also match
		// the festival at (5, 5).
		if (mIsLeapMonth) {
			return -1;
		}
		for (int i = 0; i < LUNAR_FESTIVALS.length; i++) {
			// Day 0 resolves to this month's length, so 除夕 is found on the 29th of a short 腊月 and
			// on the 30th of a long one.
			int _Day = LUNAR_FESTIVALS[i][1] == 0 ? mDaysInLunarMonth
					: LUNAR_FESTIVALS[i][1];
			if (LUNAR_FESTIVALS[i][0] == mLunar[1] && _Day == mLunar[2]) {
				return i;
			}
		}
		return -1;
	}

	/** The index of this date's festival in R.array.gregorianFestivals, or -1. */
	public int getGregorianFestival() {
		for (int i = 0; i < GREGORIAN_FESTIVALS.length; i++) {
			// Calendar.MONTH is 0-based, while the table is 1-based.
			if (GREGORIAN_FESTIVALS[i][0] == mGregorian.get(Calendar.MONTH) + 1
					&& GREGORIAN_FESTIVALS[i][1] == mGregorian
							.get(Calendar.DAY_OF_MONTH)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isToday() {
		Calendar _Today = Calendar.getInstance();
		// Both dates are compared in the default time zone.
		return _Today.get(Calendar.YEAR) == mGregorian.get(Calendar.YEAR)
				&& _Today.get(Calendar.DAY_OF_YEAR) == mGregorian
						.get(Calendar.DAY_OF_YEAR);
	}

	public long getTimeInMillis() {
		return mTimeInMillis;
	}

	private static int daysInYear(int pYear) {
		int _Days = 0;
		for (int _Month = 1; _Month <= 12; _Month++) {
			_Days += daysInMonth(pYear, _Month, false);
		}
		if ((LUNAR_INFO[pYear - FIRST_LUNAR_YEAR] & 0xf) != 0) {
			// The leap month's length is bit 16 alone, so the month argument is ignored when
			// pIsLeap is true.
			_Days += daysInMonth(pYear, 0, true);
		}
		return _Days;
	}

	private static int daysInMonth(int pYear, int pMonth, boolean pIsLeap) {
		int _Info = LUNAR_INFO[pYear - FIRST_LUNAR_YEAR];
		// For example, month 1 tests 0x8000 (bit 15), month 12 tests 0x10 (bit 4), and the leap
		// month tests 0x10000.
		int _Bit = pIsLeap ? 0x10000 : 0x10000 >> pMonth;
		return (_Info & _Bit) != 0 ? 30 : 29;
	}

	private static long utcMidnight(int pYear, int pMonth, int pDay) {
		Calendar _Utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, which would otherwise keep the current time of day.
		_Utc.clear();
		// pMonth is 0-based, as in Calendar.JANUARY.
		_Utc.set(pYear, pMonth, pDay);
		return _Utc.getTimeInMillis();
	}

	private static double julianDay(long pMillis) {
		// 2440587.5 is the Julian day of 1970-01-01 00:00 UTC, the Unix epoch.
		return pMillis / 86400000.0 + 2440587.5;
	}

	/** TT - UT in seconds (Espenak and Meeus polynomials for 1900-2150). */
	private static double deltaT(double pYear) {
		double t;
		if (pYear < 1920) {
			t = pYear - 1900;
			return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t
					- 0.000197 * t * t * t * t;
		}
		if (pYear < 1941) {
			t = pYear - 1920;
			return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t;
		}
		if (pYear < 1961) {
			t = pYear - 1950;
			// Here t counts from 1950, and in the next branch from 1975, not from the start of
			// each range.
			return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
		}
		if (pYear < 1986) {
			t = pYear - 1975;
			return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
		}
		if (pYear < 2005) {
			t = pYear - 2000;
			return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t
					+ 0.000651814 * t * t * t * t + 0.00002373599 * t * t * t * t * t;
		}
		if (pYear < 2050) {
			t = pYear - 2000;
			return 62.92 + 0.32217 * t + 0.005589 * t * t;
		}
		// pYear is a double, so (pYear - 1820) / 100 is not truncated.
		return -20 + 32 * Math.pow((pYear - 1820) / 100, 2) - 0.5628 * (2150 - pYear);
	}

	private static double series(double[][] pTerms, double pTau) {
		double _Sum = 0;
		for (double[] _Term : pTerms) {
			// Each term adds amplitude · cos(phase + frequency · τ).
			_Sum += _Term[0] * Math.cos(_Term[1] + _Term[2] * pTau);
		}
		return _Sum;
	}

	/** The sun's apparent geocentric longitude in degrees at the Julian ephemeris day pJde. */
	private static double sunLongitude(double pJde) {
		// τ is in Julian millennia from J2000.0 (JD 2451545.0).
		double _Tau = (pJde - 2451545.0) / 365250.0;
		// Horner form of L0 + L1τ + L2τ² + L3τ³ + L4τ⁴, in radians after dividing by 1e8.
		double _L = (series(EARTH_L0, _Tau) + _Tau * (series(EARTH_L1, _Tau)
				+ _Tau * (series(EARTH_L2, _Tau) + _Tau * (series(EARTH_L3, _Tau)
				+ _Tau * series(EARTH_L4, _Tau))))) / 1e8;
		// T is in Julian centuries for the terms below. Adding 180° turns Earth's heliocentric
		// longitude into the sun's geocentric one.
		double _T = _Tau * 10;
		// Geocentric longitude, corrected to FK5.
		double _Longitude = Math.toDegrees(_L) + 180 - 0.09033 / 3600;
		// Nutation in longitude and aberration, in arc seconds.
		double _Omega = Math.toRadians(125.04452 - 1934.136261 * _T);
		double _SunMean = Math.toRadians(280.4665 + 36000.7698 * _T);
		double _MoonMean = Math.toRadians(218.3165 + 481267.8813 * _T);
		double _Nutation = -17.20 * Math.sin(_Omega) - 1.32 * Math.sin(2 * _SunMean)
				- 0.23 * Math.sin(2 * _MoonMean) + 0.21 * Math.sin(2 * _Omega);
		double _Anomaly = Math.toRadians(357.52911 + 35999.05029 * _T);
		// The sun's distance in astronomical units, from the mean anomaly.
		double _Distance = 1.000140 - 0.016708 * Math.cos(_Anomaly) - 0.000139
				* Math.cos(2 * _Anomaly);
		// Nutation is added, and aberration (20.4898″ over the distance) is subtracted. Both are
		// in arc seconds, hence the division by 3600.
		_Longitude += (_Nutation - 20.4898 / _Distance) / 3600;
		// Java's % keeps the sign, so adding 360 and taking % again gives 0 to 360.
		return (_Longitude % 360 + 360) % 360;
	}
}
