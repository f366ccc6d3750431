/*
 * Runs a city-and-district selection step. It reads a UserConditionMap from the intent, lets the
 * user pick a city (by device location, by a picker screen, or by a default), and fetches that
 * city's budget tiers and percentages. When the condition holds a true KEY_IS_HAVE_HOTEL, it also
 * shows the city's districts as selectable tiles. Network work runs on plain threads that report
 * back through mHandler message codes, and the handler then drives the next step on the main
 * thread. City data lives in static fields of Value, built by constructionCityes and reused on
 * later visits. The next button copies the choices into the condition map and forwards it to the
 * hotel or style screen.
 */
package main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BudgetAndPercent;
import bean.CityDetailItem;
import bean.CityItem;
import bean.UserConditionMap;

import business.BizData;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.HttpWork;

import org.json.JSONArray;
import org.json.JSONException;

import utils.MyLocation;
import utils.MyLocation.OnLocationListener;

import view.FlowLayout;
import view.RichStyleEditText;

import xlk.marry.business.R;

public class WedAreaActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = WedAreaActivity.class.getSimpleName();

	/**
	 * Message codes handled by mHandler. 104 doubles as the request code for the city picker, and
	 * dealLocation posts the two location codes.
	 */
	private static final int GET_CITY_LIST_SUCCESS = 101;
	private static final int GET_CITY_LIST_FAILURE = 102;
	private static final int HAVE_NO_DATA = 103;
	public static final int SELECT_CITY_REQUEST_CODE = 104;
	public static final int GET_LOCATION_CITY_SUCCESS = 106;
	public static final int GET_LOCATION_CITY_FAILURE = 107;
	public static final int GET_BUDGET_AND_PERCENT_SUCCESS = 108;
	public static final int GET_BUDGET_AND_PERCENT_FAILURE = 109;

	private FlowLayout layoutFlow;
	private LinearLayout layoutArea;
	private View vCurrentSelected;
	private ImageView ivTopImg, ivTopTxt;
	private RichStyleEditText xlkEditWedArea, xlkEdtWeddingCity;

	/**
	 * Replaced in initData by the map from the intent. It carries earlier choices and gains city,
	 * district and budget keys here before being passed on.
	 */
	private UserConditionMap mUserCondition = new UserConditionMap();
	private MyProgress myProgress;
	private Gson mGson;
	private HttpWork mHttpWork;
	private MyLocation myLocation;
	private LocationClient mLocationClient = null;
	private CityItem mLocationCity = new CityItem();
	/**
	 * Budget tiers and percentages for the selected city. havePercent treats -1 in any percentage
	 * as not loaded. The worker thread in getBudgetAndPercent replaces it.
	 */
	private BudgetAndPercent mBudgetAndPercent = new BudgetAndPercent();
	/**
	 * Chooses the flow: district tiles and the hotel screen when true, the style screen when
	 * false.
	 */
	private Boolean mHaveHotel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.activity_wed_area);

		// Order matters. initData uses the views found by initView, and the messages it may post
		// read mLocationClient, which initBaiduLocation sets.
		initView();
		initBaiduLocation();
		initData();
		// This runs after initData, which reads mHaveHotel from the intent.
		if (mHaveHotel) {
			Tongji.dddq_02_2(this);
		} else {
			Tongji.ddcsh_02_2(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix without the "市" suffix, or none at all, leaves location running until here.
		myLocation.stopLocation();
	}

	private void initView() {
		setTitle(R.string.title_activity_wed_area);

		layoutFlow = (FlowLayout) findViewById(R.id.layout_flow);
		layoutArea = (LinearLayout) findViewById(R.id.layout_area);

		ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
		ivTopTxt = (ImageView) findViewById(R.id.iv_tips);
		xlkEditWedArea = (RichStyleEditText) findViewById(R.id.xlkedt_wedding_area);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		xlkEdtWeddingCity = (RichStyleEditText) findViewById(R.id.xlkedt_wedding_city);

		xlkEdtWeddingCity.setOnClickListener(this);
		// Clicks on the inner edit text are forwarded to the outer view, so both reach the
		// xlkedt_wedding_city case in onClick.
		xlkEdtWeddingCity.getEditText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xlkEdtWeddingCity.performClick();
			}
		});
		btnNext.setOnClickListener(this);
		myProgress = new MyProgress(this);

		mGson = new Gson();
		mHttpWork = new HttpWork(this);

		// When isMiPad is true, the tip image gets 1.7 times the intrinsic size of step_3_txt; for
		// example, a 200x40 drawable gets 340x68. The params object is changed in place.
		if (SystemUtils.isMiPad()) {
			Drawable _TopTxt = getResources().getDrawable(R.drawable.step_3_txt);
			LayoutParams _TxtParams = (LayoutParams) ivTopTxt.getLayoutParams();
			_TxtParams.width = (int) (_TopTxt.getIntrinsicWidth() * 1.7);
			_TxtParams.height = (int) (_TopTxt.getIntrinsicHeight() * 1.7);
			_TxtParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_space_35dip);
		}

	}

	/**
	 * Only registers the fix listener; locating starts later in mHandler, once the city list is
	 * ready. Only a city name ending in 市 is used. The suffix is stripped so the name can match
	 * city_name entries, for example 上海市 becomes 上海.
	 */
	private void initBaiduLocation() {
		myLocation = new MyLocation(this);
		mLocationClient = myLocation.mLocationClient;
		myLocation.setLocFinishListener(new OnLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation pLocation) {
				if (pLocation != null) {
					String city = pLocation.getCity();
					if ((null != city) && (city.endsWith("市"))) {
						city = city.substring(0, city.length() - 1);
						MyLog.i(TAG, "city>>" + city);
						myLocation.stopLocation();
						dealLocation(city);
					}
				}
			}
		});
	}

	/**
	 * Three paths. With no cached list, the list is fetched with progress shown. A cached list
	 * with loaded percentages only restores the selected city name and, in the hotel flow, the
	 * districts. A cached list without percentages posts GET_CITY_LIST_SUCCESS directly, so
	 * budgets are fetched as after a fresh download.
	 */
	private void initData() {
		mUserCondition = (UserConditionMap) getIntent().getSerializableExtra("UserCondition");

		mHaveHotel = (Boolean) mUserCondition.map.get("KEY_IS_HAVE_HOTEL");
		mBudgetAndPercent = (BudgetAndPercent) mUserCondition.map.get("KEY_BUDGET_AND_PERCENT");

		setTitleStep();

		if (mHaveHotel) {
			layoutArea.setVisibility(View.VISIBLE);
			ivTopImg.setVisibility(View.GONE);
			ivTopTxt.setImageResource(R.drawable.step_3_txt);
		} else {
			layoutArea.setVisibility(View.GONE);
			ivTopImg.setVisibility(View.VISIBLE);
			ivTopTxt.setImageResource(R.drawable.step_3_txt_2);
		}

		if (Value.CityListSrc != null && Value.CityListSrc.size() > 0) {
			if (havePercent()) {
				xlkEdtWeddingCity.getEditText().setText(Value.SelectedCity.city_name);
				if (mHaveHotel) {
					showArea();
				}
			} else {
				mHandler.sendEmptyMessage(GET_CITY_LIST_SUCCESS);
			}
		} else {
			showProgress();
			getCityList(false);
		}
	}

	/**
	 * Only reads the shared list and hands the result to mHandler, which applies it to the
	 * selection and views.
	 */
	private void dealLocation(String pCity) {
		Message _Msg = new Message();
		if (Value.CityListSrc != null && Value.CityListSrc.size() > 0) {
			// An exact name match wins and ends the loop. If there is no match, the fallback is
			// the last "北京" entry seen. If neither is found, Value.LocationCity keeps its earlier value
			// and success is still reported.
			for (CityItem pCityItem : Value.CityListSrc) {
				if (pCityItem.city_name.equals(pCity)) {
					Value.LocationCity = pCityItem;
					break;
				} else if (pCityItem.city_name.equals("北京")) {
					Value.LocationCity = pCityItem;
				}
			}
			_Msg.what = GET_LOCATION_CITY_SUCCESS;
		} else {
			_Msg.what = GET_LOCATION_CITY_FAILURE;
		}
		mHandler.sendMessage(_Msg);
	}

	/**
	 * Returns the previous tile to its unselected look: red border, no focus mark, red text.
	 * Before any tile is chosen it does nothing.
	 */
	private void restoreView() {
		if (null != vCurrentSelected) {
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
			// Next is allowed only when budgets are loaded, a city is chosen and KEY_TOTAL_BUDGET
			// is present. The city is stored twice: as Gson JSON under KEY_WED_CITY and as its
			// code under city_code.
			if (havePercent() && Value.SelectedCity != null && mUserCondition.map.containsKey("KEY_TOTAL_BUDGET")) {
				mUserCondition.map.put("KEY_WED_CITY", mGson.toJson(Value.SelectedCity));
				mUserCondition.map.put("city_code", Value.SelectedCity.city_code);
				mUserCondition.map.put("KEY_BUDGET_AND_PERCENT", mBudgetAndPercent);

				if (mHaveHotel) {
					Tongji.dddq_01_1(this);
					Intent _NextIntent = new Intent(this, WedHotelActivity.class);
					_NextIntent.putExtra("UserCondition", mUserCondition);
					startActivity(_NextIntent);
				} else {
					Tongji.ddcsh_01_1(this);
					Intent _NextIntent = new Intent(this, WedStyleActivity.class);
					_NextIntent.putExtra("UserCondition", mUserCondition);
					startActivity(_NextIntent);
				}
			} else {
				Toast.makeText(this, "数据异常，请重新选择所在城市", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xlkedt_wedding_city:
			// With a built index the picker opens at once. Otherwise the list is fetched with
			// true, so the handler opens the picker instead of refreshing budgets.
			if (Value.CitiesMap.size() > 0) {
				goToCityPage();
			} else {
				myProgress.setText("正在获取城市列表");
				myProgress.showProgress();
				getCityList(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only, so any result of SELECT_CITY_RESULT_OK is taken as a
		// picked city. The pick becomes global through Value.SelectedCity, and budgets are
		// refetched.
		switch (resultCode) {
		case Constants.SELECT_CITY_RESULT_OK:
			CityItem _CityItem = (CityItem) data.getSerializableExtra("KEY_SELECTED_CITY");
			Value.SelectedCity = _CityItem;
			updateSelectedCity();
			break;
		default:
			break;
		}
	}

	private void goToCityPage() {
		Intent _CityIntent = new Intent(this, SelectCityActivity.class);
		// The picker gets the located city if one was found, else the current selection, under the
		// same key.
		if (Value.LocationCity != null) {
			_CityIntent.putExtra("KEY_LOCATION_CITY", Value.LocationCity);
		} else {
			_CityIntent.putExtra("KEY_LOCATION_CITY", Value.SelectedCity);
		}
		startActivityForResult(_CityIntent, SELECT_CITY_REQUEST_CODE);
	}

	/**
	 * The city name is shown at once. The request then runs on a new thread with {"city_code":
	 * code}, and only a type of "2" counts as success. Any other type, including an empty one,
	 * posts HAVE_NO_DATA.
	 */
	private void getBudgetAndPercent() {
		if (Value.SelectedCity != null) {
			xlkEdtWeddingCity.getEditText().setText(Value.SelectedCity.city_name);
			new Thread() {
				public void run() {
					Map<String, String> _ReqMap = new HashMap<String, String>();
					_ReqMap.put("city_code", Value.SelectedCity.city_code);
					String _ReqJson = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqJson>>" + _ReqJson);
					String _ResultJson = mHttpWork.getBudgetAndPercent(_ReqJson);
					MyLog.i(TAG, "_ResultJson>>" + _ResultJson);
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						BudgetAndPercent _Budget = mGson.fromJson(_ResultJson, BudgetAndPercent.class);
						// The server amounts are divided by 100 with the fields' own arithmetic,
						// so values are in the larger unit from here on, e.g. 12345600 becomes
						// 123456. The object is published only once divided.
						_Budget.luxury_budget = _Budget.luxury_budget / 100;
						_Budget.common_budget = _Budget.common_budget / 100;
						_Budget.economical_budget = _Budget.economical_budget / 100;
						mBudgetAndPercent = _Budget;
						mHandler.sendEmptyMessage(GET_BUDGET_AND_PERCENT_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(HAVE_NO_DATA);
					}
				};
			}.start();
		} else {
			mHandler.sendEmptyMessage(GET_BUDGET_AND_PERCENT_FAILURE);
		}
	}

	/**
	 * pGotoCityPage travels in the message object, so the handler knows whether to open the picker
	 * or refresh budgets. The raw city_list string is saved through BizData before parsing. A type
	 * other than "2", or a JSONException, gives GET_CITY_LIST_FAILURE; an empty array gives
	 * HAVE_NO_DATA.
	 */
	private void getCityList(final boolean pGotoCityPage) {
		new Thread() {
			public void run() {
				String _ResultJson = mHttpWork.getCityList();
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					String _ArrayStr = SystemUtils.ParseJson(_ResultJson, "city_list");
					BizData.setCityListJson(WedAreaActivity.this, _ArrayStr);

					try {
						JSONArray _JsonArray = new JSONArray(_ArrayStr);
						if (_JsonArray.length() > 0) {
							final ArrayList<CityItem> _Items = mGson.fromJson(_ArrayStr, new TypeToken<ArrayList<CityItem>>() {
							}.getType());
							// The shared tables are rebuilt on the main thread, which reads them,
							// before the message below is handled.
							runOnUiThread(new Runnable() {
								public void run() {
									constructionCityes(_Items);
								}
							});
							Message _Message = new Message();
							_Message.what = GET_CITY_LIST_SUCCESS;
							_Message.obj = pGotoCityPage;
							mHandler.sendMessage(_Message);
						} else {
							mHandler.sendEmptyMessage(HAVE_NO_DATA);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
					}
				} else {
					mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
				}
			};
		}.start();
	}

	/**
	 * Rebuilds the picker index. CitiesMap maps each first_letter to its cities, and ↑ to cities
	 * whose is_hot is "1". FirstLetterList gets each letter once, is sorted, then gets ↑ at index
	 * 0. For example, cities lettered B, S, B with S hot give B with two cities, S with one, and ↑
	 * with the S city. The last 北京 entry becomes Value.SelectedCity, the default before any pick
	 * or fix.
	 */
	private void constructionCityes(ArrayList<CityItem> pCityItems) {
		if (Value.CityListSrc != null && Value.CityListSrc.size() > 0) {
			Value.CityListSrc.clear();
		}
		Value.CityListSrc = pCityItems;

		if (Value.FirstLetterList != null) {
			Value.FirstLetterList.clear();
		} else {
			Value.FirstLetterList = new ArrayList<String>();
		}

		if (Value.CitiesMap != null) {
			Value.CitiesMap.clear();
		} else {
			Value.CitiesMap = new HashMap<String, ArrayList<CityItem>>();
		}

		for (CityItem pCityItem : pCityItems) {
			if (pCityItem.city_name.equals("北京")) {
				Value.SelectedCity = pCityItem;
			}
			if (pCityItem.is_hot.equals("1")) {
				if (Value.CitiesMap.containsKey("↑") && Value.CitiesMap.get("↑") != null) {
					Value.CitiesMap.get("↑").add(pCityItem);
				} else {
					ArrayList<CityItem> _HotCities = new ArrayList<CityItem>();
					_HotCities.add(pCityItem);
					Value.CitiesMap.put("↑", _HotCities);
				}
			}
			if (Value.CitiesMap.containsKey(pCityItem.first_letter) && Value.CitiesMap.get(pCityItem.first_letter) != null) {
				Value.CitiesMap.get(pCityItem.first_letter).add(pCityItem);
			} else {
				Value.FirstLetterList.add(pCityItem.first_letter);
				ArrayList<CityItem> _LetterCities = new ArrayList<CityItem>();
				_LetterCities.add(pCityItem);
				Value.CitiesMap.put(pCityItem.first_letter, _LetterCities);
			}
		}
		SystemUtils.sortStrList(Value.FirstLetterList);
		Value.FirstLetterList.add(0, "↑");
	}

	/**
	 * Used after every change of Value.SelectedCity. Budgets are refetched in the background,
	 * while districts are drawn at once from detail_list.
	 */
	public void updateSelectedCity() {
		getBudgetAndPercent();
		if (mHaveHotel) {
			showArea();
		}
	}

	/**
	 * Tiles fit three per row. Width is the screen width less two item_space and four
	 * view_page_space, divided by 3; height is two fifths of that. For example, with width 1080
	 * and spaces 30 and 20: (1080-60-80)/3 = 313 wide, 125 high, or 83 when isMiPad.
	 */
	private void showArea() {
		// The user's saved selections. If the parse gives null, no stored district is reselected.
		HashMap<String, Object> _RecordData = new Gson().fromJson(BizData.getUserSelectedInfo(WedAreaActivity.this),
				new TypeToken<HashMap<String, Object>>() {
				}.getType());
		WindowManager _Wm = getWindowManager();
		int _Width = _Wm.getDefaultDisplay().getWidth();
		int _BtnWidth = (_Width - getResources().getDimensionPixelSize(R.dimen.item_space) * 2 - getResources().getDimensionPixelSize(
				R.dimen.view_page_space) * 4) / 3;

		layoutFlow.removeAllViews();
		for (final CityDetailItem pDetailItem : Value.SelectedCity.detail_list) {
			View _View = View.inflate(this, R.layout.view_area, null);
			final TextView tvAreaName = (TextView) _View.findViewById(R.id.tv_area_name);
			tvAreaName.setText(pDetailItem.city_detail_name);
			// The district named 全 plus the city name stands for the whole city. Its code is
			// blanked, so choosing it stores an empty city_detail_code.
			if (pDetailItem.city_detail_name.equals("全" + Value.SelectedCity.city_name)) {
				pDetailItem.city_detail_code = "";
			}
			tvAreaName.setTag(pDetailItem);
			int _Height = _BtnWidth * 2 / 5;
			if (SystemUtils.isMiPad()) {
				_Height = _Height * 2 / 3;
			}
			LayoutParams _Params = new LayoutParams(_BtnWidth, _Height);
			_View.setLayoutParams(_Params);
			_View.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View pView) {
					restoreView();
					pView.setBackgroundResource(R.drawable.border_rect_blue);
					pView.findViewById(R.id.iv_option_focused).setVisibility(View.VISIBLE);
					tvAreaName.setTextColor(getResources().getColor(R.color.text_blue));
					vCurrentSelected = pView;
					String _AreaName = tvAreaName.getText().toString();
					// Names longer than six characters are cut to six plus an ellipsis, for
					// display only. The map gets the full tile's code.
					if (_AreaName.length() > 6) {
						_AreaName = _AreaName.substring(0, 6) + "…";
					}
					xlkEditWedArea.getEditText().setText(_AreaName);
					mUserCondition.map.put("city_detail_code", ((CityDetailItem) tvAreaName.getTag()).city_detail_code);
				}
			});
			layoutFlow.addView(_View);
			// Clicks happen after addView, in list order. The whole-city tile is clicked by
			// default, and a tile matching the saved city_detail_code is clicked too. Whichever
			// comes later wins, since each click resets the previous tile through restoreView.
			if (pDetailItem.city_detail_name.equals("全" + Value.SelectedCity.city_name)) {
				_View.performClick();
			}
			if (_RecordData != null) {
				if (_RecordData.containsKey("city_detail_code")
						&& _RecordData.get("city_detail_code").toString().equals(pDetailItem.city_detail_code)) {
					_View.performClick();
				}
			}
		}
	}

	/**
	 * True only when all three percentages differ from -1. It gates the next button and tells
	 * initData whether budgets must still be fetched.
	 */
	public boolean havePercent() {
		return mBudgetAndPercent.hotel_percent != -1 && mBudgetAndPercent.photo_percent != -1
				&& mBudgetAndPercent.service_percent != -1;
	}

	/**
	 * Created on the main thread, so worker results are handled here instead of in the threads.
	 * Messages after finishing are dropped. Otherwise both progress indicators are dismissed
	 * first, whatever the code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!WedAreaActivity.this.isFinishing()) {
				myProgress.dismiss();
				removeProgress();
				switch (msg.what) {
				case GET_CITY_LIST_SUCCESS:
					if (msg.obj != null && (Boolean) msg.obj) {
						goToCityPage();
					} else {
						updateSelectedCity();

						// Location starts only on the refresh path, and only while
						// Value.LocationCity has no city_code. A city located earlier is therefore
						// not looked up again.
						if (null != mLocationClient
								&& TextUtils.isEmpty(Value.LocationCity.city_code)) {
							mLocationClient.start();// 开始定位
							if (mLocationClient.isStarted()) {
								mLocationClient.requestLocation(); // 发起一次定位请求
							}
						}
					}
					break;
				case GET_LOCATION_CITY_SUCCESS:
					// A located city replaces the current selection and triggers the same refresh
					// as a manual pick.
					Value.SelectedCity = Value.LocationCity;
					updateSelectedCity();
					break;
				case GET_LOCATION_CITY_FAILURE:
					Toast.makeText(WedAreaActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					break;
				case GET_CITY_LIST_FAILURE:
					// The retry view fetches again in refresh mode, not picker mode.
					showNoNetView(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgress();
							getCityList(false);
						}
					}, getString(R.string.refresh));
					break;
				case HAVE_NO_DATA:
					Toast.makeText(WedAreaActivity.this, getResources().getString(R.string.have_no_data),
							Toast.LENGTH_SHORT).show();
					break;
				case GET_BUDGET_AND_PERCENT_SUCCESS:
					// Runs after the worker has replaced mBudgetAndPercent with the divided
					// amounts.
					transformBudgetType();
					break;
				case GET_BUDGET_AND_PERCENT_FAILURE:
					Toast.makeText(WedAreaActivity.this, "数据异常，请重新选择所在城市", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	};

	/**
	 * Only when KEY_SELECTED_TAB equals Constants.TAB_RIGHT does KEY_TOTAL_BUDGET_TYPE pick the
	 * total: 0 luxury, 1 common, 2 economical. Any other tier, or the other tab, leaves
	 * KEY_TOTAL_BUDGET as it was.
	 */
	private void transformBudgetType() {
		if (mUserCondition.map != null && mUserCondition.map.containsKey("KEY_SELECTED_TAB")
				&& mUserCondition.map.get("KEY_SELECTED_TAB").toString().equals(String.valueOf(Constants.TAB_RIGHT))) {// 选中了预算要分档的情况下
			int _SelectetType = Integer.valueOf(mUserCondition.map.get("KEY_TOTAL_BUDGET_TYPE").toString());
			if (_SelectetType == 0) {
				mUserCondition.map.put("KEY_TOTAL_BUDGET", mBudgetAndPercent.luxury_budget);
			} else if (_SelectetType == 1) {
				mUserCondition.map.put("KEY_TOTAL_BUDGET", mBudgetAndPercent.common_budget);
			} else if (_SelectetType == 2) {
				mUserCondition.map.put("KEY_TOTAL_BUDGET", mBudgetAndPercent.economical_budget);
			}
		}
	}

	/**
	 * Shows the step counter in the title bar: 2/5 in the hotel flow, 2/4 otherwise. It reads
	 * mHaveHotel, so it must follow that assignment in initData.
	 */
	private void setTitleStep() {
		View _StepView = View.inflate(this, R.layout.view_text, null);
		TextView _Step = (TextView) _StepView.findViewById(R.id.tv_content);
		if (mHaveHotel) {
			_Step.setText("2/5");
		} else {
			_Step.setText("2/4");
		}
		addMenuView(_StepView);
	}
}
