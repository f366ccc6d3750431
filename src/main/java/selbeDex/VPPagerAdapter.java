package selbeDex;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter over a fixed list of views, one page each, in the list's order.
 */
public class VPPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViewList;

	public VPPagerAdapter(ArrayList<View> pViewList) {
		mViewList = pViewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View pView, Object pObject) {
		return pView == pObject;
	}

	@Override
	public Object instantiateItem(ViewGroup pContainer, int pPosition) {
		View _View = mViewList.get(pPosition);
		pContainer.addView(_View);
		return _View;
	}

	@Override
	public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
		pContainer.removeView((View) pObject);
	}
}
