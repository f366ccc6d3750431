/*
 * Builds one month page as a table of six rows of seven day cells taken from
 * CalendarTableCellProvider, with a divider line added after each row. Each cell is checked
 * against the static list of preselected dates. A match stores the cell and removes the date from
 * the list, and the stored cells get focus in onViewCreated, because a focused cell counts as
 * picked. create replaces that static list on every call, so all pages read whichever list was
 * handed over last.
 */
package main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import commons.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import xlk.marry.business.R;

/**
 * 
 * 日历翻页 Fragment
 */
public class CalendarPagerFragment extends Fragment {
	private static final String TAG = CalendarPagerFragment.class.getSimpleName();
	public static final String ARG_PAGE = "page";
	private int  mMonthIndex;
	/**
	 * Static, so every page shares one list; a date leaves it on the first page whose cell
	 * matches, and later pages never match it again.
	 */
	private static ArrayList<LunarCalendar> mDefCalendars = new ArrayList<LunarCalendar>();
	/**
	 * Filled while onCreateView builds the cells and emptied in onViewCreated after focus is
	 * requested.
	 */
	private ArrayList<View> mDefSelectedView = new ArrayList<View>();	/*已选日期获得焦点*/
	
	/**
	 * The month index goes into the arguments Bundle, so it is restored when the fragment is
	 * recreated; the date list is only held in the static field.
	 */
	public static CalendarPagerFragment create(int monthIndex,
			ArrayList<LunarCalendar> pDefCalendars) {
		mDefCalendars = pDefCalendars;
		CalendarPagerFragment _Fragment = new CalendarPagerFragment();
		Bundle _Args = new Bundle();
		_Args.putInt(ARG_PAGE, monthIndex);
		_Fragment.setArguments(_Args);
		return _Fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Depends on create having set the arguments; a fragment built any other way has none
		// here.
		mMonthIndex = getArguments().getInt(ARG_PAGE);
	}
	
	
	public ArrayList<View> getDefSelectedView(){
		return mDefSelectedView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TableLayout 				_TableView;
		TableRow				    _TableRow;
		View						_CellView;
		View						_Line;
		LinearLayout.LayoutParams	_LayoutParams;
		CalendarTableCellProvider	_Adpt;
		
		
		_TableView = (TableLayout) inflater.inflate(R.layout.view_calendar_table, container, false);
		_Adpt = new CalendarTableCellProvider(getResources(), mMonthIndex);
		
		// Six rows of seven cells hold any month, because the provider starts the grid on the
		// Sunday on or before the 1st; each cell's position is row*7+column, from 0 to 41.
		for (int row = 0; row < 6; row++) {
			_TableRow = new TableRow(_TableView.getContext());
			for (int column = 0; column < 7; column++) {
				_CellView = _Adpt.getView(row * 7 + column, inflater, _TableRow);
				// The context of the container must implement View.OnFocusChangeListener, or this
				// cast throws ClassCastException.
				_CellView.setOnFocusChangeListener((View.OnFocusChangeListener) container.getContext());
				// Must come right after getView, because getCurrentDate returns the date of the
				// cell the provider built last.
				isDefSelected(_CellView,_Adpt.getCurrentDate());
				
				_TableRow.addView(_CellView);
				
			}
			_Line = new View(_TableView.getContext());
			_Line.setBackgroundColor(getResources().getColor(R.color.divider_line_horizontal));	
			_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.border_line_height_1));
			_Line.setLayoutParams(_LayoutParams);
			
			_TableView.addView(_TableRow);
			_TableView.addView(_Line);
		}
		
		return _TableView;
	}

	/**
	 * A date matches only a clickable cell with the same year, month and day. Out-of-range cells
	 * are made unclickable, so a neighbouring month's day shown in the grid never claims the date.
	 */
	private void isDefSelected(View pView,LunarCalendar pCurrentDate) {

		// getCurrentDate() holds the date of the cell just built, so it matches pView. -1 makes no
		// stored month or year match when it is null.
		int _Month = pCurrentDate == null ? -1 :pCurrentDate.getGregorianDate(Calendar.MONTH);
		int _Year = pCurrentDate == null ? -1 :pCurrentDate.getGregorianDate(Calendar.YEAR);
		String _Gregorian = ((TextView)pView.findViewById(R.id.tv_cell_gregorian)).getText().toString();
		
		Iterator<LunarCalendar> _Ite = mDefCalendars.iterator();
		while(_Ite.hasNext()){
			LunarCalendar _Calendar = _Ite.next();
			boolean _SameMonth = _Calendar.getGregorianDate(Calendar.MONTH) == _Month && _Calendar.getGregorianDate(Calendar.YEAR) == _Year;
			// The cell's day number is compared as text with the stored day of month. The month and
			// year checks tell apart equal day numbers from other months.
			boolean _IsSameDay = String.valueOf(_Calendar.getGregorianDate(Calendar.DAY_OF_MONTH)).equals(_Gregorian);
			if(_SameMonth && _IsSameDay && pView.isClickable()){
				mDefSelectedView.add(pView);
				_Ite.remove();
				mDefCalendars.remove(_Calendar);
			}
		}
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has filled the list, so every cell matched during this build
		// asks for focus.
		for (View pView : mDefSelectedView) {
			pView.requestFocus();
		}
		mDefSelectedView.clear();
	}
	
	
	
}
