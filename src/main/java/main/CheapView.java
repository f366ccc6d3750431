/*
 * Drives the promotions screen of MainActivity. initCheapView shows a loading overlay and starts a
 * thread that asks for brand promotions in the user's city. The thread records whether a brand
 * page should exist and posts LOAD_DATA_FINISH. The handler then builds the adapter, page
 * tracking, indicator and tab bar, and removes the overlay. The pager has three pages, or two when
 * the brand page is absent, so positions shift by one. A page asked for through openWhichFragment
 * before the data arrive is kept and applied once the adapter exists.
 */
package main;

import Interface.ViewPagerSelected;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import business.BizData;
import business.PromoBizFrag;
import business.PromoBrandFrag;
import business.PromoLatestFrag;
import business.TabHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import control.LoadingView;
import control.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import xlk.marry.business.R;

public class CheapView {
	
	private static final String TAG = CheapView.class.getSimpleName();
	
	private MainActivity mActivity;
	
	
	private LoadingView loadView;
	
	private static final int LOAD_DATA_FINISH = 100; 
	
	
	private MyAdapter mAdapter;
	
	private UnderlinePageIndicator mIndicator;
	
	
	
	/**
	 * These numbers treat the brand page as always present; setCurrentTab shifts them when it is
	 * missing.
	 */
	public static final int brandFrag 	= 0;
	public static final int bizFrag 	= 1;
	public static final int latestFrag 	= 2;
	
	
	/**
	 * Written by the loading thread and read on the main thread after the handler receives
	 * LOAD_DATA_FINISH.
	 */
	private boolean 	mShowFirstTab;
	private String 		mBrandPromoJson = "";
	
	
	/**
	 * -1 means no page has been asked for.
	 */
	private int openWhichFrag = -1;

		
	
	public CheapView(MainActivity activity) {
		mActivity = activity;
	}
	
	
	
	
	/**
	 * Applies at once when the adapter exists; otherwise the value waits for initTab.
	 */
	public void openWhichFragment(int which){
		openWhichFrag = which;
		setCurrentTab();
	}
	
	
	
	
	public void  initCheapView(){
		
		addWaitView();
		
		getData();
		
	}
	
	
	
	
	
