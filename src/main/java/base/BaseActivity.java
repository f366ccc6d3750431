/*
 * Base screen that inflates base_activity_layout, makes the back button finish the activity, and
 * lays a LoadingView over everything below the title bar. Progress, empty and no-network tips
 * therefore hide the content while the title stays clickable. Subclasses call super.onCreate first
 * and then setView to fill content_view. Every title, menu and tip method uses fields assigned in
 * onCreate, so calling one earlier throws NullPointerException. isNet is read once at creation and
 * is not refreshed.
 */
package base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import control.LoadingView;

import network.NetTools;

import xlk.marry.business.R;

/**
 * 所有界面的基类: 标题栏 (title_layout) 和内容区 (content_view), 以及盖在内容区上的加载中/空数据/无网络提示.
 * super.onCreate之后标题栏和提示都可用, setView前后都可以.
 */
public class BaseActivity extends Activity {
	/** onCreate时是否有网络 */
	protected boolean isNet;
	private RelativeLayout base_root;
	private View main_title;
	private LinearLayout menu_linear;
	private TextView title_text;
	private FrameLayout content_view;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNet = NetTools.isNet(this);
		setContentView(R.layout.base_activity_layout);
		base_root = (RelativeLayout) findViewById(R.id.base_root);
		main_title = findViewById(R.id.main_title);
		menu_linear = (LinearLayout) findViewById(R.id.menu_linear);
		title_text = (TextView) findViewById(R.id.title_text);
		((LinearLayout) findViewById(R.id.back_linear)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content_view = (FrameLayout) findViewById(R.id.content_view);

		// 提示界面盖在内容区上, 标题栏仍可点
		mLoadingView = new LoadingView(this);
		// Gives the overlay the view_bg colour so it covers the content underneath.
		mLoadingView.getLoadingView().setBackgroundColor(getResources().getColor(R.color.view_bg));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// BELOW main_title keeps the title bar, with its back and menu buttons, uncovered and
		// clickable.
		params.addRule(RelativeLayout.BELOW, R.id.main_title);
		// Added after the layout's own children, so RelativeLayout draws it on top of
		// content_view.
		base_root.addView(mLoadingView.getLoadingView(), params);
		// Starts hidden; a subclass shows it with showProgress or one of the other show methods.
		mLoadingView.removeProgress();
	}

	/** 把布局放进内容区 */
	public void setView(int layoutResID) {
		// Clears any earlier layout, so a second setView replaces the content instead of stacking
		// on it.
		content_view.removeAllViews();
		// Inflating with content_view as root attaches the result and gives it that parent's
		// layout params.
		LayoutInflater.from(this).inflate(layoutResID, content_view);
	}

	@Override
	public void setTitle(int titleId) {
		title_text.setText(titleId);
	}

	public void setTitle(String title) {
		title_text.setText(title);
	}

	public void setTitleVisibility(int visibility) {
		main_title.setVisibility(visibility);
	}

	/** 标题栏右边加一个图标按钮 */
	public void addMenu(int drawableId, View.OnClickListener listener) {
		ImageView menu = new ImageView(this);
		menu.setImageResource(drawableId);
		menu.setOnClickListener(listener);
		// Each icon is appended after earlier menu items, in call order.
		menu_linear.addView(menu);
	}

	/** 标题栏右边加一个view */
	public void addMenuView(View view) {
		menu_linear.addView(view);
	}

	public void showProgress() {
		mLoadingView.showProgress();
	}

	public void setProgressText(String str) {
		mLoadingView.setProgressText(str);
	}

	public void removeProgress() {
		mLoadingView.removeProgress();
	}

	public void showEmptyView(String str) {
		mLoadingView.showEmptyView(str);
	}

	/** 无网络提示, 没有按钮 */
	public void showNoNetView() {
		mLoadingView.showNoNetView(null, null);
	}

	/** 无网络提示; 点按钮时提示消失并回调listener */
	public void showNoNetView(View.OnClickListener listener, String btnText) {
		mLoadingView.showNoNetView(listener, btnText);
	}

	/** 下一次无网络提示的文字 */
	public void setEmptyText(String str) {
		mLoadingView.setEmptyText(str);
	}

	/** 提示界面是否显示中 */
	public boolean isShowing() {
		return mLoadingView.isShowing();
	}
}
