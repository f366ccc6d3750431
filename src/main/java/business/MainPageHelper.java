/*
 * Supports the main activity's screen: a bottom bar of four tabs whose selected index is stored as
 * the tag of main_bottom_view, two title-bar buttons, a full-screen image overlay that removes
 * itself after 800 ms, and a notice fragment whose count text is filled once every page has
 * reported. Tab clicks check the stored index through getTabSelected and leave the switching to
 * the activity, while setTabSelected repaints the tabs and stores the new index. showCount only
 * counts while the fragment added by addWedNoticeFrag exists. Static helpers map hotel codes, test
 * registration and pick random indexes.
 */
package business;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import commons.PreferencesData;
import commons.Tongji;
import commons.Value;

import control.MyDialog;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import main.CheapView;
import main.MainActivity;
import main.WedCareItemActivity;
import main.WedNoticeFragment;

import other.WedManager;

import xlk.marry.business.R;

public class MainPageHelper {
	/**
	 * Created the first time the third tab is opened; the other tabs only hide its wait view if it
	 * already exists.
	 */
	public CheapView cheapView;
	/**
	 * Set by addWedNoticeFrag and cleared by removeWedNoticeFrag; showCount does nothing while it
	 * is null.
	 */
	public WedNoticeFragment wedNoticeFragment;
	
	/**
	 * The message code the timer posts, so the overlay is removed on the handler's thread and not
	 * on the timer's.
	 */
	private final int REMOVE_VIEW = 10;
	
	private MainActivity mActivity;
	
	/**
	 * The overlay currently attached to base_root, or null once it is hidden or removed.
	 */
	private ImageView wait_view = null;

	/**
	 * Running total of the counts showCount has received across pages.
	 */
	private int show_count = 0;
	
