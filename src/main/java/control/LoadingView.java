/*
 * Holds one inflated hint layout that switches between two panels: a loading panel with an
 * animated image and text, and a tips panel with text and an optional button. Callers add
 * getLoadingView() to their own layout, then call showProgress, showEmptyView, showNoNetView or
 * removeProgress. Each show call also makes the whole view visible again after removeProgress hid
 * it.
 */
package control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xlk.marry.business.R;

/**
 * 加载中/空数据/无网络的提示界面 (layout loading). 新建时显示加载中.
 */
public class LoadingView {
	private Context mContext;
	private View mLoadingView;
	private LinearLayout load_linear;
	private ImageView animation;
	private TextView text;
	private LinearLayout empty_linear;
	private TextView empty_text;
	private Button button;
	/** 下一次无网络界面显示的文字; 为null时显示 no_net */
	private String mEmptyText;

	public LoadingView(Context context) {
		mContext = context;
		// Inflated with no parent, so nothing appears until the caller adds this view to a layout.
		mLoadingView = View.inflate(context, R.layout.loading, null);
		load_linear = (LinearLayout) mLoadingView.findViewById(R.id.load_linear);
		animation = (ImageView) mLoadingView.findViewById(R.id.animation);
		text = (TextView) mLoadingView.findViewById(R.id.text);
		empty_linear = (LinearLayout) mLoadingView.findViewById(R.id.empty_linear);
		empty_text = (TextView) mLoadingView.findViewById(R.id.empty_text);
		button = (Button) mLoadingView.findViewById(R.id.button);
		showProgress();
	}

	public View getLoadingView() {
		return mLoadingView;
	}

	/** 显示加载中 */
	public void showProgress() {
		empty_linear.setVisibility(View.GONE);
		load_linear.setVisibility(View.VISIBLE);
		// Each call resets the text to data_loading, which undoes any earlier setProgressText.
		text.setText(R.string.data_loading);
		((AnimationDrawable) animation.getBackground()).start();
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes only the loading panel's text, until the next showProgress resets it.
	 */
	public void setProgressText(String str) {
		text.setText(str);
	}

	/** 隐藏整个提示界面 */
	public void removeProgress() {
		((AnimationDrawable) animation.getBackground()).stop();
		mLoadingView.setVisibility(View.GONE);
	}

	/** 显示空数据提示, 没有按钮 */
	public void showEmptyView(String str) {
		showBtnWithTipsView(null, null, str);
	}

	/** 设置下一次无网络界面显示的文字 */
	public void setEmptyText(String str) {
		mEmptyText = str;
	}

	/** 显示无网络提示; listener不为null时显示按钮, 点击后隐藏提示界面并回调listener */
	public void showNoNetView(View.OnClickListener listener, String btnText) {
		String tips = mEmptyText != null ? mEmptyText : mContext.getString(R.string.no_net);
		// The custom text is used for one call and then cleared. The next call shows no_net unless
		// setEmptyText is called again.
		mEmptyText = null;
		showBtnWithTipsView(listener, btnText, tips);
	}

	/** 显示提示文字和按钮; listener为null时不显示按钮 */
	public void showBtnWithTipsView(final View.OnClickListener listener, String btnText, String tips) {
		((AnimationDrawable) animation.getBackground()).stop();
		load_linear.setVisibility(View.GONE);
		empty_linear.setVisibility(View.VISIBLE);
		empty_text.setText(tips);
		if (listener == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(btnText);
			// A new wrapper replaces any earlier click listener on the button. It hides the whole
			// view before passing the click on, so the listener can call showProgress to show
			// loading again.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeProgress();
					listener.onClick(v);
				}
			});
		}
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/** 提示界面是否显示中 */
	public boolean isShowing() {
		// Checks only the outer view, so this is true for the tips panel as well as for loading.
		return mLoadingView.getVisibility() == View.VISIBLE;
	}
}
