/*
 * Presents a city picker: a list whose first two rows hold the current location city and the
 * cities stored under the "↑" key of Value.CitiesMap, followed by every city grouped in
 * Value.FirstLetterList order. initData builds the list from the static city data in Value; if
 * that data is empty, it fetches the list on a background thread and hands it to
 * WedCareItemActivity.constructionCityes, and the Handler then runs initData again on the main
 * thread. Choosing a city, whether from a row, a top-row chip or an exact name typed into the
 * search box, goes through dealClick. dealClick broadcasts the choice, rewrites the saved user
 * selection JSON and finishes with the city as the result.
 */
package main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.CityItem;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import org.json.JSONArray;
import org.json.JSONException;

import view.IndexableListView;
import view.RichStyleEditText;

import xlk.marry.business.R;

public class SelectCityActivity extends BaseActivity {

	private static final String TAG = SelectCityActivity.class.getSimpleName();
	/** 当前定位城市 **/
	private CityItem mLocationCity;
	/**
	 * Message codes that the fetch thread in getCityList posts to mHandler; their values only need
	 * to differ from each other.
	 */
	private static final int GET_CITY_LIST_SUCCESS = 101;
	private static final int GET_CITY_LIST_FAILURE = 102;
	/**
	 * Flat list feeding the adapter, built by initData in first-letter order; the adapter keeps
	 * this same instance, which is why getSectionForPosition can read it directly.
	 */
	private ArrayList<CityItem> mAllCityList = new ArrayList<CityItem>();
	private RichStyleEditText xlkEdtSearch;
	private IndexableListView mListView;
	private Gson gson = new Gson();