	private void initTab() {
		
		mAdapter = new MyAdapter(mActivity.getSupportFragmentManager());
		mActivity.view_pager_cheap.setAdapter(mAdapter);
		
		mActivity.view_pager_cheap.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// Each tracking event stays tied to one page type: with three pages 0, 1 and 2
				// send th_01_4, th_02_4 and th_03_4; with two, 0 and 1 send th_02_4 and th_03_4.
				switch (position) {
				case 0:
					// The page count tells whether the brand tab is present. With three pages,
					// position 0 is brand; otherwise it is business.
					if(mAdapter.getCount() > 2){
						Tongji.th_01_4(mActivity);
					}else{
						Tongji.th_02_4(mActivity);
					}
					break;
				case 1:
					if(mAdapter.getCount() > 2){
						Tongji.th_02_4(mActivity);
					}
					else{
						Tongji.th_03_4(mActivity);
					}
					break;
				case 2:
					Tongji.th_03_4(mActivity);
					break;
				}
			}
		});
		
		mIndicator = (UnderlinePageIndicator) mActivity
							.findViewById(R.id.cheap_title_linear)
							.findViewById(R.id.indicator);
		
		mIndicator.setViewPager(mActivity.view_pager_cheap);
		
		setTopFirstTabVisible(mShowFirstTab);

		// Called after the tab bar is set up, so a page asked for before the data arrived is shown
		// now.
		setCurrentTab();
		
		mAdapter.notifyDataSetChanged();

	}
	
	
	
	
	/**
	 * Without the brand page, latestFrag (2) becomes position 1 and bizFrag (1) becomes 0, while
	 * brandFrag (0) stays 0 and opens the business page.
	 */
	private void setCurrentTab() {
		if(mAdapter != null && openWhichFrag != -1){
			if(!mShowFirstTab){
				if(openWhichFrag > 0)
					openWhichFrag -- ;
				mActivity.view_pager_cheap.setCurrentItem(openWhichFrag,false);
			}else {
				mActivity.view_pager_cheap.setCurrentItem(openWhichFrag,false);
			}
		}
	}




	/**
	 * A Handler built without a Looper binds to the thread that creates CheapView, so initTab runs
	 * on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Drops the message once the activity is gone or finishing, so no views of a closing
			// screen are touched.
			if (mActivity == null || mActivity.isFinishing()) {
			      return;
			}
			switch(msg.what){
			case LOAD_DATA_FINISH:
				
				initTab();
				
				break;
				
			}
		}
	};
	
	
	
	private void addWaitView() {
		RelativeLayout main_view = (RelativeLayout) mActivity.findViewById(R.id.main_view);
		loadView = new LoadingView(mActivity);
		loadView.getLoadingView().setBackgroundColor(mActivity.getResources().getColor(R.color.view_bg));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The overlay fills main_view above the bottom bar until setTopFirstTabVisible removes it.
		params.addRule(RelativeLayout.ABOVE, R.id.main_bottom_view);
		main_view.addView(loadView.getLoadingView(), params);
	}
	
	public void setWaitViewVisible(int Visibility) {
		if (loadView != null) {
			loadView.getLoadingView().setVisibility(Visibility);
		}
	}
	
	
	private void setTopFirstTabVisible(boolean isFirstTabVisible){
		
		if(loadView != null){
			RelativeLayout main_view = (RelativeLayout) mActivity.findViewById(R.id.main_view);
			main_view.removeView(loadView.getLoadingView());
			loadView = null;
		}
		
		final TabHelper tabHelper 				= new TabHelper(mActivity, "tag_3");
		// The ids are kept in pager order, so the indicator position picks the tab at the same
		// index; tab_0 is added only when the brand page exists.
		final ArrayList<Integer> tab_id_list  	= new ArrayList<Integer>();
		
		
		if(isFirstTabVisible){
			tab_id_list.add(R.id.tab_0);
		}
		
		tab_id_list.add(R.id.tab_1);
		tab_id_list.add(R.id.tab_2);
		
		tabHelper.initTabList(tab_id_list);
		tabHelper.selectedTab(tab_id_list.get(0));
		
		mIndicator.setViewPagerSelected(new ViewPagerSelected(){
			@Override
			public void BeSelected(int position) {
				tabHelper.selectedTab(tab_id_list.get(position));
			}
		});
		
	}
	
	
	
	
	
	/**
	 * Runs the request off the main thread; the result reaches the UI only through mHandler.
	 */
	public void getData() {
		  new Thread() {
			   public void run() {
				    
				    Gson 					_Gson  				= new Gson();
				    HttpWork 				_HttpWork 			= HttpWork.getInstance(mActivity);
				    String 					_UserInfo 			= BizData.getUserSelectedInfo(mActivity);
					HashMap<String, Object>	_UserInfoMap 		= _Gson.fromJson(_UserInfo, new TypeToken<HashMap<String, Object>>() {}.getType());
					HashMap<String, Object>	_JsonMap 			= new HashMap<String, Object>();
					// Only city_code from the stored user info is sent.
					_JsonMap.put("city_code", _UserInfoMap.get("city_code"));
					String 					_JsonStr 			= _Gson.toJson(_JsonMap);
					
					MyLog.i(TAG, "品牌优惠JsonStr = " + _JsonStr);
					
					String 					_Result  			= _HttpWork.getBrandPromotion(_JsonStr);
					
					MyLog.i(TAG, "品牌优惠Result = " + _Result);
					
					
					if (!TextUtils.isEmpty(_Result)) {
						String _Type = SystemUtils.ParseJson(_Result, "type");
						// Only type "2" with a store list shows the brand tab. Any other or empty
						// reply, including a failed request, hides it.
						if(!TextUtils.isEmpty(_Type) && _Type.equals("2")){
							mBrandPromoJson = SystemUtils.ParseJson(_Result, "store_list");
							mShowFirstTab = !TextUtils.isEmpty(mBrandPromoJson);
						} else
							mShowFirstTab = false;
					}else
						mShowFirstTab = false;
					// Sent on every path, including an empty reply, so the tabs are always built.
					mHandler.sendEmptyMessage(LOAD_DATA_FINISH);
			   };
		  }.start();
	}
	
	
	/**
	 * Pages are created once in the constructor and kept in myFragList; the empty destroyItem
	 * skips the base class's handling, so pages that scroll out of view are never detached.
	 */
	private class MyAdapter extends FragmentPagerAdapter{
		
		
		public MyAdapter(FragmentManager fm) {
			super(fm);
			
			// mShowFirstTab is only set with non-empty JSON, so the brand page and the brand tab
			// come together.
			if(mShowFirstTab && !TextUtils.isEmpty(mBrandPromoJson)){
				PromoBrandFrag _BrandFrag = new PromoBrandFrag();
				Bundle _Bundle = new Bundle();
				_Bundle.putString("BRAND_PROMO_JSON_STR", mBrandPromoJson);
				_BrandFrag.setArguments(_Bundle);
				myFragList.add(_BrandFrag);
			} 
			
			PromoBizFrag _BizFrag = new PromoBizFrag();
			myFragList.add(_BizFrag);
			
			PromoLatestFrag _LatestFrag = new PromoLatestFrag();
			myFragList.add(_LatestFrag);
			
		}
	
		/**
		 * Field initializers run before the constructor body, so this list already exists when the
		 * constructor adds pages to it.
		 */
		public ArrayList<Fragment> 	myFragList = new ArrayList<Fragment>();
		
		
		
		
		@Override
		public int getCount() {
			return myFragList.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return (myFragList.get(position));
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
		}
	
	}
	
	
}
