/*
 * Builds the day cells of one month grid. The constructor turns a month index into a year and
 * month, moves back from the 1st to the Sunday on or before it, and stores the two solar-term days
 * of that month. getView then adds one day per position to that start, picks the lower label and
 * the colours, and keeps the date in mCurrentDate. getCurrentDate therefore returns the date of
 * the cell built most recently.
 */
package main;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import commons.DateFormatter;
import commons.LunarCalendar;
import commons.SystemUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import xlk.marry.business.R;

/**
 * 日历单个单元格信息获取类，
 * 获取单元格的农历、公历、节假日、节气等信息
 * */
public class CalendarTableCellProvider {
	private final String TAG = CalendarTableCellProvider.class.getSimpleName();
	private long mFirstDayMillis = 0;
	private LunarCalendar mCurrentDate;
	private DateFormatter mFomatter;
	private int mSolarTerm1 = 0;
	private int mSolarTerm2 = 0;
	
	public CalendarTableCellProvider(Resources resources,
			int monthIndex) {
		// Example: monthIndex 25 gives the minimum year plus 2 and month 1, which is February
		// because Calendar months count from 0.
		int _Year = LunarCalendar.getMinYear() + monthIndex / 12;
		int _Month = monthIndex % 12;
		Calendar _Calendar = new GregorianCalendar(_Year, _Month, 1);
		// Example: a 1st falling on a Wednesday (DAY_OF_WEEK 4) gives 1-4 = -3, so the grid starts
		// three days earlier; a 1st on a Sunday gives 0.
		int _Offset = Calendar.SUNDAY - _Calendar.get(Calendar.DAY_OF_WEEK);
		_Calendar.add(Calendar.DAY_OF_MONTH, _Offset);
		mFirstDayMillis = _Calendar.getTimeInMillis();
		// Terms are asked for two per month, counted from 1: February (1) asks for terms 3 and 4.
		// The results are compared with the day of month in getView.
		mSolarTerm1 = LunarCalendar.getSolarTerm(_Year, _Month*2+1);
		mSolarTerm2 = LunarCalendar.getSolarTerm(_Year, _Month*2+2);
		mFomatter = new DateFormatter(resources);
	}
	
	public LunarCalendar getCurrentDate(){
		return mCurrentDate;
	}

	public View getView(int position, LayoutInflater inflater, ViewGroup container) {
		// Each position adds a fixed 86,400,000 ms, one day, to the grid's first Sunday.
		mCurrentDate = new LunarCalendar(
				mFirstDayMillis + position * 86400000L);
		
		boolean _IsOutOfRange = false;
		boolean _IsFestival = false;
		boolean _IsSolarTerm = false;
		
		ViewGroup 	_ContentView = (ViewGroup) inflater.inflate(R.layout.view_calendar_day_cell, container, false);
		TextView 	tvCellGregorian = (TextView) _ContentView.findViewById(R.id.tv_cell_gregorian);
		TextView 	tvCellLunar = (TextView) _ContentView.findViewById(R.id.tv_cell_lunar);
		
		/*公历日期*/
		int _GregorianDay = mCurrentDate.getGregorianDate(Calendar.DAY_OF_MONTH);
		
		// First-row days above 7 belong to the previous month. Later, a day below position-13 has
		// wrapped into the next month: position 40 with day 3 gives 3 < 27, so it is out of range,
		// while position 35 with day 29 stays in range.
		if((position < 7 && _GregorianDay > 7) || (position > 7 && _GregorianDay < position-7-6) ){
			_IsOutOfRange = true;
		}
		
		tvCellGregorian.setText(String.valueOf(_GregorianDay));
		
		/*农历日期*/
		int _Index = mCurrentDate.getLunarFestival();
		// Label order: lunar festival, then Gregorian festival, then the month name when
		// getLunar(2) is 1, then a solar term for in-range cells, and otherwise the lunar day
		// name.
		if(_Index >= 0){
			/*显示的农历节日*/
			tvCellLunar.setText(mFomatter.getLunarFestivalName(_Index));
			_IsFestival = true;
		}else {
			_Index = mCurrentDate.getGregorianFestival();
			if(_Index >= 0){
				/*显示的公历节日*/
				tvCellLunar.setText(mFomatter.getGregorianFestivalName(_Index));
				_IsFestival = true;
			}else if(mCurrentDate.getLunar(2)==1){
				/*显示的农历月份*/
				tvCellLunar.setText(mFomatter.getMonthName(mCurrentDate));
			}else if(!_IsOutOfRange && _GregorianDay == mSolarTerm1)	{
				/*显示节气*/
				tvCellLunar.setText(mFomatter.getSolarTermName(mCurrentDate.getGregorianDate(Calendar.MONTH)*2));
				_IsSolarTerm = true;
			}
			else if(!_IsOutOfRange && _GregorianDay == mSolarTerm2)	{
				/*显示节气*/
				tvCellLunar.setText(mFomatter.getSolarTermName(mCurrentDate.getGregorianDate(Calendar.MONTH)*2+1));
				_IsSolarTerm = true;
			}
			else{
				/*显示的农历日期*/
				tvCellLunar.setText(mFomatter.getDayName(mCurrentDate));
			}
		}
		
		/*判断是否是周六周日*/
		Resources _Resources = container.getResources();
		// Columns 0 and 6 are Sunday and Saturday, because each row starts on Sunday.
		if ((position % 7 == 0 || position % 7 == 6) && !_IsOutOfRange) {
			
			tvCellGregorian.setTextColor(_Resources.getColor(R.color.text_red));
			tvCellLunar.setTextColor(_Resources.getColor(R.color.text_red));
			/*将周六周日颜色和其他颜色区分开*/
		}
		
		// The out-of-range grey replaces any weekend red set above; festival and solar-term
		// colours change only the lunar line.
		if(_IsOutOfRange){
			/*判断是否是超出范围*/
			tvCellGregorian.setTextColor(_Resources.getColor(R.color.color_calendar_outrange));
			tvCellLunar.setTextColor(_Resources.getColor(R.color.color_calendar_outrange));
			_ContentView.setClickable(false);		//使超出范围的日期不能被点击
			_ContentView.setFocusable(false);		// a focused cell counts as picked
		}else if(_IsFestival) {
			tvCellLunar.setTextColor(_Resources.getColor(R.color.color_calendar_festival));	//节假日颜色
		}else if(_IsSolarTerm)
			tvCellLunar.setTextColor(_Resources.getColor(R.color.color_calendar_solarterm)); //节气颜色
		
		mCurrentDate.isToday();
		// The tag carries the cell's date, so code holding only the View can read which day it
		// shows.
		_ContentView.setTag(mCurrentDate);
		LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams)_ContentView.getLayoutParams();
		// Weight 1 on every cell splits the row width evenly across the seven days.
		_Params.weight = 1;
		if(SystemUtils.isMiPad()) {
			_Params.height = (int) (1.4 * _Resources.getDimension(R.dimen.margin_space_35dip));
		}
		_ContentView.setLayoutParams(_Params);
		return _ContentView;
	}
}