	/**
	 * Created during field initialisation on the activity's thread, so the fetch thread's result
	 * turns into UI work here; the progress indicator is dismissed for either outcome before
	 * branching.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeProgress();
			switch (msg.what) {
			case GET_CITY_LIST_SUCCESS:
				initData();
				break;
			case GET_CITY_LIST_FAILURE:
				// On failure a retry view is shown; its click calls initData, which starts another
				// fetch while the static city data is still empty.
				showNoNetView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				}, getResources().getString(R.string.refresh));
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.dq_33_2(this);
		setView(R.layout.activity_select_city);
		initView();
		initData();
	}

	/**
	 * Uses the cached static city data when Value.CityListSrc has entries; otherwise it shows
	 * progress and starts getCityList, whose success message calls this method again once the data
	 * is in place.
	 */
	private void initData() {
		if (Value.CityListSrc != null && Value.CityListSrc.size() > 0) {
			// Each letter's group is appended in FirstLetterList order, so rows of one letter stay
			// together, which the section index relies on; the "↑" group is skipped because the
			// top header row shows it instead.
			for (String pCityName : Value.FirstLetterList) {
				if (Value.CitiesMap != null && mAllCityList != null) {
					if (!"↑".equals(pCityName)){
					mAllCityList.addAll(Value.CitiesMap.get(pCityName));
					}
				}
			}
			ContentAdapter adapter = new ContentAdapter(this, mAllCityList);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(false);
			// Location city passed by the caller; when it is absent, row 0 falls back to
			// Value.SelectedCity.
			mLocationCity = (CityItem) getIntent().getSerializableExtra("KEY_LOCATION_CITY");
			// 添加edittext点击事件
			xlkEdtSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tongji.dq_01_1(SelectCityActivity.this);
					/** 用户填写的城市名 **/
					String _CityName = xlkEdtSearch.getEditText().getText().toString().trim();
					CityItem _Selected = null;
					for (CityItem pCityItem : Value.CityListSrc) {
						if (pCityItem.city_name.equals(_CityName)) {
							_Selected = pCityItem;
							break;
						}
					}
					// With no match, a toast names the typed text and the page stays open.
					if (_Selected == null) {
						Tongji.dq_02_2(SelectCityActivity.this);
						Toast.makeText(SelectCityActivity.this, _CityName + "分站正在建设中……", Toast.LENGTH_SHORT).show();
					} else {
						dealClick(_Selected);
					}
				}
			});
		} else {
			showProgress();
			getCityList();
		}
	}

	private void initView() {
		setTitle(R.string.title_activity_wed_city);
		xlkEdtSearch = (RichStyleEditText) findViewById(R.id.xlkedt_search);
		mListView = (IndexableListView) findViewById(R.id.listview);

	}

	/** 监听事件 ： 点击后更改当前城市显示的内容，如果有缓存更新缓存 ； 销毁当前页面 返回上级页面结果 105 ; **/
	private void dealClick(CityItem pCityItem) {
		Intent broadcast_intent = new Intent(Value.ACTION_CHANGE_CITY);
		broadcast_intent.putExtra("KEY_SELECTED_CITY", pCityItem);
		sendBroadcast(broadcast_intent);
		String userSelectedInfo = BizData.getUserSelectedInfo(this);
		// The stored selection is only edited when one already exists; an empty value is left as
		// it is rather than created.
		if (!TextUtils.isEmpty(userSelectedInfo)) {
			// Parses the stored JSON into a generic map, replaces the city entry with the city's
			// own JSON and sets city_code. It also clears city_detail_code, which drops any detail
			// code saved for the previous city, then writes the map back.
			HashMap<String, Object> userMap = gson.fromJson(userSelectedInfo,
					new TypeToken<HashMap<String, Object>>() {
					}.getType());
			userMap.put("KEY_WED_CITY", gson.toJson(pCityItem));
			userMap.put("city_code", pCityItem.city_code);
			userMap.put("city_detail_code", null);
			userSelectedInfo = gson.toJson(userMap);
			BizData.setUserSelectedInfo(this, userSelectedInfo);
		}
		Intent _DataIntent = new Intent();
		_DataIntent.putExtra("KEY_SELECTED_CITY", pCityItem);
		// Both the broadcast and this result carry the city under KEY_SELECTED_CITY.
		setResult(Constants.SELECT_CITY_RESULT_OK, _DataIntent);
		finish();
	}

	/**
	 * Runs the network call off the main thread and reports only through mHandler; no view is
	 * touched here.
	 */
	private void getCityList() {
		new Thread() {
			public void run() {
				String _ResultJson = new HttpWork(SelectCityActivity.this).getCityList();
				MyLog.i(TAG, "_ResultJson>>" + _ResultJson);
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				// Only a response whose "type" field equals "2" counts as success; anything else,
				// including a missing field, posts failure.
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					String _ArrayStr = SystemUtils.ParseJson(_ResultJson, "city_list");
					// The raw city_list string is saved before it is parsed, so it is stored even
					// when it later fails to parse or turns out empty.
					BizData.setCityListJson(SelectCityActivity.this, _ArrayStr);
					try {
						JSONArray _JsonArray = new JSONArray(_ArrayStr);
						if (_JsonArray.length() > 0) {
							ArrayList<CityItem> _Items = gson.fromJson(_ArrayStr,
									new TypeToken<ArrayList<CityItem>>() {
									}.getType());
							// Fills the static city data that initData reads; the success message
							// must follow this call so that initData finds CityListSrc populated.
							WedCareItemActivity.constructionCityes(_Items);
							mHandler.sendEmptyMessage(GET_CITY_LIST_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
					}
				} else {
					mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
				}
			}
		}.start();
	}

	/**
	 * Rows 0 and 1 are fixed header rows, showing the location city and the "↑" group; every row n
	 * from 2 up shows city n − 2 of the flat list. For example, 10 cities give 12 rows, and row 2
	 * is the first city.
	 */
	private class ContentAdapter extends BaseAdapter implements SectionIndexer {

		private final int TYPE_COUNT = 2;

		private final int FIRST_TYPE = 0;

		private final int SECOND_TYPE = 1;

		private ArrayList<CityItem> mCityItems = new ArrayList<CityItem>();

		/**
		 * Section titles for the index come from this list, so section i corresponds to
		 * FirstLetterList entry i.
		 */
		private ArrayList<String> mFirstLetters = Value.FirstLetterList;

		private Context mContext;

		public ContentAdapter(Context pContext, ArrayList<CityItem> pCityList) {
			mContext = pContext;
			mCityItems = pCityList;
		}

		/** 通过索引字母获取第一个Position */
		@Override
		public int getPositionForSection(int section) {
			// Walks down from the requested section to earlier ones and returns the first row from
			// row 2 on whose city first_letter matches that section's letter. A letter with no
			// cities thus falls back to the nearest earlier letter that has some. Because of the i
			// > 0 check, section 0 never matches, so if nothing matches the result is row 0.
			for (int i = section; i >= 0; i--) {
				for (int j = 2; j < getCount(); j++) {
					if (i > 0 && SystemUtils.match(((CityItem) getItem(j)).first_letter, mFirstLetters.get(i))) {
						return j;
					}
				}
			}
			return 0;
		}

		/** 通过位置获取当前索引字母位置 */
		@Override
		public int getSectionForPosition(int position) {
			// Header rows belong to section 0; any other row looks up its city's first letter in
			// FirstLetterList, giving -1 if that letter is absent. For example, row 5 reads city 3
			// and returns the index of its letter.
			return (position == 0 || position == 1) ? 0 : mFirstLetters.indexOf(mAllCityList.get(position - 2).first_letter);
		}

		/** 获取字母排序 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mFirstLetters.size()];
			for (int i = 0; i < mFirstLetters.size(); i++) {
				sections[i] = String.valueOf(mFirstLetters.get(i));
			}
			return sections;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0 || position == 1) ? FIRST_TYPE : SECOND_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getCount() {
			// Two header rows are added to the city count; a null list gives zero rows and no
			// headers.
			return mCityItems == null ? 0 : mCityItems.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Both header rows return the whole "↑" group list rather than a single CityItem.
			return mCityItems == null ? null : (position <= 1 ? Value.CitiesMap.get("↑") : mCityItems.get(position - 2));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a layout for each view type and keeps its views in a holder tag; because
		 * getViewTypeCount reports 2, a recycled view only comes back for its own type, so the
		 * holder cast matches.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder _FirstViewHolder = null;
			SecondViewHolder _SecondViewHolder = null;
			int _ViewType = getItemViewType(position);
			if (convertView == null) {
				switch (_ViewType) {
				case FIRST_TYPE:
					convertView = getLayoutInflater().inflate(R.layout.item_location_and_hot, null);
					_FirstViewHolder = new FirstViewHolder();
					_FirstViewHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_lable);
					_FirstViewHolder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
					convertView.setTag(_FirstViewHolder);
					break;
				case SECOND_TYPE:
					convertView = getLayoutInflater().inflate(R.layout.item_city, null);
					_SecondViewHolder = new SecondViewHolder();
					_SecondViewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
					convertView.setTag(_SecondViewHolder);
					break;
				}
			} else {
				switch (_ViewType) {
				case FIRST_TYPE:
					_FirstViewHolder = (FirstViewHolder) convertView.getTag();
					break;
				case SECOND_TYPE:
					_SecondViewHolder = (SecondViewHolder) convertView.getTag();
					break;
				}
			}
			switch (_ViewType) {
			case FIRST_TYPE:
				// Header rows build their chips anew on each bind, so the existing children are
				// removed first to avoid duplicates on recycled views.
				_FirstViewHolder.layoutContent.removeAllViews();
				final int _SpaceSize = (int) getResources().getDimension(
						R.dimen.margin_space_5dip);
				final int textSize = (int) getResources().getDimension(R.dimen.ur_text_size_6);
				if (position == 0) {
					_FirstViewHolder.tvLabel.setText("当前定位城市：");
					TextView tvLocation = new TextView(mContext);
					tvLocation.setId(R.id.alertTitle);
					tvLocation.setGravity(Gravity.CENTER);
					tvLocation.setPadding(_SpaceSize, _SpaceSize, _SpaceSize, _SpaceSize);
					// Without a usable location city, the field is set to Value.SelectedCity, so
					// the click below selects the same city that is shown.
					if (mLocationCity != null && !TextUtils.isEmpty(mLocationCity.city_name)) {
						tvLocation.setText(mLocationCity.city_name);
					} else{
						mLocationCity = Value.SelectedCity;
						tvLocation.setText(Value.SelectedCity.city_name);
					}
					tvLocation.setTextColor(getResources().getColor(R.color.text_blue));
					tvLocation.setBackgroundResource(R.drawable.listitem_selector);
					tvLocation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dealClick(mLocationCity);
						}
					});
					tvLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					_FirstViewHolder.layoutContent.addView(tvLocation);
				} else if (position == 1) {
					_FirstViewHolder.tvLabel.setText("热门城市：");
					if(Value.CitiesMap.get("↑") != null){
						for (final CityItem pCityItem : Value.CitiesMap.get("↑")) {
							TextView tvCityName = new TextView(mContext);
							tvCityName.setText(pCityItem.city_name);
							tvCityName.setGravity(Gravity.CENTER);
							tvCityName.setPadding(_SpaceSize, _SpaceSize, _SpaceSize, _SpaceSize);

							tvCityName.setTextColor(getResources().getColor(R.color.text_gray_2));
							tvCityName.setBackgroundResource(R.drawable.listitem_selector);
							tvCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							tvCityName.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View pView) {
									// Two cities get their own tracking call before taking the
									// shared selection path.
									if(pCityItem.city_name.equals("北京")){
										Tongji.dq_03_1(SelectCityActivity.this);
									}else if(pCityItem.city_name.equals("天津")){
										Tongji.dq_04_1(SelectCityActivity.this);
									}
									dealClick(pCityItem);
								}
							});
							_FirstViewHolder.layoutContent.addView(tvCityName);
						}
					}
				}
				break;
			case SECOND_TYPE:
				final CityItem _SelectCity = mCityItems.get(position - 2);
				_SecondViewHolder.tvCityName.setText(_SelectCity.city_name);
				// The listener is replaced on every bind, so a recycled row always selects the
				// city it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// 统计方法名由城市在列表中的位置拼出，反射调用
						new Thread() {
							public void run() {
								// The method name comes from the city's list index plus 5,
								// zero-padded to two digits: index 0 gives "dq_05_1" and index 7
								// gives "dq_12_1". The reflective call runs on its own thread
								// while dealClick goes ahead.
								int _Index = mCityItems.indexOf(_SelectCity) + 5;
								String _MethodStr;
								if(_Index <10){
									_MethodStr = "dq_0" + String.valueOf(_Index) + "_1";
								}else{
									_MethodStr = "dq_" + String.valueOf(_Index) + "_1";
								}
								MyLog.i(TAG, "_MethodStr>>" + _MethodStr);
								SystemUtils.dynInvokMethod(_MethodStr, SelectCityActivity.this);
							}
						}.start();
						dealClick(_SelectCity);
					}
				});
				break;
			}
			return convertView;
		}

		private class FirstViewHolder {
			TextView tvLabel;
			LinearLayout layoutContent;
		}

		private class SecondViewHolder {
			TextView tvCityName;
		}
	}

	@Override
	protected void onDestroy() {
		Tongji.dq_32_1(this);
		super.onDestroy();
	}
}