	/**
	 * Page keys not yet reported, copied from Value.whichPage on first use; when it empties, the
	 * total is shown.
	 */
	private ArrayList<String> which_page = null;
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this helper; the
	 * timer only sends it messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REMOVE_VIEW){
				// The overlay may already have been removed by showWaitView(false), or replaced by a
				// later call, before the timer fires, so a late message does nothing.
				if(wait_view != null && wait_view == msg.obj){
					RelativeLayout base_root = (RelativeLayout)mActivity.findViewById(R.id.base_root);
					base_root.removeView(wait_view);
					wait_view = null;
				}
			}
		}
	};
	
	public MainPageHelper(MainActivity activity){
		mActivity = activity;
	}
	
	/* 设置底部TAB选项的点击事件 */
	public void setBottomMenuClickListener(){
		View main_bottom_view = mActivity.findViewById(R.id.main_bottom_view);
		View tab_icon_1 = main_bottom_view.findViewById(R.id.tab_icon_1);
		tab_icon_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.zhy_16_1(mActivity);
				// Acts only when this tab is not already the stored one, so tapping the current
				// tab again does nothing.
				if(!getTabSelected(0)){
					mActivity.setTabVisible("tag_1");
					if(cheapView != null){
						cheapView.setWaitViewVisible(View.GONE);
					}
				}
			}
		});
		View tab_icon_2 = main_bottom_view.findViewById(R.id.tab_icon_2);
		tab_icon_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.zhy_13_1(mActivity);
				if(!getTabSelected(1)){
					mActivity.setTabVisible("tag_2");
					if(cheapView != null){
						cheapView.setWaitViewVisible(View.GONE);
					}
				}
			}
		});
		View tab_icon_3 = main_bottom_view.findViewById(R.id.tab_icon_3);
		tab_icon_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.zhy_14_1(mActivity);
				if(!getTabSelected(2)){
					mActivity.setTabVisible("tag_3");
					// Built on the first visit and reused afterwards; its wait view is shown every
					// time this tab is entered.
					if(cheapView == null){
						cheapView = new CheapView(mActivity);
						cheapView.initCheapView();
					}
					cheapView.setWaitViewVisible(View.VISIBLE);
				}
			}
		});
		View tab_icon_4 = main_bottom_view.findViewById(R.id.tab_icon_4);
		tab_icon_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.zhy_15_1(mActivity);
				if(!getTabSelected(3)){
					mActivity.setTabVisible("tag_4");
					if(cheapView != null){
						cheapView.setWaitViewVisible(View.GONE);
					}
				}
			}
		});
	}
	
	
	
	/* 底部TAB选项的状态 */
	public boolean setTabSelected(int which){
		// Returns false without repainting when which equals the stored tag; otherwise it repaints
		// all four tabs and returns true. For which = 2, the third tab gets its press icon and
		// text_red, the other three get their selector icon and selector colour, and the tag
		// becomes 2. A which outside 0 to 3 resets every tab and leaves the tag unchanged.
		View main_bottom_view = mActivity.findViewById(R.id.main_bottom_view);
		if(main_bottom_view.getTag() != null){
			int position = (Integer)main_bottom_view.getTag();
			if(position == which){
				return false;
			}
		}
		
		// The four arrays are parallel: index i holds the view ids and drawables of tab i+1.
		int ImageView_id_arr[] = {R.id.tab_icon_1_img,R.id.tab_icon_2_img,R.id.tab_icon_3_img,R.id.tab_icon_4_img};
		int TextView_id_arr[] = {R.id.tab_icon_1_text,R.id.tab_icon_2_text,R.id.tab_icon_3_text,R.id.tab_icon_4_text};
		
		int imageView_drawable_arr_1[] = {R.drawable.bottom_tab_icon_1_selector,R.drawable.bottom_tab_icon_2_selector,R.drawable.bottom_tab_icon_3_selector,R.drawable.bottom_tab_icon_4_selector};
		int imageView_drawable_arr_2[] = {R.drawable.bottom_tab_icon_1_press,R.drawable.bottom_tab_icon_2_press,R.drawable.bottom_tab_icon_3_press,R.drawable.bottom_tab_icon_4_press};
		
		for(int i=0;i<ImageView_id_arr.length;i++){
			ImageView imageView = (ImageView)main_bottom_view.findViewById(ImageView_id_arr[i]);
			TextView textView = (TextView)main_bottom_view.findViewById(TextView_id_arr[i]);
			if(i == which){
				main_bottom_view.setTag(which);
				imageView.setImageResource(imageView_drawable_arr_2[i]);
				textView.setTextColor(mActivity.getResources().getColor(R.color.text_red));
			} else {
				imageView.setImageResource(imageView_drawable_arr_1[i]);
				ColorStateList colorStateList = mActivity.getResources().getColorStateList(R.color.tab_text_color_selector);
				textView.setTextColor(colorStateList);
			}
		}
		return true;
	}
	
	/* 判断指定位置的TAB是否已选中 */
	public boolean getTabSelected(int which){
		// True only when the tag stored by setTabSelected equals which; before any selection the
		// tag is null and every index gives false.
		View main_bottom_view = mActivity.findViewById(R.id.main_bottom_view);
		if(main_bottom_view.getTag() != null){
			int position = (Integer)main_bottom_view.getTag();
			if(position == which){
				return true;
			}
		}
		return false;
	}
	
	/* 重新选择套餐 */
	public void reSelectPlan() {
		// The left button opens WedCareItemActivity and then closes the dialog; the right button
		// only closes it.
		final MyDialog dialog = new MyDialog(mActivity);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.make_sure_redo);
		dialog.setLeftButton(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, WedCareItemActivity.class);
				mActivity.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setRightButton(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/* 获取酒店类型 */
	public static String getHotelStyle(int hotel_style){
		// Codes 1 to 5 each map to one label; any other code, such as 0 or 6, gives an empty
		// string.
		return hotel_style == 1 ? "五星级酒店" 
				 : hotel_style == 2 ? "四星级酒店" 
				 : hotel_style == 3 ? "三星级酒店" 
				 : hotel_style == 4 ? "特色餐厅" 
				 : hotel_style == 5 ? "婚礼会所" : "";
	}
	
	/* 判断用户是否已经注册 */
	public static boolean isRegister(Context context){
		String uid = PreferencesData.getUid(context);
		// A null or empty stored uid counts as not registered.
		if(TextUtils.isEmpty(uid)){
			return false;
		} else {
			return true;
		}
	}
	
	/* 显示和隐藏图片 */
	public void showWaitView(boolean isShow){
		RelativeLayout base_root = (RelativeLayout)mActivity.findViewById(R.id.base_root);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		if(isShow){
			// An overlay that is still showing is removed first, so this method never leaves two
			// attached.
			if(wait_view != null){
				base_root.removeView(wait_view);
			}
			wait_view = new ImageView(mActivity);
			wait_view.setScaleType(ScaleType.CENTER_CROP);
			wait_view.setImageResource(R.drawable.wait_view);
			base_root.addView(wait_view,params);
			// Captures this overlay so that the delayed message names it; if a later call replaces
			// wait_view within 800 ms, the old message matches nothing and the newer overlay waits
			// for its own timer.
			final ImageView shown = wait_view;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.obtainMessage(REMOVE_VIEW, shown).sendToTarget();
					// Ends the Timer's own thread with its only task.
					timer.cancel();
				}
			}, 800);
		} else {
			// Clearing the field means a pending timer message for this overlay finds nothing to
			// remove.
			if(wait_view != null){
				base_root.removeView(wait_view);
				wait_view = null;
			}
		}
	}
	
	/* 累计各页面的数量，所有页面都统计完后显示总数 */
	public void showCount(int currentPage,int count) {
		// Nothing is counted while the fragment is absent, so counts reported before
		// addWedNoticeFrag are not kept.
		if(wedNoticeFragment != null){
			if(which_page == null){
				which_page = new ArrayList<String>();
				which_page.addAll(Value.whichPage);
			}
			show_count = show_count + count;
			// Pages are keyed by their number as a string. Removing a key that is already gone
			// changes nothing, but its count is still added. For example, with pages "1" and "2"
			// and calls (1,3) then (2,4), the text appears after the second call with X replaced
			// by 7. The list stays empty afterwards, so each later call adds to the total and
			// rewrites the text.
			which_page.remove(currentPage + "");
			if(which_page.size() == 0){
				TextView countView = (TextView)wedNoticeFragment.getView().findViewById(R.id.btn_1);
				String str = mActivity.getString(R.string.rec_weds_text_1);
				countView.setText(str.replace("X", show_count + ""));
			}
		}
	}

	public void addTitleBtn() {
		int item_space = (int)mActivity.getResources().getDimension(R.dimen.item_space);
		LinearLayout back_linear = (LinearLayout)mActivity.findViewById(R.id.back_linear);
		LinearLayout menu_linear = (LinearLayout)mActivity.findViewById(R.id.menu_linear);
		
		back_linear.setVisibility(View.VISIBLE);
		menu_linear.setVisibility(View.VISIBLE);
		
		// The "add" tag set at the end marks the buttons as built, so later calls only make the
		// two containers visible again. hideTitleBtn hides them without clearing the tag.
		if(back_linear.getTag() == null){
			View leftTitleBtn = View.inflate(mActivity, R.layout.title_white_btn, null);
			TextView leftBtn = (TextView)leftTitleBtn.findViewById(R.id.button);
			leftBtn.setText(R.string.re_select_plan);
			// This listener is on the inner button text, while the right button's listener is on
			// its whole inflated layout.
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tongji.jg_01_1(mActivity);
					reSelectPlan();
				}
			});
			back_linear.removeAllViews();
			LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params_1.leftMargin = item_space;
			back_linear.addView(leftTitleBtn, params_1);
			
			View rightTitleBtn = View.inflate(mActivity, R.layout.title_white_btn, null);
			TextView rightBtn = (TextView)rightTitleBtn.findViewById(R.id.button);
			rightBtn.setText(R.string.wed_manager);
			rightTitleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tongji.jg_02_1(mActivity);
					Intent intent = new Intent(mActivity,WedManager.class);
					mActivity.startActivity(intent);
				}
			});
			menu_linear.setVisibility(View.VISIBLE);
			menu_linear.removeAllViews();
			LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params_2.rightMargin = item_space;
			menu_linear.addView(rightTitleBtn, params_2);
			
			back_linear.setTag("add");
		}
	}

	public void hideTitleBtn() {
		LinearLayout back_linear = (LinearLayout)mActivity.findViewById(R.id.back_linear);
		LinearLayout menu_linear = (LinearLayout)mActivity.findViewById(R.id.menu_linear);
		
		back_linear.setVisibility(View.GONE);
		menu_linear.setVisibility(View.GONE);
	}

	public static int getRandom(int count) {
		// Random.nextInt needs a positive bound, so a count of zero or below is returned
		// unchanged: 5 gives 0 to 4, 0 gives 0, and -2 gives -2.
		if(count > 0){
			Random random = new Random();
			return random.nextInt(count);
		} else {
			return count;
		}
	}
	
	public void addWedNoticeFrag() {
		// The field guard keeps this to one added fragment; commitAllowingStateLoss lets the
		// commit go through even after the activity's state has been saved.
		if(wedNoticeFragment == null){
			FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();  
			wedNoticeFragment = new WedNoticeFragment();
			ft.add(R.id.base_root, wedNoticeFragment, "wed_notice");
			ft.commitAllowingStateLoss();
		}
	}
	
	public void removeWedNoticeFrag() {
		if(wedNoticeFragment != null){
			FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();  
			ft.remove(wedNoticeFragment);
			ft.commitAllowingStateLoss();
			// Clearing the field lets addWedNoticeFrag add a fresh fragment and stops showCount
			// from counting.
			wedNoticeFragment = null;
		}
	}
}
