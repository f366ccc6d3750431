/*
 * Shows a paged, sortable list of shops for one category chosen by the "item_type" extra: hotel,
 * photo, celebration or keyword search. getData runs the request on a worker thread. It builds a
 * JSON body from sendMap, the stored user city and location, and the current page, stores the
 * parsed page in tempMallList and signals mHandler. On the UI thread, mHandler binds the page to
 * mAdapter or shows an empty or retry view. Pull-to-refresh and load-more change last_page and
 * call getData again, and the four filter tabs re-sort the loaded rows in place through
 * MallListHelper.
 */
package selbeDex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BdLocalItem;
import bean.MallItem;

import business.BizData;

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

import view.XListView;

import xlk.marry.business.R;

public class MallList extends BaseActivity implements XListView.IXListViewListener{

	private HttpWork mHttpWork;
	private XListView mListView;
	private MallAdapter mAdapter = null;
	/**
	 * Category from the "item_type" extra, or -1 when absent; with -1 getData sends no request,
	 * gets a null result and shows the no-network view.
	 */
	private int item_type = -1;
	private Gson gson = new Gson();
	public View search_title_view;
	private MallListHelper mallHelper;
	/**
	 * One-based page number sent as "last_page"; load-more raises it and refresh lowers it, never
	 * below 1.
	 */
	private int last_page = 1;
	/**
	 * Page size; getData compares each page's length against it to decide whether another page
	 * exists.
	 */
	private final int count = 100;
	/**
	 * Written by the worker thread in getData and handed to the adapter by mHandler on the UI
	 * thread.
	 */
	public ArrayList<MallItem> tempMallList = new ArrayList<MallItem>();
	/**
	 * Request fields for getData; a filter result replaces the whole map, so keys from an earlier
	 * filter are dropped.
	 */
	private HashMap<String, String> sendMap = new HashMap<String, String>();
	/**
	 * False when the last page came back with no rows; haveMoreData turns false once a page has
	 * fewer than count rows.
	 */
	private boolean haveData = true;
	private boolean haveMoreData = true;
	/**
	 * Starts true, so the sort tabs and in-place search ignore input until a load sets it false;
	 * each load sets it true again at its start.
	 */
	private boolean isGetDataing = true;
	private MyProgress myProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mall_list_layout);
		
		// Swap the first child of base_root for the search bar, keeping it at index 0 with the
		// main_title id.
		search_title_view = View.inflate(MallList.this, R.layout.search_title_layout, null);
		search_title_view.setId(R.id.main_title);
		RelativeLayout base_root = (RelativeLayout) findViewById(R.id.base_root);
		base_root.removeViewAt(0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		base_root.addView(search_title_view, 0, params);
		
		item_type = getIntent().getIntExtra("item_type", -1);
		mHttpWork = HttpWork.getInstance(MallList.this);
		myProgress = new MyProgress(MallList.this);
 		// The helper looks up the four filter tabs in its constructor, so it must be built after
 		// setView has inflated the layout.
 		mallHelper = new MallListHelper(MallList.this);
 		mallHelper.initSortIcon();
 		
		mAdapter = new MallAdapter(MallList.this, item_type);
		mListView = (XListView) findViewById(R.id.refresh_list);
		mListView.setHeaderDividersEnabled(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(MallList.this);
		View filter_1 = findViewById(R.id.filter_1);
		// Tag 0 makes setSortTag return 0, which is the only value sortForDefault acts on.
		filter_1.setTag(0);
		filter_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sorting is skipped while a load is running.
				if (isGetDataing || isShowing() || mAdapter == null ) {
					return;
				}
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_02_1(MallList.this);
				}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_02_1(MallList.this);
				}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_02_1(MallList.this);
				}
				
				// Restore tag 0 because clicking another tab sets this tag to null, which
				// setSortTag would turn into 2, and sortForDefault ignores 2.
				filter_1.setTag(0);
				int sort_type = mallHelper.setSortTag(R.id.filter_1);
				// Sorts the adapter's own list in place, then redraws it.
				mallHelper.sortForDefault(sort_type, mAdapter.MallList);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		View filter_2 = findViewById(R.id.filter_2);
		filter_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isGetDataing || isShowing() || mAdapter == null ) {
					return;
				}
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_03_1(MallList.this);
				}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_03_1(MallList.this);
				}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_03_1(MallList.this);
				}
				
				int sort_type = mallHelper.setSortTag(R.id.filter_2);
				// setSortTag returns 2 on the first click of this tab and alternates 1 and 2 after
				// that; sortForHit treats 1 as ascending and 2 as descending.
				mallHelper.sortForHit(sort_type, mAdapter.MallList);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		View filter_3 = findViewById(R.id.filter_3);
		filter_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isGetDataing || isShowing() || mAdapter == null ) {
					return;
				}
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_04_1(MallList.this);
				}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_04_1(MallList.this);
				}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_04_1(MallList.this);
				}
				
				int sort_type = mallHelper.setSortTag(R.id.filter_3);
				// sortForDistance uses the reverse mapping, 1 far to near and 2 near to far, with
				// unknown distances kept last.
				mallHelper.sortForDistance(sort_type, mAdapter.MallList);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		View filter_4 = findViewById(R.id.filter_4);
		filter_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isGetDataing || isShowing() || mAdapter == null ) {
					return;
				}
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_05_1(MallList.this);
				}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_05_1(MallList.this);
				}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_05_1(MallList.this);
				}
				
				int sort_type = mallHelper.setSortTag(R.id.filter_4);
				mallHelper.sortForReservation(sort_type, mAdapter.MallList);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		final EditText search = (EditText)search_title_view.findViewById(R.id.search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search key acts; every other action is still consumed by returning
				// true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
					if (item_type == Value.ITEM_WEDDING_HOTEL) {
						Tongji.hyjd_06_1(MallList.this); 
					}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
						Tongji.hssy_06_1(MallList.this);
					}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
						Tongji.hqfw_06_1(MallList.this);
					}
					
					String text = search.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						Toast.makeText(MallList.this, R.string.search_keyword, Toast.LENGTH_SHORT).show();
					}else {
						// On a search screen the keyword is written into this activity's intent,
						// which getData reads, and page 1 is reloaded; from a category screen a
						// new search-mode MallList is opened.
						if (item_type == Value.ITEM_SEARCH) {
							if (!isGetDataing) {
								getIntent().putExtra("keyword", text);
								last_page = 1;
								showProgress();
								getData();
							}
						}else {
							Intent intent = new Intent(MallList.this, MallList.class);
							intent.putExtra("item_type", Value.ITEM_SEARCH);
							intent.putExtra("keyword", text);
							startActivity(intent);
						}
					}
				}
				return true;
			}
			
		});
		
		View back_icon = findViewById(R.id.back_icon);
		back_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 点击搜索过滤条件图标
		View filter = findViewById(R.id.filter);
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_07_1(MallList.this);
				}else if (item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_07_1(MallList.this);
				}else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_07_1(MallList.this);
				}
				
				Intent intent = new Intent(MallList.this, FilterActivity.class);
				intent.putExtra("item_type", item_type);
				// Request code 200 is not checked on return; onActivityResult keys on the
				// FILTER_FINISH result code instead.
				startActivityForResult(intent, 200);
			}
		});
		
		showProgress();
		getData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constants.FILTER_FINISH) {
			// Reload only when the filter screen left criteria in Value.MallJsonMap or asked for a
			// reset; a reset with an empty map reloads with just the fields getData adds.
			boolean reset_data = data.getBooleanExtra("reset_data", false);
			if (Value.MallJsonMap.size() > 0 || reset_data) {
				sendMap = new HashMap<String, String>();
				last_page = 1;
				
				if (Value.MallJsonMap.size() > 0) {
					for (Map.Entry<String, String> entry:Value.MallJsonMap.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						MyLog.e("tag_5", "key = "+key+"  value = "+value);
						sendMap.put(key, value);
					}
				}
				// No load is started if the result arrives while the activity is finishing.
				if (!isFinishing()) {
					myProgress.showProgress();
					getData();
				}
			}
		}
	}
	
	private void getData() {
		new Thread(){
			public void run() {
				isGetDataing = true;
				// This load's own map: a reload from the filter screen swaps in a new one.
				HashMap<String, String> sendMap = MallList.this.sendMap;
				String userSelectedInfo = BizData.getUserSelectedInfo(MallList.this);
				HashMap<String, Object> userMap = gson.fromJson(userSelectedInfo,
						new TypeToken<HashMap<String, Object>>(){}.getType());
				BdLocalItem bdLocalItem = gson.fromJson(BizData.getBdLocalItem(MallList.this),
						new TypeToken<BdLocalItem>(){}.getType());
				
				// City codes chosen in the filter take priority; the stored user city is added
				// only when the filter map lacks it.
				if (!Value.MallJsonMap.containsKey("city_code")) {
					sendMap.put("city_code", (String)userMap.get("city_code"));
				}
				if (!Value.MallJsonMap.containsKey("city_detail_code")) {
					sendMap.put("city_detail_code", (String)userMap.get("city_detail_code"));
				}
				// Location fields are sent only when a stored location parses.
				if (bdLocalItem != null) {
					sendMap.put("longitude", bdLocalItem.Longitude);
					sendMap.put("latitude", bdLocalItem.Latitude);
				}
				sendMap.put("last_page", last_page + "");
				// Must equal count, since a page shorter than count is treated as the last.
				sendMap.put("count", "100");
				
				
				String jsonStr = null;
				String result = null;
				// Each category posts to its own endpoint; the search branch also sends the
				// keyword, and store_type -1 unless the filter chose a store type.
				if (item_type == Value.ITEM_WEDDING_HOTEL) {
					jsonStr = gson.toJson(sendMap);
					result = mHttpWork.getHotelList(jsonStr);
				}else if(item_type == Value.ITEM_WEDDING_PHOTO){
					jsonStr = gson.toJson(sendMap);
					result = mHttpWork.getWeddingPhotoList(jsonStr);
				}else if (item_type == Value.ITEM_WEDDING_CELEBRATION) {
					jsonStr = gson.toJson(sendMap);
					result = mHttpWork.getWeddingCelebrationList(jsonStr);
				}else if (item_type == Value.ITEM_SEARCH) {
					sendMap.put("keyword", getIntent().getStringExtra("keyword"));
					if (!Value.MallJsonMap.containsKey("store_type")) {
						sendMap.put("store_type", "-1");
					}
					jsonStr = gson.toJson(sendMap);
					result = mHttpWork.searchBusinessList(jsonStr);
				}
				MyLog.v("tag_5", item_type+" jsonStr = "+jsonStr);
				
				if (null == result) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				}else {
					String jsonType = SystemUtils.ParseJson(result, "type");
					// Only type "2" counts as success; any other type is shown as the no-network
					// view.
					if (jsonType.equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						try {
							tempMallList = gson.fromJson(listStr, 
									new TypeToken<ArrayList<MallItem>>(){}.getType());
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(Value.ERROR);
							return;
						}
						
						// With count 100: 0 rows sets haveData false, 40 rows sets haveMoreData
						// false, and 100 rows keeps load-more on.
						if (tempMallList.size() <= 0) {
							haveData = false;
						}else {
							haveData = true;
							if (tempMallList.size() < count) {
								 haveMoreData = false;
							}else {
								haveMoreData = true;
								
							}
						}
						
						for (int i = 0; i < tempMallList.size(); i++) {
							MallItem item = tempMallList.get(i);
							// default_id records the server order so sortForDefault can restore it
							// after other sorts; the "X" in shop_url is replaced by the item's
							// sid.
							item.default_id = i;
							
							item.shop_url = item.shop_url.replace("X", item.sid);
						}
						mHandler.sendEmptyMessage(Value.SUCCESS);
					}else {
						mHandler.sendEmptyMessage(Value.NO_NET);
					}
					
					isGetDataing = false;
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These maps are static and shared, so clearing them keeps a later list from starting with
		// this screen's filters.
		Value.MallJsonMap.clear();
		Value.MallTextMap.clear();
	}
	
	/**
	 * Created on the UI thread, so messages from the worker thread are handled there; nothing
	 * happens once the activity is finishing.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				if (myProgress.isShowing()) {
					myProgress.dismiss();
				}
				
				switch (msg.what) {
				case Value.SUCCESS:
					if (!haveData && last_page > 1) {
						// An empty page after a full one: the page shown was the last.
						last_page--;
						haveMoreData = false;
						// haveMoreData is now false, so onLoadMore only stops the footer and shows
						// the last-page toast.
						onLoadMore();
					}else if (!haveData) {
						showEmptyView(getString(R.string.search_no_data));
					}else {
						removeProgress();
						// The first successful load attaches the adapter; later loads only close
						// the pull header or the load-more footer.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(mAdapter);
						}else {
							if (mListView.isRefreshing()) {
								mListView.stopRefresh();
							}else if (mListView.isLoadMore()) {
								mListView.stopLoadMore();
							}
						}
						
						mAdapter.setList(tempMallList);
					}
					break;
				case Value.NO_NET:
					// Retry reloads the same page with the current sendMap.
					showNoNetView(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showProgress();
							getData();
						}}, getString(R.string.refresh));
					break;
				case Value.ERROR:
					// A list that fails to parse shows the same retry view, with a server-error
					// text.
					setEmptyText("SERVER IS ERROR");
					showNoNetView(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showProgress();
							getData();
						}}, getString(R.string.refresh));
					break;

				default:
					break;
				}
			}
		};
	};

	@Override
	public void onRefresh() {
		// Pulling down steps back one page: from page 3 it reloads page 2, and on page 1 it
		// reloads page 1; the header shows the string with "X" replaced by that number.
		if (last_page > 1) {
			last_page--;
		}
		String load_next_page_data = getString(R.string.load_next_page_data);
		load_next_page_data = load_next_page_data.replace("X", last_page + "");
		mListView.setHeaderText(load_next_page_data);
		getData();
	}

	@Override
	public void onLoadMore() {
		// After a short or empty page, no request is made.
		if (haveMoreData == false) {
			mListView.stopLoadMore();
			Toast.makeText(MallList.this, R.string.last_page, Toast.LENGTH_SHORT).show();
		}else {
			// From page 2, the footer shows the string with "X" as 3, and page 3 is requested.
			last_page++;
			String load_next_page_data = getString(R.string.load_next_page_data);
			load_next_page_data = load_next_page_data.replace("X", last_page + "");
			mListView.setFooterText(load_next_page_data);
			getData();
		}
	}

}
