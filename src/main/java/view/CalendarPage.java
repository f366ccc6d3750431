/*
 * Builds a fixed 6×7 month grid for the current month. The attribute constructor inflates six week
 * rows and stores each cell's views, and onFinishInflate then fills every cell. The grid starts on
 * the Sunday on or before the 1st. Each cell shows the Gregorian day, and below it a lunar
 * festival, a Gregorian festival, a lunar month name, a solar term or the lunar day, in that order
 * of priority. Cells outside the month are greyed and unclickable, and weekend cells inside it are
 * red. Every cell view is tagged with its LunarCalendar.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import commons.DateFormatter;
import commons.LunarCalendar;
import commons.MyLog;
import commons.SystemUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import xlk.marry.business.R;

/**
 * 日历页，每格显示公历日期，下一行显示农历/节假日/节气。
 */
public class CalendarPage extends LinearLayout {

	private static final String TAG = CalendarPage.class.getSimpleName();

	/**
	 * 日历控件总空间
	 */
	public CalendarPage(Context context) {
		super(context);
	}

	public CalendarPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext must be set before initView, because the week rows are inflated with it.
		mContext = context;
		initView();
		getAttributes(context, attrs);
	}

	/**
	 * 42 cells make 6 weeks of 7; cell index = week * 7 + column, and column 0 is Sunday.
	 */
	private View[] vDays = new View[42];
	/**
	 * These arrays share the index scheme of vDays, so index i in each refers to the same cell.
	 */
	private TextView[] tvGregorianDays = new TextView[42]; // 显示的公历-日，
															// 共42天
	private TextView[] tvLunarDays = new TextView[42]; // 显示的农历/农历节假日/节气
	/**
	 * Holds the milliseconds of the Sunday shown in the first cell.
	 */
	private long mFirstDayMills = 0; // 第一天的时间
	private int mSolarTerm1 = 0; // 本月第一个节气，从1开始计算的，为第几天
	private int mSolarTerm2 = 0; // 本月第二个节气，从1开始计算的，为第几天
	private LunarCalendar[] mCurrLunarDays = new LunarCalendar[42]; // 当前显示农历详细信息
	private Context mContext;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initData();
	}

	// 布局总空间
	private void initView() {
		// 最外层，整体布局
		LayoutParams _Params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(_Params);
		setOrientation(LinearLayout.VERTICAL);

		// 中层，星期布局，默认是6个星期，inflate 子布局 view_calendar_week
		for (int i = 0; i < vDays.length / 7; i++) {
			// 单层，inflate 子布局 view_calendar_week
			View vWeek = inflate(mContext, R.layout.view_calendar_week, null);

			// Columns map Sunday through Saturday to offsets 0 to 6. For example, the Wednesday of
			// the third row (i = 2) is cell 17.
			vDays[i * 7 + 0] = vWeek.findViewById(R.id.v_sun); // 周日
			tvGregorianDays[i * 7 + 0] = (TextView) vDays[i * 7 + 0]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 0] = (TextView) vDays[i * 7 + 0]
					.findViewById(R.id.tv_cell_lunar);
			vDays[i * 7 + 1] = vWeek.findViewById(R.id.v_mon); // 周一
			tvGregorianDays[i * 7 + 1] = (TextView) vDays[i * 7 + 1]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 1] = (TextView) vDays[i * 7 + 1]
					.findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 2] = vWeek.findViewById(R.id.v_tue); // 周二
			tvGregorianDays[i * 7 + 2] = (TextView) vDays[i * 7 + 2]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 2] = (TextView) vDays[i * 7 + 2]
					.findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 3] = vWeek.findViewById(R.id.v_wed); // 周三
			tvGregorianDays[i * 7 + 3] = (TextView) vDays[i * 7 + 3]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 3] = (TextView) vDays[i * 7 + 3]
					.findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 4] = vWeek.findViewById(R.id.v_thu); // 周四
			tvGregorianDays[i * 7 + 4] = (TextView) vDays[i * 7 + 4]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 4] = (TextView) vDays[i * 7 + 4]
					.findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 5] = vWeek.findViewById(R.id.v_fri); // 周五
			tvGregorianDays[i * 7 + 5] = (TextView) vDays[i * 7 + 5]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 5] = (TextView) vDays[i * 7 + 5]
					.findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 6] = vWeek.findViewById(R.id.v_sat); // 周六
			tvGregorianDays[i * 7 + 6] = (TextView) vDays[i * 7 + 6]
					.findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 6] = (TextView) vDays[i * 7 + 6]
					.findViewById(R.id.tv_cell_lunar);

			// Rows are appended in loop order, so row i sits above row i + 1.
			addView(vWeek);
		}
	}

	private void getAttributes(Context context, AttributeSet attrs) {
	}

	// 初始化数据
	private void initData() {
		// 以本月第一天为基准，向前追溯到所在星期的周日，默认显示农历
		Calendar _TempCal = Calendar.getInstance();
		Calendar _Calendar = new GregorianCalendar(_TempCal.get(Calendar.YEAR),
				_TempCal.get(Calendar.MONTH), 1); // 本月第一天
		// This month's two solar terms as days of the month, e.g. 小寒 and 大寒 in January.
		mSolarTerm1 = LunarCalendar.getSolarTerm(_TempCal.get(Calendar.YEAR), _TempCal.get(Calendar.MONTH) * 2 + 1);
		// The term index is the 0-based month times two, plus 1 or 2. For March (MONTH 2) that
		// asks for indexes 5 and 6.
		mSolarTerm2 = LunarCalendar.getSolarTerm(_TempCal.get(Calendar.YEAR), _TempCal.get(Calendar.MONTH) * 2 + 2);
		MyLog.i(TAG, "ToDay>>" + _Calendar.get(Calendar.YEAR) + " "
				+ _Calendar.get(Calendar.MONTH) + " "
				+ _Calendar.get(Calendar.DAY_OF_MONTH));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). If the 1st is a Wednesday (4), the
		// offset is -3 and the calendar steps back to Sunday; if the 1st is a Sunday, the offset
		// is 0.
		int _Offset = 1 - _Calendar.get(Calendar.DAY_OF_WEEK);
		_Calendar.add(Calendar.DAY_OF_MONTH, _Offset);
		// This is captured before the loop starts moving _Calendar forward.
		mFirstDayMills = _Calendar.getTimeInMillis();

		mFormatter = new DateFormatter(getResources());

		for (int i = 0; i < vDays.length; i++) {

			// Each cell is the day after the previous one, at local midnight even across a DST shift.
			mCurrLunarDays[i] = new LunarCalendar(_Calendar.getTimeInMillis());
			// The calendar advances after the snapshot, so cell i holds the grid's first day plus
			// i days.
			_Calendar.add(Calendar.DAY_OF_MONTH, 1);
			boolean _IsOutOfRange = false, _IsFestival = false, _IsSolarTerm = false;
			// 判断天数是否属于上个月/下个月
			int _GregorianDay = mCurrLunarDays[i].getGregorianDate(Calendar.DATE);
			// In the first row, a day above 7 must belong to the previous month. In later rows, a
			// day below i - 13 must belong to the next month. For example, cell 35 showing day 1
			// gives 1 < 22, so it is out of range. Days of the current month never meet either
			// test.
			_IsOutOfRange = ((i < 7) && _GregorianDay > 7)
					|| (i > 7 && _GregorianDay < (i - 7 - 6)) ? true : false;
			MyLog.i(TAG, "_GregorianDay>>" + _GregorianDay);

			tvGregorianDays[i].setText(String.valueOf(_GregorianDay)); // 设置阳历

			// 农历部分，农历节假日-》公历节假日-》农历月份-》本月节气-》正常农历
			int _Index = mCurrLunarDays[i].getLunarFestival();
			if (_Index >= 0) {
				tvLunarDays[i].setText(mFormatter.getLunarFestivalName(_Index));
				_IsFestival = true;
			} else {
				_Index = mCurrLunarDays[i].getGregorianFestival();
				if (_Index >= 0) {
					tvLunarDays[i].setText(mFormatter
							.getGregorianFestivalName(_Index));
					_IsFestival = true;
				} else if (mCurrLunarDays[i].getLunar(Calendar.MONTH) == 1) {
					tvLunarDays[i].setText(mFormatter
							.getMonthName(mCurrLunarDays[i]));
				} else if (!_IsOutOfRange
						&& _GregorianDay == mSolarTerm1) {
					// The name index is the 0-based month times two for the first term and plus
					// one for the second. For March these are 4 and 5.
					tvLunarDays[i].setText(mFormatter.getSolarTermName(mCurrLunarDays[i]
							.getGregorianDate(Calendar.MONTH) * 2));
					_IsSolarTerm = true;
				} else if (!_IsOutOfRange
						&& _GregorianDay == mSolarTerm2) {
					tvLunarDays[i].setText(mFormatter.getSolarTermName(mCurrLunarDays[i]
							.getGregorianDate(Calendar.MONTH) * 2 + 1));
					_IsSolarTerm = true;
				} else {
					tvLunarDays[i].setText(mFormatter
							.getDayName(mCurrLunarDays[i]));
				}
			}

			// 周末显示红色，未加上节假日显示，如果需要添加，可在上一个else添加
			if (i % 7 == 0 || i % 7 == 6) {
				if (!_IsOutOfRange) {
					tvGregorianDays[i].setTextColor(getResources().getColor(R.color.text_red));
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.text_red));
				}
			}

			// 不属本月第颜色优先级最高
			if (_IsOutOfRange) {
				// This runs after the weekend coloring, so grey overrides red. The cell is also
				// made unclickable.
				tvGregorianDays[i].setTextColor(getResources().getColor(R.color.color_calendar_outrange));
				tvLunarDays[i].setTextColor(getResources().getColor(R.color.color_calendar_outrange));
				vDays[i].setClickable(false);
			} else {
				// 节假日优先级高于节气
				if (_IsFestival) {
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.color_calendar_festival));
				} else if (_IsSolarTerm) {
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.color_calendar_solarterm));
				}
			}

			mCurrLunarDays[i].isToday();

			vDays[i].setTag(mCurrLunarDays[i]); // 为每个Cell设置时间，默认都是00:00
			// Weight 1 lets the seven cells share the row width equally. On MiPad the height is
			// 1.4 times the 35dip dimension.
			LayoutParams _Params = (LayoutParams) vDays[i].getLayoutParams();
			_Params.weight = 1;
			if (SystemUtils.isMiPad()) {
				_Params.height = (int) (getResources().getDimension(R.dimen.margin_space_35dip)*1.4);
			}
			vDays[i].setLayoutParams(_Params);
		}
	}

	/**
	 * Created in initData before the loop that uses it.
	 */
	private DateFormatter mFormatter;

}
