/*
 * Shows a three-page swipeable intro whose pages are built from three parallel arrays of titles,
 * body texts and images. The inner adapter inflates every page once, in its constructor, and the
 * ViewPager only attaches and detaches those cached views. Each page selection is reported through
 * Tongji and moves the highlighted dot. Only the last page shows a button, which sets the flag
 * MainActivity checks before opening this guide, starts MainActivity and closes the guide.
 */
package main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseFragmentActivity;

import commons.PreferencesData;
import commons.Tongji;

import java.util.ArrayList;

import xlk.marry.business.R;

public class GuidePage extends BaseFragmentActivity{
	private MyViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	
	/**
	 * titleArray, contentArray and imageArray are read with the same page index 0..2, so each must
	 * hold at least three entries to match the loop in getViewList.
	 */
	private String[] titleArray  = {"省钱", "省力", "省心"};
	private String[] contentArray = {"婚礼管家帮您选\n让您节约又可懒", "婚礼管家为您提供专业贴心的\n婚礼建议，让您踏实懒", "如遇消费陷阱，婚礼管家帮您\n追查到底，让您放心犯懒"};
	private int[] imageArray = {	R.drawable.intro_1,
									R.drawable.intro_2,
									R.drawable.intro_3};
	private ImageView[] dotArray = new ImageView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is hidden and the background set before setView inflates the guide layout, and
		// the lookups below only find their views after setView.
		setTitleVisibility(View.GONE);
		RelativeLayout base_root = (RelativeLayout) findViewById(R.id.base_root);
		base_root.setBackgroundColor(getResources().getColor(R.color.text_color_white));
		setView(R.layout.guide_layout);
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mAdapter = new MyViewPagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		
		dotArray[0] = (ImageView)findViewById(R.id.dot_1);
		dotArray[1] = (ImageView)findViewById(R.id.dot_2);
		dotArray[2] = (ImageView)findViewById(R.id.dot_3);
		
		// The listener is attached only after this, so the first page's dot is highlighted here by
		// hand.
		setCurrentDot(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Positions other than 0..2 are not reported but still move the dot.
				switch(position){
				case 0:
					Tongji.jsh_01_2(GuidePage.this);
					break;
				case 1:
					Tongji.jsh_02_2(GuidePage.this);
					break;
				case 2:
					Tongji.jsh_03_2(GuidePage.this);
					break;
				}
				setCurrentDot(position);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	
	/**
	 * Gives the pressed image to the dot at index and the normal image to every other dot; an
	 * index outside 0..2 leaves all three normal.
	 */
	private void setCurrentDot(int index){
		for(int i = 0; i < dotArray.length; i++){
			if(i == index){
				dotArray[i].setImageResource(R.drawable.page_dot_press);
			}else{
				dotArray[i].setImageResource(R.drawable.page_dot_normal);
			}
		}
	}
	
	public class MyViewPagerAdapter extends PagerAdapter{
		private ArrayList<View> mListViews = new ArrayList<View>();
		private Context mContext; 
		public MyViewPagerAdapter(Context context){
			mContext = context;
			getViewList();
		}
		
		/**
		 * The loop count of 3 must match the three arrays and the three dots.
		 */
		private void getViewList(){
			for(int i = 0; i < 3; i++){
				View page = View.inflate(mContext, R.layout.guide_page_1, null);
				
				ImageView image = (ImageView) page.findViewById(R.id.image);
				image.setImageResource(imageArray[i]);
				
				TextView title = (TextView) page.findViewById(R.id.title);
				title.getPaint().setFakeBoldText(true);
				TextView item_content = (TextView) page.findViewById(R.id.item_content);
				title.setText(titleArray[i]);
				
				setBlackText(item_content, contentArray[i]);
				
				View bottom_view = page.findViewById(R.id.bottom_view);
				// Only the third page (i == 2) shows the bottom bar with the confirm button.
				if(i == 2){
					bottom_view.setVisibility(View.VISIBLE);
					Button button_ok = (Button)page.findViewById(R.id.button_ok);
					button_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The guide flag is written before MainActivity starts, and finish()
							// removes this page so Back does not return to it.
							PreferencesData.setShowGuide(GuidePage.this, true);
							Intent intent = new Intent();
							intent.setClass(GuidePage.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}else{
					bottom_view.setVisibility(View.GONE);
				}
				mListViews.add(page);
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in mListViews, so a later instantiateItem re-adds the same view with
			// its text and listener intact.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return 	arg0 == arg1;
		}
		
		/**
		 * Styles only the last character of showStr: for a string of length n the spans cover
		 * [n-1, n). An empty string gives a start of -1, which setSpan rejects with an exception.
		 */
		private void setBlackText(TextView textView, String showStr){
			SpannableString textSpan = new SpannableString(showStr);
			
			// The span flags only matter if text is later inserted at the span edges; this text is
			// set once.
			int black_color = Color.parseColor("#333333");
			textSpan.setSpan(new ForegroundColorSpan(black_color), showStr.length() - 1, showStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			
			// getDimension returns pixels, truncated to int here, and AbsoluteSizeSpan(int) reads
			// its argument as pixels.
			int text_size = (int)mContext.getResources().getDimension(R.dimen.ur_text_size_8);
			textSpan.setSpan(new AbsoluteSizeSpan(text_size), showStr.length() - 1, showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			textSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), showStr.length() - 1, showStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			textView.setText(textSpan);
		}
	}
}
