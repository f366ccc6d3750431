package main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BudgetAndPercent;
import bean.UserConditionMap;

import business.BizData;

import com.google.gson.Gson;

import commons.MyLog;
import commons.Tongji;

import view.RichStyleEditText;

import xlk.marry.business.R;

/**
 * Wedding budget step, the last of the wizard: the total budget is split by the city's percentages
 * over the chosen items (hotel -> wed_feast, photo -> wed_dress, service -> wed_celebration, whole
 * yuan as Strings), the amounts can be changed, then the whole record is saved and the main page
 * opens with its last guide page.
 */
public class WedBudgetActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WedBudgetActivity.class.getSimpleName();

	private RichStyleEditText xlkEdtTotalBudget;
	private RichStyleEditText xlkEdtWeddingGround;
	private RichStyleEditText xlkEdtWeddingPhoto;
	private RichStyleEditText xlkEdtWeddingService;
	private TextView tvGroundDetails;

	private UserConditionMap mUserCondition = new UserConditionMap();
	private int mTotalBudget;
	private boolean mHaveHotel;
	private boolean mHavePhoto;
	private boolean mHaveService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.ys_07_2(this);
		setView(R.layout.activity_wed_budget);

		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.title_activity_wed_budget);

		xlkEdtTotalBudget = (RichStyleEditText) findViewById(R.id.xlkedt_total_budget);
		xlkEdtWeddingGround = (RichStyleEditText) findViewById(R.id.xlkedt_wedding_ground);
		xlkEdtWeddingPhoto = (RichStyleEditText) findViewById(R.id.xlkedt_wedding_photo);
		xlkEdtWeddingService = (RichStyleEditText) findViewById(R.id.xlkedt_wedding_service);
		tvGroundDetails = (TextView) findViewById(R.id.tv_ground_details);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	private void initData() {
		// The UserCondition extra, KEY_TOTAL_BUDGET and KEY_BUDGET_AND_PERCENT must all be
		// present, or the lines below throw NullPointerException.
		mUserCondition = (UserConditionMap) getIntent().getSerializableExtra("UserCondition");
		// A missing or non-Boolean value counts as not chosen.
		mHaveHotel = Boolean.TRUE.equals(mUserCondition.map.get("KEY_IS_HAVE_HOTEL"));
		mHavePhoto = Boolean.TRUE.equals(mUserCondition.map.get("KEY_IS_HAVE_PHOTO"));
		mHaveService = Boolean.TRUE.equals(mUserCondition.map.get("KEY_IS_HAVE_SERVICE"));
		setTitleStep();

		// KEY_TOTAL_BUDGET is an Integer from the items step, or a Float when the area step took it
		// from the city's tier budgets.
		mTotalBudget = ((Number) mUserCondition.map.get("KEY_TOTAL_BUDGET")).intValue();
		// intValue drops any fraction of a Float budget, e.g. 150000.7 becomes 150000.
		xlkEdtTotalBudget.getEditText().setText(String.valueOf(mTotalBudget));

		// Each chosen item gets its share of the total by its percentage among the chosen ones.
		BudgetAndPercent _Percent = (BudgetAndPercent) mUserCondition.map.get("KEY_BUDGET_AND_PERCENT");
		float _Sum = (mHaveHotel ? _Percent.hotel_percent : 0) + (mHavePhoto ? _Percent.photo_percent : 0)
				+ (mHaveService ? _Percent.service_percent : 0);
		MyLog.i(TAG, "total>>" + mTotalBudget + " percent sum>>" + _Sum);

		// Must be set before showItem fills the hotel field, so that filling it already shows the
		// per-table line.
		xlkEdtWeddingGround.setOnEdtTextChangeListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showGroundDetails();
			}
		});
		showItem(xlkEdtWeddingGround, mHaveHotel, _Percent.hotel_percent, _Sum);
		tvGroundDetails.setVisibility(mHaveHotel ? View.VISIBLE : View.GONE);
		showItem(xlkEdtWeddingPhoto, mHavePhoto, _Percent.photo_percent, _Sum);
		showItem(xlkEdtWeddingService, mHaveService, _Percent.service_percent, _Sum);
	}

	private void showItem(RichStyleEditText pItemView, boolean pChosen, float pPercent, float pSum) {
		if (pChosen) {
			pItemView.setVisibility(View.VISIBLE);
			// Example: total 100000 with hotel 40 and photo 20 chosen (pSum 60) gives hotel
			// round(100000 * 40 / 60) = 66667 and photo 33333. Rounded shares can add up to more
			// than the total: 5 split evenly in two gives 3 + 3, which onClick then rejects. If
			// pSum and pPercent are both 0, the share is NaN and Math.round gives 0.
			pItemView.getEditText().setText(String.valueOf(Math.round((double) mTotalBudget * pPercent / pSum)));
		} else {
			pItemView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the hotel budget per table for the table count chosen on the hotel step.
	 */
	private void showGroundDetails() {
		Object _TableNum = mUserCondition.map.get("table_num");
		int _Feast = getAmount(xlkEdtWeddingGround);
		if (_TableNum != null && _Feast > 0) {
			// table_num may be stored as a String or a number. Its text must parse to a nonzero
			// int. The per-table amount uses integer division, e.g. 20000 over 15 tables shows
			// 1333.
			int _Tables = Integer.parseInt(_TableNum.toString());
			tvGroundDetails.setText(getString(R.string.wed_budget_ground_detials, String.valueOf(_Feast / _Tables),
					_TableNum.toString()));
		} else {
			tvGroundDetails.setText("");
		}
	}

	/**
	 * @return the whole yuan in the field, or -1 when it holds no number
	 */
	private int getAmount(RichStyleEditText pItemView) {
		String _Amount = pItemView.getEditText().getText().toString().trim();
		// isDigitsOnly rejects signs and decimal points, so "-5" or "3.5" give -1. A digit string
		// beyond int range makes parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(_Amount) || !TextUtils.isDigitsOnly(_Amount)) {
			return -1;
		}
		return Integer.parseInt(_Amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				int _Feast = getAmount(xlkEdtWeddingGround);
				int _Dress = getAmount(xlkEdtWeddingPhoto);
				int _Celebration = getAmount(xlkEdtWeddingService);
				// Only chosen items are checked and saved. A hidden field's content is ignored.
				if ((mHaveHotel && _Feast <= 0) || (mHavePhoto && _Dress <= 0) || (mHaveService && _Celebration <= 0)) {
					Toast.makeText(this, "请填写正确的预算", Toast.LENGTH_SHORT).show();
					break;
				}
				long _Sum = (mHaveHotel ? _Feast : 0) + (mHavePhoto ? _Dress : 0) + (mHaveService ? _Celebration : 0);
				// A sum equal to the total budget is accepted.
				if (_Sum > mTotalBudget) {
					Toast.makeText(this, R.string.more_than_max_budget_tips, Toast.LENGTH_SHORT).show();
					break;
				}
				if (mHaveHotel) {
					mUserCondition.map.put("wed_feast", String.valueOf(_Feast));
				}
				if (mHavePhoto) {
					mUserCondition.map.put("wed_dress", String.valueOf(_Dress));
				}
				if (mHaveService) {
					mUserCondition.map.put("wed_celebration", String.valueOf(_Celebration));
				}
				// The whole map is saved as JSON, not just the three amounts.
				BizData.setUserSelectedInfo(this, new Gson().toJson(mUserCondition.map));
				Tongji.ys_06_1(this);

				// The wizard's screens are closed with the task; the main page shows its last guide
				// page for the new plan.
				Intent _MainIntent = new Intent(this, MainActivity.class);
				_MainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				_MainIntent.putExtra("isShowLastGuidePage", true);
				startActivity(_MainIntent);
				finish();
				break;
		}
	}

	private void setTitleStep() {
		View _StepView = View.inflate(this, R.layout.view_text, null);
		TextView _Step = (TextView) _StepView.findViewById(R.id.tv_content);
		if (mHaveHotel) {
			// Five steps when the hotel step is part of the wizard, four without it.
			_Step.setText("5/5");
		} else {
			_Step.setText("4/4");
		}
		addMenuView(_StepView);
	}

	@Override
	protected void onDestroy() {
		Tongji.ys_05_1(this);
		super.onDestroy();
	}
}
