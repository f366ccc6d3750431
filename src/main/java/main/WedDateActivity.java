/*
 * Lets the user pick up to four wedding dates on a month-paged calendar, shows them in four
 * removable slots, and passes them under "wed_date", in seconds, in the UserCondition extra to
 * WedAreaActivity. Earlier picks are read from BizData as JSON and handed to CalendarPagerAdapter.
 * The first of them decides which month the pager opens on. Each pager page is one month, with
 * index (year - LunarCalendar.getMinYear()) * 12 + zero-based month, and the title, arrows, picker
 * dialog and month tracking all use this index. Picked views arrive through onFocusChange, and
 * three parallel lists plus mLatest3Mouth hold the shared selection state that deletions and month
 * jumps trim.
 */
package main;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragmentActivity;

import bean.UserConditionMap;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.LunarCalendar;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import control.MyDialog;
import control.MyProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import xlk.marry.business.R;

/**
 * Serves as its own click and focus listener, so a single onClick switch dispatches on view id for
 * the title, the next button and the four arrows.
 */
public class WedDateActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = WedDateActivity.class.getSimpleName();
	private TextView tvTitleGregorian;
	private Button btnNext;
	private ViewPager vpCalendar;
	private ImageView ivPreviousMonth;
	private ImageView ivPreviousYear;
	private ImageView ivNextMonth;
	private ImageView ivNextYear;
	private CalendarPagerAdapter mPagerAdapter;
	/**
	 * Four slot views added in fixed order in initView; the delete icon in slot i removes pick i,
	 * and resetPosition hides every slot past the last pick.
	 */
	private ArrayList<View> mShowDateView = new ArrayList<View>();
	/**
	 * mSelectedDate, mSelectedDateColor and mSelectedLunarColor are parallel lists. Index i in each
	 * refers to the same picked cell and its original text colours, in pick order. Slot i of
	 * mShowDateView shows mSelectedDate.get(i).
	 */
	private LinkedList<View> mSelectedDate = new LinkedList<View>();
	private LinkedList<ColorStateList> mSelectedDateColor = new LinkedList<ColorStateList>();
	private LinkedList<ColorStateList> mSelectedLunarColor = new LinkedList<ColorStateList>();
	/**
	 * Holds the page indices of the most recent page selections, so months of different years differ.
	 * moreThan3Mouth trims it back to two entries.
	 */
	private LinkedList<Integer> mLatest3Mouth = new LinkedList<Integer>();

	private UserConditionMap mUserCondition = new UserConditionMap();
	private ImageView ivTopImg;
	private TableLayout mTableLayout;
	private MyDialog mDateSelectDialog;
	/**
	 * Read from the incoming UserCondition map; setTitleStep unboxes it to choose the step total.
	 */
	private Boolean mHaveHotel;
	/**
	 * First date of the saved picks, set by getDefSelected; when present, getTodayMonthIndex opens
	 * the pager on its month instead of today's.
	 */
	private LunarCalendar mSavedFirstMonth;
	private MyProgress myProgress;

	/**
	 * Message code for the handler that moves the pager after the month picker's OK.
	 */
	private static final int DEAL_DATE_DIALOG_SELECTED = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.rq_05_2(this);
		// 设置页面布局
		setView(R.layout.activity_wed_date);
		initView();
		initData();
		// Sent only after initView and initData have run, so it goes out once the screen is built.
		Intent _Intent = new Intent("ACTION_CLOSE_PROGRESS");
		sendBroadcast(_Intent);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 按钮绑定
		setTitle(R.string.title_activity_wed_date);
		btnNext = (Button) findViewById(R.id.btn_next);
		ivPreviousMonth = (ImageView) findViewById(R.id.iv_left_arrow);
		ivPreviousYear = (ImageView) findViewById(R.id.iv_left_year_arrow);
		ivNextMonth = (ImageView) findViewById(R.id.iv_right_arrow);
		ivNextYear = (ImageView) findViewById(R.id.iv_right_year_arrow);
		tvTitleGregorian = (TextView) findViewById(R.id.tv_current_date);
		vpCalendar = (ViewPager) findViewById(R.id.vp_calendar);
		ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
		mTableLayout = (TableLayout) findViewById(R.id.table_selected_date);
		// 按钮监听事件
		mShowDateView.add(this.findViewById(R.id.view_selected_one));
		mShowDateView.add(this.findViewById(R.id.view_selected_two));
		mShowDateView.add(this.findViewById(R.id.view_selected_three));
		mShowDateView.add(this.findViewById(R.id.view_selected_four));
		tvTitleGregorian.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Stays inactive until the first pick; onFocusChange enables it and resetPosition disables
		// it again when the list empties.
		btnNext.setClickable(false);
		ivPreviousMonth.setOnClickListener(this);
		ivPreviousYear.setOnClickListener(this);
		ivNextMonth.setOnClickListener(this);
		ivNextYear.setOnClickListener(this);
		// Must follow the four adds above, since each slot's delete listener captures its index in
		// mShowDateView.
		setOnDeleteListener(mShowDateView);
		if (SystemUtils.isMiPad()) {
			Drawable _TopPic = getResources().getDrawable(R.drawable.step_2_img);
			Drawable _TopTxt = getResources().getDrawable(R.drawable.step_2_txt);
			ImageView ivTopTxt = (ImageView) findViewById(R.id.iv_tips);
			RelativeLayout.LayoutParams _PicParams = (RelativeLayout.LayoutParams) ivTopImg
					.getLayoutParams();
			// Scales both header images to 1.7 times their intrinsic size, e.g. a 200 px wide
			// drawable gets a 340 px wide view.
			_PicParams.width = (int) (_TopPic.getIntrinsicWidth() * 1.7);
			_PicParams.height = (int) (_TopPic.getIntrinsicHeight() * 1.7);
			RelativeLayout.LayoutParams _TxtParams = (RelativeLayout.LayoutParams) ivTopTxt
					.getLayoutParams();
			_TxtParams.width = (int) (_TopTxt.getIntrinsicWidth() * 1.7);
			_TxtParams.height = (int) (_TopTxt.getIntrinsicHeight() * 1.7);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		myProgress = new MyProgress(this);
		// 记录用户之前选中的日期
		mPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
				getDefSelected());
		// getDefSelected runs while the adapter is built and sets mSavedFirstMonth, which
		// getTodayMonthIndex reads two lines below, so this order must stay.
		vpCalendar.setAdapter(mPagerAdapter);
		vpCalendar.setOnPageChangeListener(new simplePageChangeListener());
		// When the start page is not page 0, this fires onPageSelected, which writes the title and
		// seeds mLatest3Mouth.
		vpCalendar.setCurrentItem(getTodayMonthIndex());
		// Replaces the empty map from the field initializer with the one passed by the previous
		// screen; the extra must be present, since its map is read on the next line.
		mUserCondition = (UserConditionMap) this.getIntent()
				.getSerializableExtra("UserCondition");
		mHaveHotel = (Boolean) mUserCondition.map.get("KEY_IS_HAVE_HOTEL");
		// 设置一个宽高相等的自适应表格
		WindowManager _Wm = this.getWindowManager();
		float _Width = _Wm.getDefaultDisplay().getWidth();
		float _ItemSpace = this.getResources().getDimensionPixelSize(
				R.dimen.item_space);
		// The pager becomes a square as wide as the screen less one item_space on each side, e.g.
		// a 720 px screen and 20 px spacing give 680 x 680.
		float _TableWidth = _Width - 2 * _ItemSpace;
		LinearLayout.LayoutParams _TableRowParam = new LinearLayout.LayoutParams(
				(int) _TableWidth, (int) _TableWidth);
		_TableRowParam.setMargins((int) _ItemSpace, 0, (int) _ItemSpace, 0);
		vpCalendar.setLayoutParams(_TableRowParam);
		// Runs after mHaveHotel is read, which it depends on.
		setTitleStep();
	}

	/**
	 * Rebuilds earlier picks from the JSON in BizData; Gson reads untyped numbers as Double, so
	 * each stored value in seconds is cast to long and multiplied by 1000 for LunarCalendar. With
	 * nothing saved it returns an empty list and leaves mSavedFirstMonth null.
	 */
	private ArrayList<LunarCalendar> getDefSelected() {
		// 获取用户已选择的时间，并转为日历格式
		Gson _Gson = new Gson();
		HashMap<String, Object> _RecordData = _Gson.fromJson(
				BizData.getUserSelectedInfo(this),
				new TypeToken<HashMap<String, Object>>() {
				}.getType());
		ArrayList<LunarCalendar> _ArrayList = new ArrayList<LunarCalendar>();
		if (_RecordData != null && _RecordData.containsKey("wed_date")) {
			ArrayList<Double> _DateList = (ArrayList<Double>) _RecordData
					.get("wed_date");
			if (_DateList != null && _DateList.size() > 0) {
				mSavedFirstMonth = new LunarCalendar(
						_DateList.get(0).longValue() * 1000L);
				for (Double pDouble : _DateList) {
					_ArrayList
							.add(new LunarCalendar(pDouble.longValue() * 1000L));
				}
				return _ArrayList;
			}
		}
		return _ArrayList;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus counts as a pick; the button, header image and slot table are
		// switched on before dealCellClick, even when the view is already picked.
		if (hasFocus) {
			MyLog.i(TAG, v.getTag().toString());
			btnNext.setClickable(true);
			btnNext.setTextColor(getResources().getColor(R.color.text_color_white));
			ivTopImg.setVisibility(View.INVISIBLE);
			mTableLayout.setVisibility(View.VISIBLE);
			dealCellClick(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_current_date:
			showMonPicker();
			break;
		case R.id.btn_next:
			Tongji.rq_03_1(this);
			// Picks go out in pick order, divided by 1000 back to seconds, the same unit
			// getDefSelected reads.
			ArrayList<Long> _SelectedDate = new ArrayList<Long>();
			for (View pView : mSelectedDate) {
				_SelectedDate.add(((LunarCalendar) pView.getTag())
						.getTimeInMillis() / 1000);
			}
			mUserCondition.map.put("wed_date", _SelectedDate);
			Intent _NextIntent = new Intent(this, WedAreaActivity.class);
			_NextIntent.putExtra("UserCondition", mUserCondition);
			startActivity(_NextIntent);
			break;
		case R.id.iv_right_year_arrow:
			// Pages are months, so 12 pages make a year; ViewPager clamps a target past either
			// end.
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() + 12);
			break;
		case R.id.iv_right_arrow:
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() + 1);
			break;
		case R.id.iv_left_year_arrow:
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() - 12);
			break;
		case R.id.iv_left_arrow:
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() - 1);
			break;
		default:
			break;
		}
	}

	private void dealCellClick(View pView) {
		Tongji.rq_01_1(this);
		// A view already in the list is ignored, so picking it again adds no duplicate entry.
		if (mSelectedDate == null || mSelectedDate.contains(pView)) {
			return;
		}
		pView.setBackgroundColor(getResources().getColor(R.color.text_red));
		// The original text colours are saved before being overwritten with white, so restoreView
		// can put them back.
		mSelectedDateColor.add(((TextView) pView
				.findViewById(R.id.tv_cell_gregorian)).getTextColors());
		mSelectedLunarColor.add(((TextView) pView.findViewById(R.id.tv_cell_lunar)).getTextColors());
		((TextView) pView.findViewById(R.id.tv_cell_gregorian)).setTextColor(this.getResources().getColor(R.color.text_color_white));
		((TextView) pView.findViewById(R.id.tv_cell_lunar)).setTextColor(this.getResources().getColor(R.color.text_color_white));
		mSelectedDate.add(pView);
		// A fifth pick evicts the oldest through restoreView at index 0, keeping at most four, the
		// number of slots.
		if (mSelectedDate.size() > 4) {
			restoreView(mSelectedDate.getFirst(),
					mSelectedDateColor.getFirst(), 0);
		}
		// Refills every slot in list order, so after an eviction each pick moves up one slot.
		for (int i = 0; i < mSelectedDate.size(); i++) {
			showSelectedDate(mSelectedDate.get(i), mShowDateView.get(i));
		}
	}

	/**
	 * Writes the pick's Gregorian date as year 年, two-digit month 月, two-digit day 日; zero-based
	 * month 2 and day 7 give 03月07日.
	 */
	private void showSelectedDate(View pSelected, View pShowView) {
		pShowView.setVisibility(View.VISIBLE);
		LunarCalendar _SelectedDate = (LunarCalendar) pSelected.getTag();
		pShowView.setVisibility(View.VISIBLE);
		StringBuffer _DateStr = new StringBuffer();
		_DateStr.append(_SelectedDate.getGregorianDate(Calendar.YEAR) + "年");
		if (_SelectedDate.getGregorianDate(Calendar.MONTH) + 1 < 10) {
			_DateStr.append("0");
		}
		_DateStr.append((_SelectedDate.getGregorianDate(Calendar.MONTH) + 1)
				+ "月");
		if (_SelectedDate.getGregorianDate(Calendar.DAY_OF_MONTH) < 10) {
			_DateStr.append("0");
		}
		_DateStr.append(_SelectedDate.getGregorianDate(Calendar.DAY_OF_MONTH)
				+ "日");
		((Button) pShowView.findViewById(R.id.btn_content)).setText(_DateStr
				.toString());
	}

	/**
	 * Called after a deletion: redraws picks 0..n-1 in slots 0..n-1 and hides the rest, so slot
	 * index and list index match again.
	 */
	private void resetPosition() {
		for (int i = 0; i < mSelectedDate.size(); i++) {
			showSelectedDate(mSelectedDate.get(i), mShowDateView.get(i));
		}
		for (int i = mSelectedDate.size(); i < mShowDateView.size(); i++) {
			mShowDateView.get(i).setVisibility(View.INVISIBLE);
		}
		// With no picks left the header image returns and the next button is disabled and dimmed;
		// the slot table itself stays visible.
		if (mSelectedDate.size() == 0) {
			ivTopImg.setVisibility(View.VISIBLE);
			btnNext.setClickable(false);
			btnNext.setTextColor(getResources().getColor(R.color.percent_30_text_color_white));
		}
	}

	/**
	 * Undoes dealCellClick's highlight on pCurrent: it clears the background and puts back both
	 * saved text colours, then removes index pDelIndex from all three lists. pDestination is the
	 * saved Gregorian colour, while the lunar colour is read from mSelectedLunarColor at the same
	 * index, so the read must come before the removal.
	 */
	private void restoreView(View pCurrent, ColorStateList pDestination,
			int pDelIndex) {
		pCurrent.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		((TextView) pCurrent.findViewById(R.id.tv_cell_gregorian))
				.setTextColor(pDestination);
		((TextView) pCurrent.findViewById(R.id.tv_cell_lunar))
				.setTextColor(mSelectedLunarColor.get(pDelIndex));
		// Removes the entries at the same index from the parallel lists, so that they stay
		// aligned.
		if (mSelectedDate != null && mSelectedDate.size() >= pDelIndex
				&& mSelectedDateColor != null
				&& mSelectedDateColor.size() >= pDelIndex) {
			mSelectedDate.remove(pDelIndex);
			mSelectedDateColor.remove(pDelIndex);
			mSelectedLunarColor.remove(pDelIndex);
		}
	}

	private void setOnDeleteListener(ArrayList<View> pDateView) {
		for (int i = 0; i < pDateView.size(); i++) {
			View _View = pDateView.get(i);
			// Copied to a final local so each anonymous listener keeps its own slot index.
			final int _Delete = i;
			((ImageView) _View.findViewById(R.id.iv_delete))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View pView) {
							Tongji.rq_02_1(WedDateActivity.this);
							if (mSelectedDate != null
									&& mSelectedDate.size() > 0
									&& mSelectedDateColor != null
									&& mSelectedDateColor.size() > 0) {
								restoreView(mSelectedDate.get(_Delete),
										mSelectedDateColor.get(_Delete),
										_Delete);
							}
							// Runs even when nothing was removed, refreshing the slots.
							resetPosition();
						}
					});
		}
	}

	private void setTitleStep() {
		View _StepView = View.inflate(this, R.layout.view_text, null);
		TextView _Step = (TextView) _StepView
				.findViewById(R.id.tv_content);
		// Shows the step count, whose total depends on whether a hotel is in the flow.
		if (mHaveHotel) {
			_Step.setText("1/5");
		} else {
			_Step.setText("1/4");
		}
		addMenuView(_StepView);
	}

	private void showMonPicker() {
		mDateSelectDialog = new MyDialog(this);
		View _View = View.inflate(this, R.layout.view_select_year_month, null);
		final DatePicker _DatePicker = (DatePicker) _View
				.findViewById(R.id.dp_year_and_month);
		// Reaches into DatePicker's own child views by position: the first two groups are taken as
		// year and month, and the second child of each is disabled. The third child is hidden.
		// This depends on the platform's picker layout.
		if (_DatePicker != null) {
			// 禁用年、月输入框并隐藏日选择器
			ViewGroup _DateView = (ViewGroup) ((ViewGroup) _DatePicker
					.getChildAt(0)).getChildAt(0);
			((ViewGroup) _DateView.getChildAt(0)).getChildAt(1)
					.setEnabled(false);
			((ViewGroup) _DateView.getChildAt(1)).getChildAt(1)
					.setEnabled(false);
			_DateView.getChildAt(2).setVisibility(View.GONE);
			int _CurrentPosition = vpCalendar.getCurrentItem();
			// Turns the current page back into a year and zero-based month, e.g. page 27 gives
			// month 3 of getMinYear() + 2; the day is fixed at 1.
			int _Month = _CurrentPosition % 12;
			int _Year = LunarCalendar.getMinYear() + _CurrentPosition / 12;
			vpCalendar.getCurrentItem();
			int _DayOfMonth = 1;
			_DatePicker.init(_Year, _Month, _DayOfMonth,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
						}
					});
			mDateSelectDialog.setFullScreenView(_View);
			if (!mDateSelectDialog.isShowing()) {
				mDateSelectDialog.show();
			}
		}
		Button btnOk = (Button) _View.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int _Offset = 0;
				// Converts the picked year and month back to a page index with the same formula
				// the pager uses.
				_Offset = (_DatePicker.getYear() - LunarCalendar.getMinYear())
						* 12 + _DatePicker.getMonth();
				int _Abs = Math.abs(_Offset - vpCalendar.getCurrentItem());
				// A different month shows progress and queues the move through mHandler, which
				// also closes the dialog; the same month only closes it.
				if (_Abs > 0) {
					myProgress.showProgress();
					myProgress.setText("日期处理中…");
					Message _Msg = new Message();
					_Msg.arg1 = _Offset;
					_Msg.what = DEAL_DATE_DIALOG_SELECTED;
					mHandler.sendMessage(_Msg);
					// A jump of more than one month trims picks here, before the queued message
					// changes the page and onPageSelected runs its own checks.
					if (_Abs > 1) {
						moreThan3Mouth(_Abs);
					}
				} else {
					mDateSelectDialog.dismiss();
				}
			}
		});
		Button btnCancel = (Button) _View.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateSelectDialog.dismiss();
			}
		});
	}

	/**
	 * Enforces the two-month window: when pAbs exceeds 1 and picks exist, it warns and deletes
	 * every pick whose page equals the oldest tracked month. It then drops that month from
	 * mLatest3Mouth in all cases, so for pAbs of 0 or 1 only the drop happens.
	 */
	private void moreThan3Mouth(int pAbs) {
		int _ClickNum = mSelectedDate.size();
		// 仅可以在连续的两个月中选择日期
		if (pAbs > 1 && _ClickNum > 0) {
			Toast.makeText(this, "仅可以在连续的两个月中选择日期",
					Toast.LENGTH_SHORT).show();
			ArrayList<View> _DeleteView = new ArrayList<View>();
			for (View pView : mSelectedDate) {
				// The pick's page index, (year - getMinYear()) * 12 + zero-based month, like the values
				// in mLatest3Mouth.
				LunarCalendar _Date = (LunarCalendar) pView.getTag();
				int _Month = (_Date.getGregorianDate(Calendar.YEAR) - LunarCalendar.getMinYear()) * 12
						+ _Date.getGregorianDate(Calendar.MONTH);
				if (_Month == mLatest3Mouth.getFirst()) {
					_DeleteView.add(pView);
				}
			}
			// Deletes by clicking the slot's delete icon, so restoreView and resetPosition run as
			// they do for a tap. indexOf is taken anew for each view because every deletion shifts
			// later picks down one index.
			for (View pView : _DeleteView) {
				int _DeleteIndex = mSelectedDate.indexOf(pView);
				mShowDateView.get(_DeleteIndex)
						.findViewById(R.id.iv_delete).performClick();
			}
		}
		// Needs a tracked month, since LinkedList.removeFirst throws NoSuchElementException on an
		// empty list.
		mLatest3Mouth.removeFirst();
	}

	/**
	 * Applies the picker's choice on the main thread, with arg1 as the target page index; the
	 * progress view is dismissed after any message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEAL_DATE_DIALOG_SELECTED:
				vpCalendar.setCurrentItem(msg.arg1);
				if (mDateSelectDialog != null && mDateSelectDialog.isShowing()) {
					mDateSelectDialog.dismiss();
				}
				break;
			default:
				break;
			}
			if (myProgress != null) {
				myProgress.dismiss();
			}
		}
	};

	private class simplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			StringBuilder title = new StringBuilder();
			// Builds the title from the page index, e.g. page 13 gives getMinYear() + 1 and month
			// 02.
			title.append(LunarCalendar.getMinYear() + position / 12);
			title.append('年');
			int month = position % 12 + 1;
			if (month < 10) {
				title.append('0');
			}
			title.append(month);
			title.append("月");
			tvTitleGregorian.setText(title);
			// Re-enables the month arrows away from the ends; nothing here disables them.
			if (position < mPagerAdapter.getCount() - 1
					&& !ivNextMonth.isEnabled()) {
				ivNextMonth.setEnabled(true);
			}
			if (position > 0 && !ivPreviousMonth.isEnabled()) {
				ivPreviousMonth.setEnabled(true);
			}
			// A jump of more than one month from the page just left (the year arrows, the picker) drops
			// the picks of every tracked month, so no earlier pick stays beside the distant month.
			while (mLatest3Mouth.size() > 0 && Math.abs(position - mLatest3Mouth.getLast()) > 1) {
				moreThan3Mouth(Math.abs(position - mLatest3Mouth.getLast()));
			}
			// Recorded after the jump check, so the new page is never compared with itself.
			mLatest3Mouth.add(position);
			// With three months recorded, compares the newest with the oldest. For example, pages
			// 3, 4 and 5 give a difference of 2, which triggers the cleanup.
			if (mLatest3Mouth.size() > 2) {
				int _Abs = Math.abs(mLatest3Mouth.getLast()
						- mLatest3Mouth.getFirst());
				MyLog.i(TAG, "_Abs>>>" + _Abs);
				// A return trip such as pages 4, 5, 4 gives 0, so no picks are deleted and only
				// the oldest entry is dropped, leaving 5 and 4.
				moreThan3Mouth(_Abs);
			}
		}
	}

	/**
	 * Returns the page of the first saved pick if getDefSelected found one, else the current
	 * month, e.g. year getMinYear() + 3 in zero-based month 5 gives page 41.
	 */
	private int getTodayMonthIndex() {
		int _Offset = 0;
		if (mSavedFirstMonth != null) {
			_Offset = (mSavedFirstMonth.getGregorianDate(Calendar.YEAR) - LunarCalendar
					.getMinYear()) * 12
					+ mSavedFirstMonth.getGregorianDate(Calendar.MONTH);
		} else {
			Calendar _Today = Calendar.getInstance();
			_Offset = (_Today.get(Calendar.YEAR) - LunarCalendar
					.getMinYear())
					* 12 + _Today.get(Calendar.MONTH);
		}
		return _Offset;
	}

	@Override
	protected void onDestroy() {
		Tongji.rq_04_1(this);
		super.onDestroy();
	}
}
