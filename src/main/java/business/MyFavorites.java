package business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import base.BaseActivity;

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

import network.HttpWork;

import other.FavoriteData;

import xlk.marry.business.R;

public class MyFavorites extends BaseActivity {
	private ListView mListView;
	private RecommendAdapter mAdapter;
	private HttpWork mHttpWork;
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的收藏");
		setView(R.layout.common_list);
		mListView = (ListView)findViewById(R.id.wed_listView);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mHttpWork = HttpWork.getInstance(this);
		mAdapter = new RecommendAdapter(this);
		mAdapter.setFromWhere(1);  //设置从我的收藏界面
		mAdapter.setCurrentPage(3);
		registerBoradcastReceiver();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
		}
		//shc_sp_04_1 我的收藏
		Tongji.shc_sp_04_1(this);  //商品统计
		//shc_sj_04_1 我的收藏
		Tongji.shc_sj_04_1(this);  //商家统计
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 returns with isFavorite 0 when the item was unfavourited; the page's
		// FAVORITES_ACTION broadcast has already taken its row off the list (see the receiver).
	}
	
	
	private void initData(){
		if(MainPageHelper.isRegister(this)){
			showProgress();
			new Thread(){
				@Override
				public void run() {
					String uid = PreferencesData.getUid(MyFavorites.this);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("uid", uid);
					String jsonStr = gson.toJson(map);
					String result = mHttpWork.getFavoriteShopList(jsonStr);
					
					MyLog.v("tag_3", "我的收藏jsonStr = "+jsonStr);
					MyLog.v("tag_3", "我的收藏result = "+result);
					
					// A null result means the network failed. Any type other than "2" leaves the
					// list as it is and ends the progress through message 100.
					if(result == null){
						mHandler.sendEmptyMessage(Value.NO_NET);
					} else {
						String type = SystemUtils.ParseJson(result, "type");
						if(type.equals("2")){
							String listStr = SystemUtils.ParseJson(result, "list");
							final ArrayList<HotelItem> list = gson.fromJson(listStr, new TypeToken<ArrayList<HotelItem>>() {}.getType());
							// The adapter, which the shown list reads, is filled on the main thread
							// just before message 100 refreshes the UI.
							mAdapter.setItemType(list);
							mHandler.post(new Runnable() {
								public void run() {
									mAdapter.setTotalList(list);
								}
							});
						}
						mHandler.sendEmptyMessage(Value.SUCCESS);
					}
				}
			}.start();

		} else {
			ArrayList<HotelItem> list = FavoriteData.getFavoriteList(this);
			mAdapter.setItemType(list);
			mAdapter.setTotalList(list);
			mHandler.sendEmptyMessage(Value.SUCCESS);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are ignored, so no view is
			// touched on a dying screen.
			if(!isFinishing()){
				if(msg.what == Value.NO_NET){
					showNoNetView();
				} else if(msg.what == Value.SUCCESS){
					if(mAdapter.getCount() > 0){
						removeProgress();
						if(mListView.getAdapter() == null){
							mListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						showEmptyView("您还未收藏任何店铺~~");
					}
				}
			}
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("FAVORITES_ACTION")){
				int isFavorite = intent.getIntExtra("isFavorite", -1);  //0代表取消收藏
				// Any value other than 1, including a missing extra (-1), is treated as an
				// unfavourite. Matching is by sid when both sids are non-empty, otherwise by gid,
				// and only the first match is removed. A shop that is not a hotel (item_type 2) is
				// broadcast with neither, so the list is loaded again.
				if(isFavorite != 1){
					String sid = intent.getStringExtra("sid");
					String gid = intent.getStringExtra("gid");
					if(TextUtils.isEmpty(sid) && TextUtils.isEmpty(gid)){
						initData();
						return;
					}
					for(int i=0;i<mAdapter.getList().size();i++){
						HotelItem item = mAdapter.getList().get(i);
						if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(item.sid)){
							if(item.sid.equals(sid)){
								mAdapter.getList().remove(item);
								break;
							}
						} else if(!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(item.gid)){
							if(item.gid.equals(gid)){
								mAdapter.getList().remove(item);
								break;
							}
						}
					}
					mHandler.sendEmptyMessage(Value.SUCCESS);
				}
			}
		}
	};
	
	/* 注册广播 */
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("FAVORITES_ACTION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
