/*
 * Builds the recommendation ViewPager from the user's saved category choices. initRecView parses
 * the stored JSON into a map. For each of the three categories whose key holds a non-empty string,
 * it appends a tab id, a title and a RecFragment with its "type" argument, in the fixed order 0,
 * 1, 2. MyAdapter then copies the non-null fragment fields in that same order, so page index i,
 * res_id[i] and the fragment at i all describe one category. Two listeners map a page index back
 * to its category through res_id to log statistics and to highlight the matching tab.
 */
package main;

import Interface.ViewPagerSelected;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import business.BizData;
import business.RecFragment;
import business.TabHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Tongji;
import commons.Value;

import control.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import xlk.marry.business.R;

public class RecView {

	private MainActivity mActivity;
	
	public RecFragment fragment_0=null;											// 婚宴酒店
	public RecFragment fragment_1=null;											// 婚纱摄影
	public RecFragment fragment_2=null;											// 婚庆公司
	
	private UnderlinePageIndicator mIndicator;	
	private TabHelper mTabHelper;	
	
	private MyAdapter mAdapter;	
	private Gson gson = new Gson();
	
	public RecView(MainActivity Activity) {
		this.mActivity = Activity;
	}

	// 初始化推荐
	public void initRecView() {
		
		String userSelectedInfo = BizData.getUserSelectedInfo(mActivity);
		
		// A missing key or a null or empty value hides that category; each present value is cast
		// to String, so it must be a JSON string.
		HashMap<String, Object> isShowMap = gson.fromJson(userSelectedInfo, new TypeToken<HashMap<String, Object>>(){}.getType());
		
		mTabHelper = new TabHelper(mActivity, "tag_2");
		
		final ArrayList<Integer> res_id = new ArrayList<Integer>();
		final ArrayList<String> tab_title = new ArrayList<String>();	
		
		// 显示哪些
		if(!TextUtils.isEmpty((String)isShowMap.get("wed_feast"))) { // 如果“婚宴酒店”显示
			res_id.add(R.id.tab_0);
			tab_title.add(mActivity.getString(R.string.wed_ground));
					
			fragment_0 = new RecFragment();
			Bundle bundle_0 = new Bundle();
			bundle_0.putInt("type", 0);
			Value.whichPage.add("0");
			fragment_0.setArguments(bundle_0);
		}
		
		if(!TextUtils.isEmpty((String)isShowMap.get("wed_dress"))) { // 如果“婚纱摄影”显示
			res_id.add(R.id.tab_1);				
			tab_title.add(mActivity.getString(R.string.wed_photo));
			
			fragment_1 = new RecFragment();
			Bundle bundle_1 = new Bundle();
			bundle_1.putInt("type", 1);
			Value.whichPage.add("1");
			fragment_1.setArguments(bundle_1);
		}
		
		if(!TextUtils.isEmpty((String)isShowMap.get("wed_celebration"))) { // 如果“婚庆公司”显示
			res_id.add(R.id.tab_2);				
			tab_title.add(mActivity.getString(R.string.wed_service));
			
			fragment_2 = new RecFragment();
			Bundle bundle_2 = new Bundle();
			bundle_2.putInt("type", 2);
			Value.whichPage.add("2");
			fragment_2.setArguments(bundle_2);				
		}		
		
		// At least one category must be shown, otherwise res_id.get(0) throws; the first shown tab
		// starts selected.
		mTabHelper.initTabList(res_id);	
		mTabHelper.selectedTab(res_id.get(0));
		
		FragmentManager fm = mActivity.getSupportFragmentManager();	
		// Built only after the fragment fields are set, because the adapter constructor reads them
		// once.
		mAdapter = new MyAdapter(fm);	
		
		mActivity.view_pager_rec.setAdapter(mAdapter);
		
		mActivity.view_pager_rec.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				// Position is the page index, not the category. When a category is hidden, later
				// pages shift down, so the page's tab tells the category.
				if(res_id.get(position)==R.id.tab_0) {
					Tongji.jg_06_4(mActivity);
				}else if(res_id.get(position)==R.id.tab_1) {
					Tongji.jg_07_4(mActivity);
				}else if(res_id.get(position)==R.id.tab_2) {
					Tongji.jg_08_4(mActivity);
				}
			}
			
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
		
		mIndicator = (UnderlinePageIndicator) mActivity.findViewById(R.id.rec_title_linear)
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mActivity.view_pager_rec);
		// Same index mapping as the page listener: with only types 0 and 2 shown, res_id is
		// [tab_0, tab_2], so position 1 logs jg_05_1 and selects tab_2.
		mIndicator.setViewPagerSelected(new ViewPagerSelected() {			
			@Override
			public void BeSelected(int position) {
				
				if(res_id.get(position)==R.id.tab_0) {
					Tongji.jg_03_1(mActivity);
				}else if(res_id.get(position)==R.id.tab_1) {
					Tongji.jg_04_1(mActivity);
				}else if(res_id.get(position)==R.id.tab_2) {
					Tongji.jg_05_1(mActivity);
				}

				mTabHelper.selectedTab(res_id.get(position));
			}
		});		
	}

	// 释放推荐Fragment
	public void destory() {
		// Only drops these fields; the adapter keeps its own list, and a later initRecView creates
		// new fragments.
		fragment_0 = null;
		fragment_1 = null;
		fragment_2 = null;
	}

	private class MyAdapter extends FragmentPagerAdapter {
		
		/**
		 * Filled with the same conditions and order as res_id, so a page index picks the fragment
		 * that matches its tab.
		 */
		public ArrayList<Fragment> myFragList = new ArrayList<Fragment>();
			
		public MyAdapter(FragmentManager fm) {
			super(fm);

			if(fragment_0!=null) {
				myFragList.add(fragment_0);
			}
			
			if(fragment_1!=null) {
				myFragList.add(fragment_1);

			}
			
			if(fragment_2!=null) {
				myFragList.add(fragment_2);
			}		
		}

		@Override
		public int getCount() {
			return myFragList.size();
		}
	
		@Override
		public Fragment getItem(int position) {
			return myFragList.get(position);
		}			
		
		/**
		 * The empty body keeps pages attached when they leave the ViewPager's range, instead of
		 * letting FragmentPagerAdapter detach them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {}
	}	

}
