/*
 * Decides where a launch goes: it finishes when isNet is false, opens GuidePage when the guide
 * flag is unset, opens WedCareItemActivity when no user selection is stored, and otherwise builds
 * the tabbed main screen. setTabVisible switches among four tabs in one fragment transaction,
 * creating the two fragments lazily and then only showing or hiding them. A Handler runs two
 * delayed jobs: opening ShowAdPage once a day and measuring the status bar after each resume. A
 * city-change receiver lives from onCreate to onDestroy.
 */
package main;

import Interface.ShakePhoneFinish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.BaseFragmentActivity;

import bean.CityItem;

import business.BizData;
import business.MainPageHelper;

import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import network.CheckUpdate;

import utils.StartAppTongji;

import xlk.marry.business.R;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * mainHelper, checkUpdate and recView are created only on the full main-screen path, so they
	 * stay null when onCreate finishes early; onDestroy checks recView for that reason.
	 */
	public MainPageHelper mainHelper;
	public CheckUpdate checkUpdate;

	public RecView recView;

	public ViewPager view_pager_rec;
	public ViewPager view_pager_cheap;

	/**
	 * Back presses since the last onResume; the second press leaves.
	 */
	private int pressBack = 0;

	/**
	 * Created on first use by setTabVisible, then shown or hidden rather than added again.
	 */
	private MainFragment mainFragment = null;
	private MyPageFragment myPageFragment = null;

	/**
	 * These strings also serve as fragment tags in ft.add, and tab_4 doubles as the log tag in the
	 * shake callback.
	 */
	public final String tab_1 = "tag_1";
	public final String tab_2 = "tag_2";
	public final String tab_3 = "tag_3";
	public final String tab_4 = "tag_4";

	/**
	 * Set only when the intent carries isShowLastGuidePage; the lifecycle methods check it for
	 * null.
	 */
	public ShakePhone shakePhone = null;

	private final int SHOW_AD = 2015;
	private final int GET_STATUS_HEIGHT = 2016;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_AD) {
				Intent intent = new Intent(MainActivity.this, ShowAdPage.class);
				startActivity(intent);
			}
			// Status bar measuring runs only while the activity is not finishing.
			if (!isFinishing() && msg.what == GET_STATUS_HEIGHT) {
				getStatusBarHeight();
			}
		};
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only city-change broadcasts carrying KEY_SELECTED_CITY are handled. The city goes
			// into Value.SelectedCity even when mainFragment does not exist yet, the
			// recommendation list is emptied so it is rebuilt for the new city, and
			// ACTION_SYNC_COOKIES_FAVORITE is broadcast.
			if (action.equals(Value.ACTION_CHANGE_CITY) 
					&& intent.hasExtra("KEY_SELECTED_CITY")) {
				CityItem cityItem = (CityItem) intent.getSerializableExtra("KEY_SELECTED_CITY");
				Value.SelectedCity = cityItem;
				if (mainFragment != null){
					mainFragment.setSelectCity(cityItem.city_name);
					LinearLayout rec_linear = (LinearLayout) mainFragment.getView().findViewById(R.id.rec_linear);
                    rec_linear.removeAllViews();
				}
				Intent broadcast_intent = new Intent("ACTION_SYNC_COOKIES_FAVORITE");
				MainActivity.this.sendBroadcast(broadcast_intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new StartAppTongji(this);
		super.onCreate(savedInstanceState);
		// Registered before any early finish, so the unconditional unregister in onDestroy always
		// has a registration to undo.
		registerBoradcastReceiver();
		
		if (!isNet) {
			finish();
		} else if (!PreferencesData.getShowGuide(this)) {
			Intent intent = new Intent();
			intent.setClass(this, GuidePage.class);
			startActivity(intent);
			finish();
		} else {
			String userSelectedInfo = BizData.getUserSelectedInfo(this);
			if (TextUtils.isEmpty(userSelectedInfo)) {
				Intent intent = new Intent();
				intent.setClass(this, WedCareItemActivity.class);
				startActivity(intent);
				finish();
				countDownForShowAd();
			} else {
				countDownForShowAd();
				// setView must come before the findViewById calls and before the helpers that use
				// the layout.
				setView(R.layout.main_layout);

				mainHelper = new MainPageHelper(this);
				checkUpdate = new CheckUpdate(this);
				recView = new RecView(this);

				setTitle(R.string.main_title_text);
				setRuturnImageVisible(View.INVISIBLE);

				view_pager_rec = (ViewPager) findViewById(R.id.view_pager_rec);
				view_pager_cheap = (ViewPager) findViewById(R.id.view_pager_cheap);

				// tab_1 is always opened first so mainFragment exists; the guide-return path then
				// switches to tab_2 with mainFragment hidden, and the shake callback and
				// addRecWedsItem depend on that fragment.
				setTabVisible(tab_1);
				boolean isShowLastGuidePage = getIntent().getBooleanExtra(
						"isShowLastGuidePage", false);
				if (isShowLastGuidePage) {
					setTabVisible(tab_2);
					mainHelper.addWedNoticeFrag();
					shakePhone = new ShakePhone(this,
							new ShakePhoneFinish() {

								@Override
								public void finished() {
									Tongji.yd_07_5(MainActivity.this);
									MyLog.v(tab_4, "摇一摇");
									// A shake empties the wedding-notice list and refills it
									// through mainFragment's helper.
									LinearLayout rec_linear = (LinearLayout) mainHelper.wedNoticeFragment.getView().findViewById(R.id.rec_linear);
									rec_linear.removeAllViews();
									mainFragment.myHelper.changeRecWeds(rec_linear);
								}
							});
					shakePhone.initShakeSensor();
				} else {
					checkUpdate.initUpdate();
					mainHelper.addTitleBtn();
				}

				mainHelper.setBottomMenuClickListener();
				// whichPage is cleared before initRecView so that addRecWedsItem's comparison of
				// child count to whichPage.size() starts from zero.
				Value.whichPage.clear();
				recView.initRecView();
				
				// Relies on view_pager_rec having an adapter by now. With two or more items it
				// jumps to item 1 without animation; with zero or one it stays at 0.
				if (view_pager_rec.getAdapter().getCount() > 1){
					view_pager_rec.setCurrentItem(1, false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recView != null) {
			recView.destory();
		}
		
		if (mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
		}
		
		mainFragment = null;
		myPageFragment = null;
		
		
	}

	@Override
	public void onBackPressed() {
		pressBack++;
		// pressBack is reset in onResume, so the first press only shows the toast and the second
		// exits.
		if (pressBack == 2) {
			// Leaving the app: the ad still due today must not open after it.
			mHandler.removeMessages(SHOW_AD);
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.press_back_twice, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measured 200 ms later so main_view has been laid out, since an unmeasured view reports
		// height 0.
		mHandler.sendEmptyMessageDelayed(GET_STATUS_HEIGHT, 200);
		pressBack = 0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (shakePhone != null) {
			shakePhone.activityIsShow = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shakePhone != null) {
			shakePhone.activityIsShow = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Every branch sets both title rows, both pagers, the fragment container and the title, then
	 * hides the fragments it does not show, all in a single transaction. Example: tab_3 shows
	 * cheap_title_linear and view_pager_cheap and hides the container and both fragments. Unknown
	 * tags commit an empty transaction, and mainHelper must already exist.
	 */
	public void setTabVisible(String tag) {
		View rec_title_linear = findViewById(R.id.rec_title_linear);
		View cheap_title_linear = findViewById(R.id.cheap_title_linear);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		LinearLayout fragment_view = (LinearLayout) findViewById(R.id.fragment_view);
		if (tag.equals(tab_1)) {
			if (mainFragment == null) {
				mainFragment = new MainFragment("myFlag");
				ft.add(R.id.fragment_view, mainFragment, tag);
			}
			ft.show(mainFragment);
			rec_title_linear.setVisibility(View.GONE);
			cheap_title_linear.setVisibility(View.GONE);
			view_pager_rec.setVisibility(View.VISIBLE);
			view_pager_cheap.setVisibility(View.GONE);
			setTitleVisibility(View.GONE);
			fragment_view.setVisibility(View.VISIBLE);
			
			hideFragment(ft, myPageFragment);
			
			
			mainHelper.setTabSelected(0);
		} else if (tag.equals(tab_2)) {
			rec_title_linear.setVisibility(View.VISIBLE);
			cheap_title_linear.setVisibility(View.GONE);
			view_pager_rec.setVisibility(View.VISIBLE);
			view_pager_cheap.setVisibility(View.GONE);
			fragment_view.setVisibility(View.GONE);
			setTitleVisibility(View.VISIBLE);
			setTitle(R.string.main_title_text);
			mainHelper.addTitleBtn();

			hideFragment(ft, mainFragment);
			hideFragment(ft, myPageFragment);
			
			mainHelper.setTabSelected(1);
		} else if (tag.equals(tab_3)) {
			rec_title_linear.setVisibility(View.GONE);
			cheap_title_linear.setVisibility(View.VISIBLE);
			view_pager_rec.setVisibility(View.GONE);
			view_pager_cheap.setVisibility(View.VISIBLE);
			fragment_view.setVisibility(View.GONE);
			setTitleVisibility(View.VISIBLE);
			setTitle(R.string.tab_3_text);
			mainHelper.hideTitleBtn();

			hideFragment(ft, mainFragment);
			hideFragment(ft, myPageFragment);
			
			mainHelper.setTabSelected(2);
		} else if (tag.equals(tab_4)) {
			if (myPageFragment == null){
				myPageFragment = new MyPageFragment();
				ft.add(R.id.fragment_view, myPageFragment, tag);
			}
			ft.show(myPageFragment);
			rec_title_linear.setVisibility(View.GONE);
            cheap_title_linear.setVisibility(View.GONE);
            view_pager_rec.setVisibility(View.GONE);
            view_pager_cheap.setVisibility(View.GONE);
            setTitleVisibility(View.VISIBLE);
            setTitle(R.string.tab_4_text);
            mainHelper.hideTitleBtn();
			fragment_view.setVisibility(View.VISIBLE);
			
			hideFragment(ft, mainFragment);
			
			mainHelper.setTabSelected(3);
		}
		// commitAllowingStateLoss lets the switch commit even after the instance state has been
		// saved.
		ft.commitAllowingStateLoss();
	}

	private void hideFragment(FragmentTransaction ft, Fragment frag) {
		if (frag != null) {
			ft.hide(frag);
		}
	}

	/**
	 * When the intent carries isShowLastGuidePage, the wedding-notice list is filled first and
	 * emptied beforehand only if it is tagged remove_all_view. The main list then drops the
	 * loading placeholder once, and it is also emptied when its child count equals
	 * whichPage.size(); for example, 3 children with 3 pages clears it before the new page is
	 * added.
	 */
	public void addRecWedsItem(int currentPage) {
		boolean isShowLastGuidePage = getIntent().getBooleanExtra(
				"isShowLastGuidePage", false);
		if (isShowLastGuidePage && mainHelper.wedNoticeFragment != null) {
			LinearLayout rec_linear = (LinearLayout) mainHelper.wedNoticeFragment
					.getView().findViewById(R.id.rec_linear);
			if (rec_linear.getTag(R.id.remove_all_view) != null) {
				rec_linear.removeAllViews();
				rec_linear.setTag(R.id.remove_all_view, null);
			}
			mainFragment.myHelper.addRecWeds(rec_linear, currentPage, true);
		}

		LinearLayout rec_linear = (LinearLayout) mainFragment.getView()
				.findViewById(R.id.rec_linear);
		
		if (mainFragment.loadingView != null) {
			rec_linear.removeAllViews();
			mainFragment.loadingView = null;
		}

		if (rec_linear.getChildCount() == Value.whichPage.size()) {
			rec_linear.removeAllViews();
		}

		mainFragment.myHelper.addRecWeds(rec_linear, currentPage, true);
	}

	public void countDownForShowAd() {
		// The stored value is either "never", which turns the ad off, or the yyyy-MM-dd string of
		// the day the ad was last scheduled. The first call on a new day stores today's string and
		// posts SHOW_AD after 2 s, and later calls that day do nothing.
		if ("never".equals(PreferencesData.getShowAd(this))){
			return;
		}
		
		String dateStr = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
		if (!dateStr.equals(PreferencesData.getShowAd(this))){
			PreferencesData.setShowAd(this, dateStr);
			mHandler.sendEmptyMessageDelayed(SHOW_AD, 2000);
		}
	}

	/** 获取透明状态栏的高度 */
	private void getStatusBarHeight() {
		// Zero means not yet measured. The height is computed once for the process as the screen
		// height minus main_view's height.
		if (Value.StatusBarHeight == 0) {
			View main_view = findViewById(R.id.main_view);
			Value.StatusBarHeight = Constants.screenHeight
					- main_view.getHeight();
		}
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Value.ACTION_CHANGE_CITY);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
