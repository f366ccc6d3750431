/*
 * Lets the user pick up to three wedding styles, treating the first array entry as an exclusive
 * choice, then passes the codes on to WedBudgetActivity. mSelectedView is an oldest-first queue of
 * highlighted tiles. Clicks append to it, while restoreView un-highlights the given tile and
 * always removes the queue's head, so callers pass only getFirst(). initData restores earlier
 * picks from BizData's JSON by clicking the matching tiles. onClick stores their index codes under
 * "wed_style" in selection order.
 */
package main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import bean.UserConditionMap;

import business.BizData;

import com.google.gson.Gson;

import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import view.FlowLayout;
import view.RichStyleEditText;

import xlk.marry.business.R;

public class WedStyleActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = WedStyleActivity.class.getSimpleName();

	private FlowLayout layoutFlow;
	private RichStyleEditText xlkEdtWedStyle;
	private Gson mGson;
	private UserConditionMap mUserCondition = new UserConditionMap();
	/**
	 * Highlighted tiles in selection order, head oldest; stays non-empty after setup because tile
	 * 0 is clicked and every click ends by adding.
	 */
	private LinkedList<View> mSelectedView = new LinkedList<View>();

	private boolean mHaveHotel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.fg_12_2(this);
		setView(R.layout.activity_wed_style);

		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.title_activity_wed_style);

		xlkEdtWedStyle = (RichStyleEditText) findViewById(R.id.xlkedt_wed_style);
		layoutFlow = (FlowLayout) findViewById(R.id.layout_flow);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

		if (SystemUtils.isMiPad()) {

			Drawable _TopPic = getResources().getDrawable(R.drawable.step_5_img);
			Drawable _TopTxt = getResources().getDrawable(R.drawable.step_5_txt);

			ImageView ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
			ImageView ivTopTxt = (ImageView) findViewById(R.id.iv_tips);

			android.widget.LinearLayout.LayoutParams _PicParams = (android.widget.LinearLayout.LayoutParams) ivTopImg.getLayoutParams();
			_PicParams.width = (int) (_TopPic.getIntrinsicWidth() * 1.7);
			_PicParams.height = (int) (_TopPic.getIntrinsicHeight() * 1.7);
			_PicParams.topMargin = (int) (getResources().getDimension(R.dimen.margin_space_35dip));

			android.widget.LinearLayout.LayoutParams _TxtParams = (android.widget.LinearLayout.LayoutParams) ivTopTxt.getLayoutParams();
			_TxtParams.width = (int) (_TopTxt.getIntrinsicWidth() * 1.7);
			_TxtParams.height = (int) (_TopTxt.getIntrinsicHeight() * 1.7);
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		mGson = new Gson();
		mUserCondition = (UserConditionMap) getIntent().getSerializableExtra("UserCondition");
		HashMap<String, Object> _RecordData = mGson.fromJson(BizData.getUserSelectedInfo(this),
				new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() {
				}.getType());

		final ArrayList<String> _Selected;
		if (_RecordData != null && _RecordData.containsKey("wed_style")) {
			// Earlier style codes saved under "wed_style" are compared below with each tile's
			// index tag.
			_Selected = (ArrayList<String>) _RecordData.get("wed_style");
		} else {
			_Selected = null;
		}

		// Reads the has-hotel flag from the condition map; setTitleStep depends on it, so it must
		// be set first.
		mHaveHotel = (Boolean) mUserCondition.map.get("KEY_IS_HAVE_HOTEL");

		setTitleStep();

		WindowManager _Wm = this.getWindowManager();
		int _Width = _Wm.getDefaultDisplay().getWidth();
		int _BtnWidth = (_Width - getResources().getDimensionPixelSize(R.dimen.item_space) * 2 - getResources().getDimensionPixelSize(R.dimen.view_page_space) * 4) / 3;

		layoutFlow.removeAllViews();
		final String[] _WedStyleArray = getResources().getStringArray(R.array.wed_style);
		if (_WedStyleArray != null && _WedStyleArray.length > 0) {
			for (int i = 0; i < _WedStyleArray.length; i++) {
				String _StyleStr = _WedStyleArray[i];
				final View _View = View.inflate(this, R.layout.view_area, null);

				final TextView tvAreaName = (TextView) _View.findViewById(R.id.tv_area_name);
				tvAreaName.setText(_StyleStr);
				tvAreaName.setTag(String.valueOf(i));

				int _Height = _BtnWidth * 2 / 5;
				if (SystemUtils.isMiPad()) {
					_Height = _Height * 2 / 3;
				}
				ViewGroup.LayoutParams _Params = new LinearLayout.LayoutParams(_BtnWidth, _Height);
				_View.setLayoutParams(_Params);

				_View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {

						// Tapping a tile that is already selected does nothing; taps never
						// deselect.
						if (mSelectedView.contains(pView)) {
							return;
						}

						// 选中第一项时，取消其他所有选中项
						if ((tvAreaName.getText().toString().equals(_WedStyleArray[0]))) {
							int _SelectedSize = mSelectedView.size();
							for (int j = 0; j < _SelectedSize; j++) {
								MyLog.i(TAG, "size>>" + mSelectedView.size());
								restoreView(mSelectedView.getFirst());
							}
						}

						StringBuffer _SelectedStr = new StringBuffer();
						// 选中了其他
						if (!(tvAreaName.getText().toString().equals(_WedStyleArray[0]))) {
							// 判断已选的第一个是不是第一项
							if (((TextView) mSelectedView.getFirst().findViewById(R.id.tv_area_name)).getText()
									.toString().equals(_WedStyleArray[0])) {
								restoreView(mSelectedView.getFirst());
							}
						}

						mSelectedView.add(pView);

						// 最多选中三个
						if (mSelectedView.size() > 3) {
							restoreView(mSelectedView.getFirst());
						}

						pView.setBackgroundResource(R.drawable.border_rect_blue);
						pView.findViewById(R.id.iv_option_focused).setVisibility(View.VISIBLE);
						tvAreaName.setTextColor(getResources().getColor(R.color.text_blue));
						
						for (View pStyleView : mSelectedView) {
							_SelectedStr.append(((TextView) pStyleView.findViewById(R.id.tv_area_name)).getText()
									.toString() + " ");
						}
						// The summary is cut to 8 characters plus an ellipsis, e.g. a 9-character
						// "AB CD EF " becomes "AB CD EF…"; four spaces are then appended.
						if (_SelectedStr.length() > 8) {
							_SelectedStr.replace(8, _SelectedStr.length(), "…");
						}
						xlkEdtWedStyle.getEditText().setText(_SelectedStr + "    ");
					}
				});
				layoutFlow.addView(_View);

				// 加载默认值
				if (i == 0) {
					// Tile 0 is the default; a saved non-first style clicked later removes it
					// through the head check above.
					_View.performClick();
				}

				if (_Selected != null && _Selected.contains(tvAreaName.getTag().toString())) {
					_View.performClick();
				}
			}
		}
	}

	private void restoreView(View pView) {
		if (pView != null) {
			pView.setBackgroundResource(R.drawable.border_rect_red);
			pView.findViewById(R.id.iv_option_focused).setVisibility(View.GONE);
			((TextView) pView.findViewById(R.id.tv_area_name)).setTextColor(getResources().getColor(R.color.text_red));

			// Removes the head no matter which view was passed, so pView must be
			// mSelectedView.getFirst().
			mSelectedView.removeFirst();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// 保存婚礼风格
				final String[] _SelectedStyleCode = new String[mSelectedView.size()];
				for (int i = 0; i < _SelectedStyleCode.length; i++) {
					_SelectedStyleCode[i] = ((TextView) mSelectedView.get(i).findViewById(R.id.tv_area_name)).getTag()
							.toString();
				}
				mUserCondition.map.put("wed_style", _SelectedStyleCode);

				// 统计
				new Thread() {
					@Override
					public void run() {
						dealTongji(_SelectedStyleCode);
					}
				}.start();
				
				Tongji.fg_11_1(this);
				// 跳转到下一页
				Intent _NextIntent = new Intent(this, WedBudgetActivity.class);
				_NextIntent.putExtra("UserCondition", mUserCondition);
				startActivity(_NextIntent);

				break;
		}
	}

	private void dealTongji(String[] pStyleCodes) {
		for (String pStyleCode : pStyleCodes) {
			try {
				// Code "0" gives "fg_01_1" and code "9" gives "fg_010_1"; a bad code is caught and
				// printed, and the loop goes on.
				String _MethodStr = "fg_0" + (Integer.valueOf(pStyleCode) + 1) + "_1";
				MyLog.i(TAG, "_MethodStr>>" + _MethodStr);
				SystemUtils.dynInvokMethod(_MethodStr, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setTitleStep() {
		View _StepView = View.inflate(this, R.layout.view_text, null);
		TextView _Step = (TextView) _StepView.findViewById(R.id.tv_content);
		// The step label shows 4 of 5 when a hotel step was part of the flow, else 3 of 4.
		if (mHaveHotel) {
			_Step.setText("4/5");
		} else {
			_Step.setText("3/4");
		}
		addMenuView(_StepView);
	}

	@Override
	protected void onDestroy() {
		Tongji.fg_10_1(this);
		super.onDestroy();
	}
}
