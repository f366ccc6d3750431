/*
 * Pages through calendar months: each position is a month index counted from
 * LunarCalendar.getMinYear(), and getItem builds a new CalendarPagerFragment for it, handing over
 * the shared list of preselected dates.
 */
package main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import commons.LunarCalendar;

import java.util.ArrayList;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<LunarCalendar> mDefCalendars = new ArrayList<LunarCalendar>();
	private CalendarPagerFragment mPagerFragment;
	/**
	 * 日历翻页 Adapter
	 * */
	public CalendarPagerAdapter(FragmentManager fm, ArrayList<LunarCalendar> pDefSelected) {
        super(fm);
        mDefCalendars = pDefSelected;
    }
    
    @Override
    public CalendarPagerFragment getItem(int position) {
    	mPagerFragment = CalendarPagerFragment.create(position, mDefCalendars);
		return mPagerFragment;
    }
    
    @Override
    public int getCount() {
    	// The maximum year itself gets no pages: with bounds 1900 and 2000 there would be 100*12 =
    	// 1200 pages, the last being December 1999.
    	int years = LunarCalendar.getMaxYear()-LunarCalendar.getMinYear();
        return years*12;
    }

}
