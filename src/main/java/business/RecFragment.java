/*
 * Shows recommended shops for one category, chosen by the "type" fragment argument, using the plan
 * the user saved earlier. getData builds a request from the city codes, the uid and a
 * category-specific budget, then calls one of three HttpWork endpoints on a worker thread. It
 * stores the parsed list in tempHotelList and messages mHandler, which passes the list to the
 * adapter, reports to MainActivity and shows the list, an empty view with a re-select button, or a
 * retry view. A receiver registered in initView and removed in onDestroy updates favorite flags or
 * reloads.
 */
package business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import base.BaseFragment;

import bean.HotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import main.MainActivity;

import network.HttpWork;

import xlk.marry.business.R;

public class RecFragment extends BaseFragment {
	
	/** 当前页面类型 0 婚宴 1 婚拍 2 婚礼策划 */
	private int currentPage;//页面标识
	/**
	 * This is null until initView runs; getAdapterCount guards against that.
	 */
	public RecommendAdapter mAdapter;

	private ListView mListView;
	private Gson gson = new Gson();
	/**
	 * Written on the worker thread and read by the handler. The SUCCESS message is sent only after
	 * the assignment, so the handler sees the new list.
	 */
	private ArrayList<HotelItem> tempHotelList = new ArrayList<HotelItem>();
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (msg.what == Value.SUCCESS) {
				mAdapter.setTotalList(tempHotelList);
				// The cast requires the host activity to be MainActivity.
				final MainActivity mainActivity = (MainActivity) getActivity();
				// This runs before the count check, so MainActivity is told about currentPage
				// whether or not any items came back.
				mainActivity.addRecWedsItem(currentPage);
				if (mAdapter.getCount() > 0) {
					removeProgress();
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// When nothing matches the saved plan, the button lets the user pick a plan
					// again instead of retrying the same request.
					getLoadingView().setEmptyText(getString(R.string.have_no_equal_shops));
					showNoNetView(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainActivity.mainHelper.reSelectPlan();
						}
					}, getString(R.string.re_select_plan));
				}
				// The count is reported on every SUCCESS, including zero.
				mainActivity.mainHelper.showCount(currentPage, mAdapter.HotelList.size());
			} else if (msg.what == Value.NO_NET) { //服务器出错
				// A null reply offers a refresh that reruns getData and shows the progress view
				// again.
				showNoNetView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
					}
				}, getActivity().getString(R.string.refresh));
			} else if (msg.what == Value.ERROR) {
				showEmptyView("参数错误");
			}
		};
	};
	private HttpWork mHttpWork;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("FAVORITES_ACTION")) {
				int isFavorite = intent
						.getIntExtra("isFavorite", -1);
				String sid = intent.getStringExtra("sid");
				String gid = intent.getStringExtra("gid");
				// For each item, sid is compared when both the intent and the item have one;
				// otherwise gid is compared when both have one. For example, an intent with an
				// empty sid and gid "g1" skips the sid branch and matches an item whose gid is
				// "g1". The loop stops at the first match, and the adapter is notified even when
				// nothing matched.
				for (int i = 0; i < mAdapter.getList().size(); i++) {
					HotelItem item = mAdapter.getList().get(i);
					if (!TextUtils.isEmpty(sid)
							&& !TextUtils.isEmpty(item.sid)) {
						if (item.sid.equals(sid)) {
							item.isFavorite = isFavorite;
							break;
						}
					} else if (!TextUtils.isEmpty(gid)
							&& !TextUtils.isEmpty(item.gid)) {
						if (item.gid.equals(gid)) {
							item.isFavorite = isFavorite;
							break;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			} else if (action.equals("ACTION_SYNC_COOKIES_FAVORITE")) {
				MyLog.v("tag_4", "接收到同步收藏的广播");
				getData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.jg_12_2(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.rec_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This must be read before initView, because the adapter and getData both use it. A
		// missing "type" argument reads as 0.
		currentPage = getArguments().getInt("type");
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
	

	private void initView(View view) {
		registerBoradcastReceiver();
		mHttpWork = HttpWork.getInstance(getActivity());

		mListView = (ListView) view.findViewById(R.id.my_list_view);

		mAdapter = new RecommendAdapter(getActivity());
		mAdapter.setCurrentPage(currentPage);
		getData();
	}

	 
	
	private void getData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {

				String userSelectedInfo = BizData
						.getUserSelectedInfo(getActivity());
				HashMap<String, Object> userMap = gson.fromJson(
						userSelectedInfo,
						new TypeToken<HashMap<String, Object>>() {
						}.getType());
				String uid = PreferencesData.getUid(getActivity());

				HashMap<String, Object> map = new HashMap<String, Object>();
				// The uid is sent only when the user has one, so requests made without a login
				// omit the field.
				if (!TextUtils.isEmpty(uid)) {
					map.put("uid", uid);
				}
				map.put("city_code", userMap.get("city_code"));
				map.put("city_detail_code", userMap.get("city_detail_code"));
 
				
				String jsonStr = null;
				String result = null;
				// Each budget is stored as a String and sent multiplied by 100: "5000" becomes
				// 500000. A page value outside 0 to 2 sends no request, leaves result null, and
				// ends in NO_NET.
				if(currentPage == 0) {
					map.put("table_num", userMap.get("table_num"));
					// Concatenating "" sends hotel_type as a string, so a missing value goes out
					// as "null".
					map.put("hotel_type", userMap.get("hotel_type") + "");
					map.put("budget", Long.parseLong((String) userMap.get("wed_feast"))*100);
					jsonStr = gson.toJson(map);
					result = mHttpWork.getRecommendHotelList(jsonStr);
				} else if(currentPage == 1) {
					map.put("budget", Long.parseLong((String) userMap.get("wed_dress"))*100);
					jsonStr = gson.toJson(map);
					result = mHttpWork.getRecommendPhotographyList(jsonStr);
				} else if(currentPage == 2) {
					map.put("budget", Long.parseLong((String) userMap.get("wed_celebration"))*100);
					jsonStr = gson.toJson(map);
					result = mHttpWork.getRecommendWedPlanList(jsonStr);
				}
				MyLog.v("tag_1", "推荐jsonStr "+currentPage+" = " + jsonStr);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						tempHotelList = gson.fromJson(listStr,
								new TypeToken<ArrayList<HotelItem>>() {
								}.getType());
						// Item types are set on the worker thread before SUCCESS is posted.
						mAdapter.setItemType(tempHotelList);
						mHandler.sendEmptyMessage(Value.SUCCESS);
					} else {
						mHandler.sendEmptyMessage(Value.ERROR);
					}
				}

			}
		}.start();

	}
	
	/**
	 * This returns 0 until initView has created the adapter.
	 */
	public int getAdapterCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("FAVORITES_ACTION");
		myIntentFilter.addAction("ACTION_SYNC_COOKIES_FAVORITE");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
