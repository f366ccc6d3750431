/*
 * Sets up MainActivity's top tab bar for one of two pagers, chosen by the tag "tag_2" or "tag_3".
 * initTabList hides the tabs not requested and their dividers, and sets the titles once per bar
 * view. It then makes each visible tab switch view_pager_rec or view_pager_cheap to its position.
 * selectedTab colours the chosen tab red and the rest gray.
 */
package business;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import main.MainActivity;

import xlk.marry.business.R;

// 类说明：主界面上的那三个tab  
public class TabHelper
{
	private MainActivity mActivity;
	private ArrayList<TextView> mTabItemList = new ArrayList<TextView>();
	private String mTag;
	/**
	 * These three positions line up with the three title strings in setTopTabText.
	 */
	private final int[] tab_id_array = new int[] { R.id.tab_0, R.id.tab_1, R.id.tab_2 };
	
	public TabHelper(MainActivity activity, String tag)
	{
		this.mActivity = activity;
		this.mTag = tag;
	}
	
	/**
	 * @param resIdList，整个界面可能只有1个tab，或者2个tab，或者3个tab
	 */
	public ArrayList<TextView> initTabList(ArrayList<Integer> resIdList)
	{
		mTabItemList.clear();
		// Stays 0 for any other tag, and findViewById then finds nothing to set up.
		int res_id = 0;
		if(mTag.equals("tag_2"))
		{
			res_id = R.id.rec_title_linear;
		}else if(mTag.equals("tag_3"))
		{
			res_id = R.id.cheap_title_linear;
		}
		
		for(int i = 0; i < tab_id_array.length; i++){
			View top_tab = mActivity.findViewById(res_id);
			if(resIdList.contains(tab_id_array[i]))
			{
				mTabItemList.add((TextView)top_tab.findViewById(tab_id_array[i]));
			}else{
				top_tab.findViewById(tab_id_array[i]).setVisibility(View.GONE);
				// A missing tab 0 or 1 hides line_1 and a missing tab 2 hides line_2. For example,
				// requesting only tab_0 hides both dividers.
				if(i == 0 || i == 1)
				{
					top_tab.findViewById(R.id.line_1).setVisibility(View.GONE);
				}else if (i == 2)
				{
					top_tab.findViewById(R.id.line_2).setVisibility(View.GONE);
				}
			}
		}
		// 婚庆那里只有一个tab的时候，隐藏整个标题栏
		if(mTag.equals("tag_2") && mTabItemList.size() == 1)
		{
			mActivity.findViewById(res_id).setVisibility(View.GONE);
		}
		
		setTopTabText();
		// 初始化tab的监听
		for (int i = 0; i < mTabItemList.size(); i++)
		{
			TextView item_view = mTabItemList.get(i);
			// The index counts only visible tabs. With {tab_0, tab_2} requested, tab_2 gets index
			// 1 and selects pager page 1.
			final int index = i;
			item_view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(mTag.equals("tag_2"))
						mActivity.view_pager_rec.setCurrentItem(index);
					else if(mTag.equals("tag_3"))
						mActivity.view_pager_cheap.setCurrentItem(index);
					
				}
			});
		}
		return mTabItemList;
	}
	
	
	private void setTopTabText()
	{
		View top_tab = null;
		if(mTag.equals("tag_2"))
			top_tab = mActivity.findViewById(R.id.rec_title_linear);
		else if(mTag.equals("tag_3"))
			top_tab = mActivity.findViewById(R.id.cheap_title_linear);
		
		// 如果已经设置过文本了，直接返回
		if(top_tab.getTag() != null)return;
		else{
			// Reached only the first time for a bar view. The tag set below makes later calls
			// return before rewriting the titles.
			int[] wed_top_text = { R.string.wed_ground, R.string.wed_photo,
					R.string.wed_service };
			int[] cheap_top_text = { R.string.cheap_top_1_text, R.string.cheap_top_2_text,
					R.string.cheap_top_3_text };
			for(int i = 0; i < tab_id_array.length; i++){
				TextView title = (TextView)top_tab.findViewById(tab_id_array[i]);
				if(mTag.equals("tag_2"))title.setText(wed_top_text[i]);
				else if(mTag.equals("tag_3"))title.setText(cheap_top_text[i]);
				
			}
			if(top_tab != null)
				top_tab.setTag(mTag);
		}
	}
	
	/**
	 * 选中一个tab，把它标红
	 * @param which_res_id
	 */
	public void selectedTab(int which_res_id)
	{
		for(int i = 0; i < mTabItemList.size(); i++){
			TextView title = mTabItemList.get(i);
			// Tabs are matched by view id against the given resource id, and every other tab is
			// reset to gray.
			if(which_res_id == title.getId())
			{
				int text_red = mActivity.getResources().getColor(R.color.text_red);
				title.setTextColor(text_red);
			}else {
				int text_gray_2 = mActivity.getResources().getColor(R.color.text_gray_2);
				title.setTextColor(text_gray_2);
			}
		}
	}
	
}
