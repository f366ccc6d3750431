/*
 * Base fragment that, once its view exists, adds a full-size LoadingView as the last child of the
 * root view and then hides it. Progress, empty, no-network and tip states then cover the
 * fragment's content. The root view from onCreateView must be a ViewGroup, or the cast throws
 * ClassCastException. The show methods need super.onViewCreated to have run first; before that
 * mLoadingView is null.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import control.LoadingView;

import xlk.marry.business.R;

/**
 * Fragment的基类: onViewCreated时在Fragment的根view上盖一层加载中/空数据/无网络提示 (开始时隐藏).
 * 子类在super.onViewCreated之后就可以showProgress.
 */
public class BaseFragment extends Fragment {
	private LoadingView mLoadingView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadingView = new LoadingView(getActivity());
		mLoadingView.getLoadingView().setBackgroundColor(getResources().getColor(R.color.view_bg));
		((ViewGroup) view).addView(mLoadingView.getLoadingView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLoadingView.removeProgress();
	}

	public void showProgress() {
		mLoadingView.showProgress();
	}

	public void removeProgress() {
		mLoadingView.removeProgress();
	}

	public void showEmptyView(String str) {
		mLoadingView.showEmptyView(str);
	}

	/** 无网络提示; 点按钮时提示消失并回调listener */
	public void showNoNetView(View.OnClickListener listener, String btnText) {
		mLoadingView.showNoNetView(listener, btnText);
	}

	/** 提示文字和按钮; 点按钮时提示消失并回调listener */
	public void showBtnWithTipsView(View.OnClickListener listener, String btnText, String tips) {
		mLoadingView.showBtnWithTipsView(listener, btnText, tips);
	}

	/**
	 * Exposes the overlay for calls not wrapped here; returns null before onViewCreated.
	 */
	public LoadingView getLoadingView() {
		return mLoadingView;
	}
}
