/*
 * Runs the registration screen. The user picks a gender, enters a phone number, requests a
 * verification code, then submits the phone number, the code, the gender and the stored user
 * selections in one registration request. Network calls run on worker threads and report back by
 * posting message codes to mHandler, which updates the UI on the main thread. A "3" reply shows a
 * dialog; confirming it sends the same request again with is_commit set to "1". On success the uid
 * is stored, local favorites are synced, and the screen finishes with RESULT_OK.
 */
package main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.HotelItem;
import bean.UserConditionMap;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyDialog;
import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpWork;

import other.FavoriteData;

import view.RichStyleEditText;

import xlk.marry.business.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	// View
	private TextView tvFemal;
	private TextView tvMale;
	private ImageView ivFemal;
	private ImageView ivMale;
	private LinearLayout layoutFemal;
	private LinearLayout layoutMale;
	private Button btnResVerifyCode;
	private RichStyleEditText viewPhoneNum;
	private RichStyleEditText viewVerifyCode;

	// Data
	private Drawable drawFemal;
	private Drawable drawFemalFocus;
	private Drawable drawMale;
	private Drawable drawMaleFocus;
	private Button btnNext;

	// 请求获取验证码间隔秒数
	private final int RE_SEND_SECONDS = 60;
	// 验证码有效时长
	private final long CHECK_CODE_INVALID = 30 * 60 * 1000;
	/**
	 * Counts down from RE_SEND_SECONDS on each REFRESH_CHECK_CODE tick; setResendTimer resets it
	 * to 60 for every new send.
	 */
	private int mSeconds = RE_SEND_SECONDS;// 剩余秒数
	/**
	 * Countdown ticks use this code; mHandler does not dismiss the progress dialog for it, unlike
	 * the other codes.
	 */
	private final int REFRESH_CHECK_CODE = 0x6b;

	private HttpWork mHttpWork;
	private Gson mGson;
	private MyProgress myProgress;
	/**
	 * Codes posted from the worker threads to mHandler; each one ends the progress dialog before
	 * its case runs.
	 */
	private static final int REGISTER_SUCCESS = 0x65;
	private static final int REGISTER_FAILURE = 0x66;
	private static final int SEND_VERIFY_CODE_SUCCESS = 0x67;
	private static final int SEND_VERIFY_CODE_FAILURE = 0x68;
	private static final int INVALID_PHONE_NUM = 0x69;
	private static final int NOTIFY_OTHERS_MODIFY_BUDGET = 0x6a;
	private static final int WRONG_VERIFY_CODE = 0x6c;

	private String mGender = "F";// M：男  F：女
	/**
	 * Starts as "0" and becomes "1" only when the dialog's confirm button is pressed; nothing sets
	 * it back, so later submissions from this screen also send "1".
	 */
	private String mIsCommit = "0";//是否确认修改另一半的预算：1代表确定修改
	/**
	 * Created anew by each setResendTimer call; cancelled when the countdown reaches zero or in
	 * onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Between submissions, map holds the selections loaded in initData with budgets in yuan;
	 * registerAndAssignBudget changes it only while building a request, then puts the unchanged
	 * copy back.
	 */
	private UserConditionMap mUserCoditionMap = new UserConditionMap();

	// 弹出提示另一半预算的对话框
	private void showNotifyDialog() {
		// Confirm sets is_commit to "1" and sends the request again. Cancel still ends the screen
		// with RESULT_OK, and the "3" reply may already have stored a uid.
		final MyDialog _Dialog = new MyDialog(this);
		_Dialog.setTitle("提示");
		_Dialog.setMessage("您的另一半设置了预算，是否修改？");
		_Dialog.setLeftButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_Dialog.dismiss();
				mIsCommit = "1";
				registerAndAssignBudget();
			}
		});
		_Dialog.setRightButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resigterResult();
				_Dialog.dismiss();
			}
		});
		_Dialog.setButtonLight(1);
		_Dialog.show();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; worker threads
	 * and the timer touch views only through it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The first countdown tick fires with zero delay while the verify-code request is
			// still running; dismissing here would end that request's progress dialog early.
			if (msg.what != REFRESH_CHECK_CODE) {
				myProgress.dismiss();
			}
			switch (msg.what) {
				case REGISTER_SUCCESS:
					resigterResult();
					break;

				case REGISTER_FAILURE:
					Toast.makeText(RegisterActivity.this, "获取数据失败，请稍候重试", Toast.LENGTH_SHORT).show();
					break;

				case SEND_VERIFY_CODE_SUCCESS:
					Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					break;

				case SEND_VERIFY_CODE_FAILURE:
					Toast.makeText(RegisterActivity.this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;

				case INVALID_PHONE_NUM:
					Toast.makeText(RegisterActivity.this, "手机号格式错误，请检查手机号是否正确", Toast.LENGTH_SHORT).show();
					break;

				case NOTIFY_OTHERS_MODIFY_BUDGET:
					showNotifyDialog();
					break;

				case WRONG_VERIFY_CODE:
					Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
					break;

				case REFRESH_CHECK_CODE:
					// 验证码倒计时
					mSeconds--;
					if (mSeconds == 0) {
						btnResVerifyCode.setEnabled(true);
						btnResVerifyCode.setText("重新发送");
						btnResVerifyCode.setTextColor(getResources().getColor(R.color.percent_40_white_selector));
						btnResVerifyCode.setBackgroundColor(getResources().getColor(R.color.text_blue));
						if (mTimer != null) {
							mTimer.cancel();
						}
					} else {
						// Every "x" in the resource string is replaced by the remaining seconds.
						String _TimeStr = getString(R.string.resend_verify_code).replace("x", String.valueOf(mSeconds));
						btnResVerifyCode.setText(_TimeStr);
					}

					break;

				default:
					break;
			}

		}

	};

	/**
	 * initData sets this to the screen's opening time, and a successful send resets it; the
	 * 30-minute check in onClick measures from it.
	 */
	private long mLatestResTime = 0;// 上次发送验证码的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.lx_06_2(RegisterActivity.this);
		setView(R.layout.activity_register);
		// setView must come first so that findViewById in initView can find the layout's views.
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		myProgress = new MyProgress(RegisterActivity.this);
		setTitle(R.string.title_activity_register);
		tvFemal = (TextView) findViewById(R.id.tv_femal);
		tvMale = (TextView) findViewById(R.id.tv_male);
		ivFemal = (ImageView) findViewById(R.id.iv_femal);
		ivMale = (ImageView) findViewById(R.id.iv_male);
		layoutFemal = (LinearLayout) findViewById(R.id.layout_sex_female);
		layoutMale = (LinearLayout) findViewById(R.id.layout_sex_male);
		btnResVerifyCode = (Button) findViewById(R.id.btn_request_verify_code);
		btnNext = (Button) findViewById(R.id.btn_next);
		viewPhoneNum = (RichStyleEditText) findViewById(R.id.xlkedt_phone_num);
		viewVerifyCode = (RichStyleEditText) findViewById(R.id.xlkedt_verify_code);

		drawMale = getResources().getDrawable(R.drawable.male);// 男
		drawMale.setBounds(0, 0, drawMale.getMinimumWidth(),
				drawMale.getMinimumHeight());

		drawMaleFocus = getResources().getDrawable(R.drawable.male_focus);// 男
		drawMaleFocus.setBounds(0, 0, drawMaleFocus.getMinimumWidth(),
				drawMaleFocus.getMinimumHeight());

		drawFemal = getResources().getDrawable(R.drawable.female);// 女
		drawFemal.setBounds(0, 0, drawFemal.getMinimumWidth(),
				drawFemal.getMinimumHeight());

		drawFemalFocus = getResources().getDrawable(R.drawable.female_focus);// 女
		drawFemalFocus.setBounds(0, 0, drawFemalFocus.getMinimumWidth(),
				drawFemalFocus.getMinimumHeight());

		btnResVerifyCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		tvMale.setOnClickListener(this);
		tvFemal.setOnClickListener(this);
		ivFemal.setOnClickListener(this);
		ivMale.setOnClickListener(this);

		// Each field has its own watcher, but each watcher checks both fields, so typing in either
		// one updates btnNext.
		viewPhoneNum.setOnEdtTextChangeListener(new RegisterTextWatcher());
		viewVerifyCode.setOnEdtTextChangeListener(new RegisterTextWatcher());

		// 验证码区域不需要图标
		viewVerifyCode.hideLeftImge();

		// On that device the tips image is scaled to 1.7 times its intrinsic size. Each gender
		// icon's width is set from its layout height at a 75:82 ratio, multiplied before the
		// integer division: a height of 164 gives a width of 150.
		if(SystemUtils.isMiPad()){
			Drawable _TopPic = getResources().getDrawable(R.drawable.register_text);
			ImageView _ImageView = (ImageView) findViewById(R.id.tv_tips);
			LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams) _ImageView.getLayoutParams();
			_Params.width = (int) (_TopPic.getIntrinsicWidth() * 1.7);
			_Params.height = (int) (_TopPic.getIntrinsicHeight() * 1.7);

			LinearLayout.LayoutParams _FParams = (LinearLayout.LayoutParams) ivFemal.getLayoutParams();
			_FParams.width = _FParams.height * 75/82;

			LinearLayout.LayoutParams _MParams = (LinearLayout.LayoutParams) ivMale.getLayoutParams();
			_MParams.width = _MParams.height * 75/82;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mHttpWork = new HttpWork(RegisterActivity.this);
		mGson = new Gson();
		// Budget values stay in this map in yuan; they are converted only in the copy that is
		// sent.
		mUserCoditionMap.map = mGson.fromJson(BizData.getUserSelectedInfo(RegisterActivity.this), new TypeToken<HashMap<String, Object>>() {
		}.getType());
		mLatestResTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// 点击【下一步】： 请求注册和分配预算接口
				if (TextUtils.isEmpty(viewPhoneNum.getEditText().getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (!SystemUtils.isMobileNO(viewPhoneNum.getEditText().getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(viewVerifyCode.getEditText().getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (viewVerifyCode.getEditText().getText().toString().trim().length() != 4) {
					Toast.makeText(RegisterActivity.this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
				} else if (System.currentTimeMillis() - mLatestResTime > CHECK_CODE_INVALID) {
					Toast.makeText(RegisterActivity.this, "验证码超过30分钟已经失效，请点击重发", Toast.LENGTH_SHORT).show();
				} else {
					registerAndAssignBudget();
				}
				break;
			case R.id.iv_femal:
				// Clicking an icon forwards to its label, so the selection styling lives only in
				// the tv_femal and tv_male cases.
				tvFemal.performClick();
				break;
			case R.id.tv_femal:
				// 女
				//  (1)设置选中背景图形
				mGender = "F";
				layoutFemal.setBackgroundColor(getResources().getColor(R.color.text_red));
				layoutMale.setBackgroundColor(getResources().getColor(R.color.text_color_white));
				ivFemal.setBackgroundDrawable(drawFemalFocus);
				ivMale.setBackgroundDrawable(drawMale);
				tvFemal.setTextColor(getResources().getColor(R.color.percent_40_white_selector));
				tvMale.setTextColor(getResources().getColor(R.color.text_gray_2));
				break;
			case R.id.iv_male:
				tvMale.performClick();
				break;
			case R.id.tv_male:
				// 男
				//  (1)设置选中背景图形
				mGender = "M";
				layoutMale.setBackgroundColor(getResources().getColor(R.color.text_blue));
				layoutFemal.setBackgroundColor(getResources().getColor(R.color.text_color_white));
				ivMale.setBackgroundDrawable(drawMaleFocus);
				ivFemal.setBackgroundDrawable(drawFemal);
				tvMale.setTextColor(getResources().getColor(R.color.percent_40_white_selector));
				tvFemal.setTextColor(getResources().getColor(R.color.text_gray_2));
				break;
			case R.id.btn_request_verify_code:
				// 请求验证码发送并且倒计时
				if (TextUtils.isEmpty(viewPhoneNum.getEditText().getText().toString().trim())
						|| viewPhoneNum.getEditText().getText().toString().trim().length() != 11) {
					Toast.makeText(RegisterActivity.this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
				} else {
					Tongji.lx_03_1(RegisterActivity.this);
					resVerifyCode(viewPhoneNum.getEditText().getText().toString().trim());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 注册并且分配预算
	 */
	private void registerAndAssignBudget() {
		// 显示进度对话框
		myProgress.showProgress();
		myProgress.setText("数据加载中……");
		new Thread() {
			public void run() {
				// 预算在请求中以分为单位，保存的记录仍为元（再次发送时不会重复乘以100）
				Map<String, Object> _Record = new HashMap<String, Object>(mUserCoditionMap.map);
				// Appending "00" multiplies by 100 through string concatenation: a stored "3000"
				// is sent as "300000".
				if (mUserCoditionMap.map.containsKey("wed_dress")) {
					mUserCoditionMap.map.put("wed_dress", mUserCoditionMap.map.get("wed_dress") + "00");
				}
				if (mUserCoditionMap.map.containsKey("wed_feast")) {
					mUserCoditionMap.map.put("wed_feast", mUserCoditionMap.map.get("wed_feast") + "00");
				}
				if (mUserCoditionMap.map.containsKey("wed_celebration")) {
					mUserCoditionMap.map.put("wed_celebration", mUserCoditionMap.map.get("wed_celebration") + "00");
				}
				mUserCoditionMap.map.put("register_phone", viewPhoneNum.getEditText().getText().toString().trim());
				if (mGender.equals("F")) {
					Tongji.lx_02_1(RegisterActivity.this);
				} else if (mGender.equals("M")) {
					Tongji.lx_01_1(RegisterActivity.this);
				}
				mUserCoditionMap.map.put("gender", mGender);
				mUserCoditionMap.map.put("is_commit", mIsCommit);
				// 验证码由服务端校验
				mUserCoditionMap.map.put("check_code", viewVerifyCode.getEditText().getText().toString().trim());
				String _ReqJson = mGson.toJson(mUserCoditionMap.map);
				// Restoring the copy taken before the edits means a retry, such as the dialog's
				// confirm, converts from yuan again instead of from already converted values.
				mUserCoditionMap.map = _Record;
				MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
				String _ResultJson = mHttpWork.registerAndBudget(_ReqJson);
				MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
				// A type of "2" means registered, "3" means the partner already set a budget, and
				// "1" means a wrong code; any other type, including a missing one, counts as
				// failure.
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					// 注册成功
					//成功解析
					String uid = SystemUtils.ParseJson(_ResultJson, "uid");
					// setUid must run before synchronizeCookieFavorite, because that method reads
					// the uid back from preferences.
					if (!TextUtils.isEmpty(uid)) {
						Tongji.lx_04_1(RegisterActivity.this);
						//注册成功时将uid保存在SharedPreferences
						PreferencesData.setUid(RegisterActivity.this, uid);
						//同步基本收藏到服务器
						synchronizeCookieFavorite();
						mHandler.sendEmptyMessage(REGISTER_SUCCESS);
					}

				} else if (!TextUtils.isEmpty(_Type) && _Type.equals("3")) {
					//对方设置了预算
					String uid = SystemUtils.ParseJson(_ResultJson, "uid");
					// The uid is stored even though the dialog is still pending, so the user
					// counts as registered whether they confirm or cancel.
					if (!TextUtils.isEmpty(uid)) {
						//注册成功时将uid保存在SharedPreferences
						PreferencesData.setUid(RegisterActivity.this, uid);
					}
					mHandler.sendEmptyMessage(NOTIFY_OTHERS_MODIFY_BUDGET);
				} else if (!TextUtils.isEmpty(_Type) && _Type.equals("1")) {
					// 验证码不正确
					mHandler.sendEmptyMessage(WRONG_VERIFY_CODE);
				} else {
					mHandler.sendEmptyMessage(REGISTER_FAILURE);
				}
			}

			;
		}.start();

	}

	/**
	 * 请求验证码发送
	 * @param pStr 手机号
	 */
	private void resVerifyCode(final String pStr) {
		// The progress dialog is shown on the main thread; setResendTimer then starts the
		// countdown at once, whatever the later reply.
		myProgress.showProgress();
		myProgress.setText("数据获取中……");
		new Thread() {
			public void run() {
				Map<String, String> _Map = new HashMap<String, String>();
				_Map.put("phone_number", pStr);
				String _JsonStr = mGson.toJson(_Map);
				MyLog.i(TAG, "_JsonStr>>" + _JsonStr);
				String _ResultJson = mHttpWork.verifyPhone(_JsonStr);
				// A null reply is treated as a network error, not as a send failure.
				if (_ResultJson == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);// 网络异常
				} else {
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);//发送成功
						// The 30-minute validity window restarts only when a send succeeds.
						mLatestResTime = System.currentTimeMillis();//重置发送验证码时间
					} else if (!TextUtils.isEmpty(_Type) && _Type.equals("0")) {
						// 手机号不正确 
						mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
					} else {
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE_FAILURE);
					}
				}

			};
		}.start();

		setResendTimer();
	}

	/**
	 * 设置注册结果并关闭页面
	 */
	private void resigterResult() {
		// Reached from a successful registration and from the dialog's cancel button; the result
		// intent carries no extras.
		Intent it = new Intent();
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * 同步基本收藏
	 */
	private void synchronizeCookieFavorite() {

		// If there are local favorites, each one is stamped with the uid, isFavorite 0 and
		// to_favorite 1, then all of them are posted together. Any reply type other than "2"
		// returns early and keeps the local list.
		ArrayList<HotelItem> list = FavoriteData.getFavoriteList(RegisterActivity.this);
		String uid = PreferencesData.getUid(RegisterActivity.this);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).uid = uid;
				list.get(i).isFavorite = 0;// 是基本收藏
				list.get(i).to_favorite = 1;// 1是收藏
			}
			String jsonStr = mGson.toJson(list);
			//同步本地的基本收藏数据到服务端
			String result = mHttpWork.favoriteCookieShopAndGoods(jsonStr);
			MyLog.v("tag_4", "同步本地收藏jsonStr = " + jsonStr);
			MyLog.v("tag_4", "同步本地收藏result = " + result);
			if (!"2".equals(SystemUtils.ParseJson(result, "type"))) {
				return;// 同步失败时保留本地收藏
			}
		}
		// Reached after a successful post or when the list is empty; the local list is cleared and
		// the broadcast sent only when a uid is present.
		if (!TextUtils.isEmpty(uid)) {
			FavoriteData.clearFavoriteList(RegisterActivity.this);
			Intent mIntent = new Intent("ACTION_SYNC_COOKIES_FAVORITE");
			sendBroadcast(mIntent);
		}
	}

	/**
	 * Only afterTextChanged does any work. It changes btnNext's text color but never disables the
	 * button, so onClick still checks the input.
	 */
	private class RegisterTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (isAvailable()) {
				btnNext.setTextColor(getResources().getColor(R.color.text_color_white));
			} else {
				btnNext.setTextColor(getResources().getColor(R.color.percent_40_text_color_white));
			}
		}

	}

	/**
	 * 启动验证码发送倒计时
	 */
	private void setResendTimer() {
		// While disabled, the button ignores clicks until the handler enables it again when the
		// count reaches zero.
		btnResVerifyCode.setEnabled(false);
		btnResVerifyCode.setBackgroundColor(getResources().getColor(R.color.select));
		btnResVerifyCode.setTextColor(getResources().getColor(R.color.percent_40_text_gray_2));
		mSeconds = RE_SEND_SECONDS;
		String _TimeStr = getString(R.string.resend_verify_code).replace("x", String.valueOf(mSeconds));
		btnResVerifyCode.setText(_TimeStr);
		mTimer = new Timer();
		// The TimerTask runs on the timer's own thread, so it posts to mHandler instead of
		// touching the button. It starts with no delay and repeats every 1000 ms.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(REFRESH_CHECK_CODE);
			}
		}, 0, 1000);
	}

	/**
	 * 当前的数据是否有效
	 *
	 * @return 手机号为11位且验证码为4位时返回true
	 */
	private boolean isAvailable() {
		// Checks only lengths after trimming: 11 characters for the phone and 4 for the code. For
		// example, "13800000000" with "123" is false. isMobileNO is used only in onClick.
		String _PhoneNum = viewPhoneNum.getEditText().getText().toString().trim();
		String _VerifyCode = viewVerifyCode.getEditText().getText().toString().trim();
		boolean _Result = false;

		if (!TextUtils.isEmpty(_PhoneNum) && _PhoneNum.length() == 11) {
			_Result = true;
		}

		if (_Result && !TextUtils.isEmpty(_VerifyCode) && _VerifyCode.length() == 4) {
			_Result = true;
		} else {
			_Result = false;
		}

		return _Result;

	}

	@Override
	protected void onDestroy() {
		Tongji.lx_05_1(RegisterActivity.this);
		// Cancelling stops further ticks from posting to the handler after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
