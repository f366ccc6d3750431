/*
 * Keeps a row of page-indicator dots in step with a ViewPager: when a page is selected, the dot at
 * that index gets the pressed image and every other dot gets the normal one.
 */
package selbeDex;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

import xlk.marry.business.R;

/**
 * viewPager翻页监听
 */
public class VPPagerChangeListener implements ViewPager.OnPageChangeListener{
	private static final String TAG = VPPagerChangeListener.class.getSimpleName();
	//翻页指示小圆点
	private ArrayList<ImageView> mPointImages;

	public VPPagerChangeListener(ArrayList<ImageView> pPointList)
	{
		mPointImages = pPointList;
	}

	/**
	 * 这个方法会在屏幕滚动过程中不断被调用
	 * pCurrentPosition当前屏幕显示的是第几个页面
	 * pOffsetPercent当前页面偏移的百分比
	 * pOffsetPx当前页面偏移的像素位置
	 */
	@Override
	public void onPageScrolled(int pCurrentPosition, float pOffsetPercent, int pOffsetPx) {
	}

	/**
	 * 这个方法是当页面跳转完后调用
	 * 当前索引（选中的页面索引）
	 */
	@Override
	public void onPageSelected(int pSelectedPosition)
	{
		
		
		//对小圆点进行选中与未选中状态的设置
		for(int i = 0;i < mPointImages.size();i++)
		{
			// Dots are matched to pages by list index, so when the selected page has no dot at its
			// index, every dot shows the normal image.
			ImageView pImageView = mPointImages.get(i);
			if(i == pSelectedPosition)
			{
				pImageView.setImageResource(R.drawable.page_dot_press);
			}
			else
			{
				pImageView.setImageResource(R.drawable.page_dot_normal);
			}
		}
	}

	/**
	 * 在屏幕滚动状态改变时被调用
	 */
	@Override
	public void onPageScrollStateChanged(int pState) {
	}
}
