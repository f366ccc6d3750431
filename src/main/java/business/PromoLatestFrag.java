/*
 * Loads the current promotions for the user's selected city on a worker thread and shows them in a
 * list, falling back to an empty view when the request fails or returns nothing. getData builds a
 * JSON request from the saved city code and uid, calls HttpWork, parses the "list" field with
 * Gson, then hands the list to the adapter through mHandler and sends a status message that the
 * handler turns into UI state. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, either updates one item's favorite flag or reloads the whole list.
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

import bean.CheapItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import org.json.JSONArray;

import xlk.marry.business.R;

public class PromoLatestFrag extends BaseFragment {
	private static final String TAG = PromoLatestFrag.class.getSimpleName();
	private Gson mGson = new Gson();
	private String mCityCode;

	private HttpWork mHttpWork;
	private ListView mListView;
	private PromoLatestAdapter mAdapter;
	/**
	 * Messages are dropped once the activity is gone or finishing, so a reply that arrives late
	 * never touches a torn-down view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (msg.what == Value.SUCCESS) {
				// A SUCCESS message whose list turned out empty still ends in the empty view. The
				// adapter is attached only on the first load, so later reloads just notify it.
				if (mAdapter.getCount() > 0) {
					removeProgress();
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showEmptyView(getResources().getString(R.string.have_no_promo));
				}
			} else if (msg.what == Value.NO_NET) {
				showEmptyView(getResources().getString(R.string.have_no_promo));
			} else if (msg.what == Value.ERROR) {
				showEmptyView(getResources().getString(R.string.have_no_promo));
			}
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("FAVORITES_ACTION")) {
				// A missing extra yields -1, which is written into the item as is.
				int isFavorite = intent
						.getIntExtra("isFavorite", -1);
				String sid = intent.getStringExtra("sid");
				// Only the first item whose sid matches is updated. If nothing matches, the
				// adapter is not notified.
				for (int i = 0; i < mAdapter.getList().size(); i++) {
					if (mAdapter.getList().get(i).sid.equals(sid)) {
						mAdapter.getList().get(i).isFavorite = isFavorite;
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("ACTION_SYNC_COOKIES_FAVORITE")) {
				// A cookie sync reloads the full list and shows the progress view again.
				getData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is bound to the activity as soon as the fragment is created, before any
		// view exists. It relies on mAdapter, which is set on the next lines.
		registerBoradcastReceiver();
		mHttpWork = HttpWork.getInstance(getActivity());
		mAdapter = new PromoLatestAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.promotion_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(R.id.lv_promotion);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		getData();
	}

	/**
	 * Shows progress and fetches the list off the UI thread. The adapter's list is replaced on the UI
	 * thread just before message 100, so the handler sees the new data.
	 */
	private void getData() {
		showProgress();
		new Thread() {

			@Override
			public void run() {
				// The saved selection is a JSON object; its city_code is forwarded in whatever
				// type Gson gave it.
				String userInfo = BizData.getUserSelectedInfo(getActivity());
				HashMap<String, Object> userMap = mGson.fromJson(userInfo,
						new TypeToken<HashMap<String, Object>>() {
						}.getType());
				HashMap<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("city_code", userMap.get("city_code"));
				jsonMap.put("uid", PreferencesData.getUid(getActivity()));
				String jsonStr = mGson.toJson(jsonMap);
				MyLog.i(TAG, "最新优惠jsonStr = "+jsonStr);
				String result = mHttpWork.getGoodsActivityList(jsonStr);
				MyLog.i(TAG, "最新优惠result = "+result);
				// An empty or null reply is treated as no network. A reply whose "type" is
				// anything other than "2" is treated as an error.
				if (!TextUtils.isEmpty(result)) {
					if (SystemUtils.ParseJson(result, "type").equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						try {
							// The array is parsed once to check its length before Gson maps it to
							// CheapItem objects. A malformed list ends up in the catch and reports
							// ERROR.
							JSONArray array = new JSONArray(listStr);
							if (array.length() > 0) {
								final ArrayList<CheapItem> list = mGson.fromJson(listStr,
										new TypeToken<ArrayList<CheapItem>>(){}.getType());
								// Setting the list through the handler keeps every change to the
								// adapter's data on the handler's thread.
								mHandler.post(new Runnable() {
									public void run() {
										mAdapter.setList(list);
									}
								});
								mHandler.sendEmptyMessage(Value.SUCCESS);
							} else {
								mHandler.sendEmptyMessage(Value.ERROR);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(Value.ERROR);
						}
					}else {
						mHandler.sendEmptyMessage(Value.ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(Value.NO_NET);
				}
			}
		}.start();
		
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("FAVORITES_ACTION");
		myIntentFilter.addAction("ACTION_SYNC_COOKIES_FAVORITE");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is released before the receiver is removed, so it is torn down even if
		// unregistering throws.
		mAdapter.destory();
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
}
