/*
 * Collects the hotel type and table count for one step of a wedding-planning flow, then passes the
 * growing UserConditionMap on to WedStyleActivity. onCreate runs initView before initData, because
 * initData fills layoutFlow and the table field that initView looks up. initData takes the
 * condition map from the intent and builds one tappable tile for each hotel_style entry. It then
 * restores an earlier choice and table number from the JSON that BizData.getUserSelectedInfo
 * returns. Tile clicks keep exactly one highlighted tile in vCurrentSelected and store its index
 * under "hotel_type". The text watcher restyles the next button, and onClick checks the table
 * count again before moving on.
 */
package main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.UserConditionMap;

import business.BizData;

import com.google.gson.Gson;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import java.util.HashMap;

import view.FlowLayout;
import view.RichStyleEditText;

import xlk.marry.business.R;

public class WedHotelActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WedHotelActivity.class.getSimpleName();

	/**
	 * Container for the hotel-type tiles; initData clears it and refills it from the string array.
	 */
	private FlowLayout layoutFlow;

	private RichStyleEditText xlkEdtHotelTable;
	private RichStyleEditText xlkEdtHotelStyle;

	private Button btnNext;
	/**
	 * The one highlighted tile, so restoreView can turn it back to the red style when another tile
	 * is clicked.
	 */
	private View vCurrentSelected;

	/**
	 * Replaced in initData by the map carried in the intent, so earlier steps' entries travel
	 * forward.
	 */
	private UserConditionMap mUserCondition = new UserConditionMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.zhsh_09_2(this);
		setView(R.layout.activity_wed_hotel);

		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.title_activity_wed_hotel);

		setTitleStep();

		xlkEdtHotelTable = (RichStyleEditText) findViewById(R.id.xlkedt_hotel_table);
		xlkEdtHotelTable.setOnEdtTextChangeListener(new MyTextWatcher());

		xlkEdtHotelStyle = (RichStyleEditText) findViewById(R.id.xlkedt_hotel_style);
		layoutFlow = (FlowLayout) findViewById(R.id.layout_flow);

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

		if (SystemUtils.isMiPad()) {
			Drawable _TopPic = getResources().getDrawable(R.drawable.step_4_img);
			Drawable _TopTxt = getResources().getDrawable(R.drawable.step_4_txt);

			ImageView ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
			ImageView ivTopTxt = (ImageView) findViewById(R.id.iv_tips);

			android.widget.RelativeLayout.LayoutParams _PicParams = (android.widget.RelativeLayout.LayoutParams) ivTopImg
					.getLayoutParams();
			// Tablet branch enlarges both header images to 1.7 times their intrinsic size, e.g. a
			// 100x60 drawable becomes 170x102 after the int cast.
			_PicParams.width = (int) (_TopPic.getIntrinsicWidth() * 1.7);
			_PicParams.height = (int) (_TopPic.getIntrinsicHeight() * 1.7);

			android.widget.RelativeLayout.LayoutParams _TxtParams = (android.widget.RelativeLayout.LayoutParams) ivTopTxt
					.getLayoutParams();
			_TxtParams.width = (int) (_TopTxt.getIntrinsicWidth() * 1.7);
			_TxtParams.height = (int) (_TopTxt.getIntrinsicHeight() * 1.7);
		}
		
		// Screens 480 px wide or narrower shrink only the header image height to 80%, e.g. 200
		// becomes 160. Both this and the tablet branch can apply.
		if (Constants.screenWidth <= 480) {
			Drawable _TopPic = getResources().getDrawable(R.drawable.step_4_img);
			ImageView ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
			android.widget.RelativeLayout.LayoutParams _PicParams = (android.widget.RelativeLayout.LayoutParams) ivTopImg
					.getLayoutParams();
			_PicParams.height = (int) (_TopPic.getIntrinsicHeight()*0.8);
		}
		
	}

	private void initData() {
		mUserCondition = (UserConditionMap) getIntent().getSerializableExtra("UserCondition");
		HashMap<String, Object> _RecordData = new Gson().fromJson(BizData.getUserSelectedInfo(this),
				new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {
				}.getType());

		WindowManager _Wm = this.getWindowManager();
		int _Width = _Wm.getDefaultDisplay().getWidth();
		// Tile width is the screen width minus two item_space and four view_page_space gaps, split
		// three ways. E.g. 1080 - 2*20 - 4*15 = 980, and 980/3 = 326 with integer division.
		int _BtnWidth = (_Width - getResources().getDimensionPixelSize(R.dimen.item_space) * 2 - getResources()
				.getDimensionPixelSize(R.dimen.view_page_space) * 4) / 3;

		layoutFlow.removeAllViews();
		String[] _HotelStyleArray = getResources().getStringArray(R.array.hotel_style);
		if (_HotelStyleArray != null && _HotelStyleArray.length > 0) {
			for (int i = 0; i < _HotelStyleArray.length; i++) {

				String _StyleStr = _HotelStyleArray[i];
				final View _View = View.inflate(this, R.layout.view_area, null);

				final TextView tvAreaName = (TextView) _View.findViewById(R.id.tv_area_name);
				tvAreaName.setText(_StyleStr);
				// The tag holds the array index as a string; it becomes the stored hotel_type code
				// and is matched against the saved record.
				tvAreaName.setTag(String.valueOf(i));

				// Height is two fifths of the width, e.g. 326*2/5 = 130, and on the tablet 130*2/3
				// = 86.
				int _Height = _BtnWidth * 2 / 5;
				if (SystemUtils.isMiPad()) {
					_Height = _Height * 2 / 3;
				}
				ViewGroup.LayoutParams _Params = new LinearLayout.LayoutParams(_BtnWidth, _Height);
				_View.setLayoutParams(_Params);

				_View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						// Resets the previous tile first, so only one tile stays highlighted.
						restoreView();
						pView.setBackgroundResource(R.drawable.border_rect_blue);
						pView.findViewById(R.id.iv_option_focused).setVisibility(View.VISIBLE);
						tvAreaName.setTextColor(getResources().getColor(R.color.text_blue));

						xlkEdtHotelStyle.getEditText().setText(tvAreaName.getText());
						vCurrentSelected = pView;

						// 保存酒店类型
						mUserCondition.map.put("hotel_type", tvAreaName.getTag().toString());
					}
				});
				layoutFlow.addView(_View);

				// 加载默认值
				if (i == 0) {
					// Selecting tile 0 during setup makes sure hotel_type is set even with no
					// saved data. A later matching tile's click then replaces it.
					_View.performClick();
				}

				if (_RecordData != null && _RecordData.containsKey("hotel_type")) {
					// The saved value is compared by its string form against the index tag.
					if (_RecordData.get("hotel_type").toString().equals(tvAreaName.getTag().toString())) {
						_View.performClick();
					}
				}
			}
		}
		// The saved table count is only filled in when present and non-empty; the text change also
		// runs MyTextWatcher.
		if (_RecordData != null && _RecordData.containsKey("table_num")) {
			String _TableNum = _RecordData.get("table_num").toString();
			if (!TextUtils.isEmpty(_TableNum)) {
				xlkEdtHotelTable.getEditText().setText(_TableNum);
			}
		}
	}

	private void restoreView() {
		if (vCurrentSelected != null) {
			vCurrentSelected.setBackgroundResource(R.drawable.border_rect_red);
			vCurrentSelected.findViewById(R.id.iv_option_focused).setVisibility(View.GONE);
			((TextView) vCurrentSelected.findViewById(R.id.tv_area_name)).setTextColor(getResources().getColor(
					R.color.text_red));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Proceeds only when the trimmed table count is non-empty and not exactly "0";
				// otherwise a toast asks for the table count.
				if (!TextUtils.isEmpty(xlkEdtHotelTable.getEditText().getText().toString().trim()) && !xlkEdtHotelTable.getEditText().getText().toString().trim().equals("0")) {
					// Statistics run on a separate thread so the reflective call does not hold up
					// navigation.
					new Thread() {
						public void run() {
							dealTongji(mUserCondition.map.get("hotel_type").toString());
						}
					}.start();
					
					Tongji.zhsh_08_1(this);
					mUserCondition.map.put("table_num", xlkEdtHotelTable.getEditText().getText().toString().trim());
					Intent _NextIntent = new Intent(this, WedStyleActivity.class);
					// Forwards the has-hotel flag, defaulting to true when the incoming intent
					// lacks it.
					_NextIntent.putExtra("KEY_IS_HAVE_HOTEL", getIntent().getBooleanExtra("KEY_IS_HAVE_HOTEL", true));
					_NextIntent.putExtra("UserCondition", mUserCondition);
					startActivity(_NextIntent);
				} else {
					Toast.makeText(this, "请填写婚礼桌数", Toast.LENGTH_SHORT).show();
				}
				
				break;
		}
	}

	private void dealTongji(String pHotelType) {
		try {
			// Builds a method name from the index plus one, e.g. hotel_type "2" gives "zhsh_03_1".
			// A non-numeric code throws, and the catch only prints it.
			String _MethodStr = "zhsh_0" + (Integer.valueOf(pHotelType) + 1) + "_1";
			MyLog.i(TAG, "_MethodStr>>" + _MethodStr);
			SystemUtils.dynInvokMethod(_MethodStr, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入了桌数且不为0时，button处于可点击样式
	 */
	private boolean isAvailable() {
		String _WedTable = xlkEdtHotelTable.getEditText().getText().toString().trim();

		boolean _Result;
		// Only a literal "0" is rejected here. Values such as "00" are cleared earlier by
		// afterTextChanged, because they parse to zero.
		if (TextUtils.isEmpty(_WedTable) || _WedTable.equals("0")) {
			_Result = false;
		} else {
			_Result = true;
		}
		return _Result;
	}

	private void setTitleStep() {
		View _StepView = View.inflate(this, R.layout.view_text, null);
		TextView _Step = (TextView) _StepView.findViewById(R.id.tv_content);
		// This screen always shows the fixed step label "3/5".
		_Step.setText("3/5");
		addMenuView(_StepView);
	}

	/**
	 * Watches the table field only; the two empty callbacks exist because the interface requires
	 * them.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Clears any input that parses to zero or less; setting the text again fires this
				// method with empty text. Non-numeric text throws and lands in the catch.
				if (!TextUtils.isEmpty(s) && s.length() > 0 && Integer.parseInt(s.toString()) <= 0) {
					xlkEdtHotelTable.getEditText().setText("");
				}

				if (isAvailable()) {
					// Only the enabled branch touches clickability; the disabled branch just dims
					// the text, and onClick re-validates either way.
					btnNext.setClickable(true);
					btnNext.setTextColor(getResources().getColor(R.color.text_color_white));
				} else {
					btnNext.setTextColor(getResources().getColor(R.color.percent_40_text_color_white));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the leave-screen statistic before the base class tears down.
		Tongji.zhsh_07_1(this);
		super.onDestroy();
	}
}
