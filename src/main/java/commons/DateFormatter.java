package commons;

import android.content.res.Resources;

import xlk.marry.business.R;

/**
 * Names for the calendar cells: festivals, solar terms, lunar months and days, from the lunar
 * arrays in the resources.
 */
public class DateFormatter {

	private String[] mLunarFestivals;
	private String[] mGregorianFestivals;
	private String[] mSolarTerms;
	/** 〇 一 二 ... 十 */
	private String[] mChineseDigital;
	/** 初 十 廿: the tens of a lunar day */
	private String[] mChinesePrefix;

	public DateFormatter(Resources pResources) {
		mLunarFestivals = pResources.getStringArray(R.array.lunarFestivals);
		mGregorianFestivals = pResources.getStringArray(R.array.gregorianFestivals);
		mSolarTerms = pResources.getStringArray(R.array.solarTerm);
		mChineseDigital = pResources.getStringArray(R.array.chineseDigital);
		mChinesePrefix = pResources.getStringArray(R.array.chinesePrefix);
	}

	public String getLunarFestivalName(int pIndex) {
		return mLunarFestivals[pIndex];
	}

	public String getGregorianFestivalName(int pIndex) {
		return mGregorianFestivals[pIndex];
	}

	/** pIndex 0..23: 小寒, 大寒, 立春 ... 冬至. */
	public String getSolarTermName(int pIndex) {
		return mSolarTerms[pIndex];
	}

	/** 正月, 二月 ... 十月, 冬月, 腊月, with 闰 before a leap month. */
	public String getMonthName(LunarCalendar pCalendar) {
		StringBuilder _Name = new StringBuilder();
		if (pCalendar.mIsLeapMonth) {
			_Name.append("闰");
		}
		int _Month = pCalendar.getLunar(1);
		if (_Month == 1) {
			_Name.append("正");
		} else if (_Month == 11) {
			_Name.append("冬");
		} else if (_Month == 12) {
			_Name.append("腊");
		} else {
			// Months 2 to 10 index mChineseDigital directly; for example, 3 gives 三.
			_Name.append(mChineseDigital[_Month]);
		}
		_Name.append("月");
		return _Name.toString();
	}

	/** 初一 ... 初十, 十一 ... 二十, 廿一 ... 三十. */
	public String getDayName(LunarCalendar pCalendar) {
		int _Day = pCalendar.getLunar(2);
		// Day 10 would otherwise read 十〇 (prefix[1] plus digit 0), so it is written as 初十.
		if (_Day == 10) {
			return mChinesePrefix[0] + mChineseDigital[10];
		}
		// Days 20 and 30 would read 廿〇, and a prefix index of 3 past the array's end. They are
		// written as 二十 and 三十.
		if (_Day == 20 || _Day == 30) {
			return mChineseDigital[_Day / 10] + mChineseDigital[10];
		}
		// For example, 23 gives 廿 plus 三, and 5 gives 初 plus 五.
		return mChinesePrefix[_Day / 10] + mChineseDigital[_Day % 10];
	}
}
