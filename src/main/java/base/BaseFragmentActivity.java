/*
 * Base FragmentActivity with the same layout as BaseActivity: a title bar whose back button
 * finishes the activity, a menu area, and content_view filled by setView. It has no tip overlay.
 * When there is no network at creation, it launches ShowActivityDialog with type NO_NET_DIALOG and
 * still builds its own screen. Subclasses must call super.onCreate before any setter here, because
 * every view field is assigned there.
 */
package base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import commons.ShowActivityDialog;

import network.NetTools;

import xlk.marry.business.R;

/**
 * 带Fragment的界面的基类: 与BaseActivity同样的标题栏 (title_layout) 和内容区 (content_view).
 * 没有网络时打开无网络提示对话框.
 */
public class BaseFragmentActivity extends FragmentActivity {
	/** onCreate时是否有网络 */
	protected boolean isNet;
	private View main_title;
	private ImageView return_image;
	private LinearLayout menu_linear;
	private TextView title_text;
	private FrameLayout content_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNet = NetTools.isNet(this);
		if (!isNet) {
			// startActivity does not block, so this activity goes on to inflate its layout below
			// the dialog.
			startActivity(new Intent(this, ShowActivityDialog.class).putExtra("type", ShowActivityDialog.NO_NET_DIALOG));
		}
		setContentView(R.layout.base_activity_layout);
		main_title = findViewById(R.id.main_title);
		menu_linear = (LinearLayout) findViewById(R.id.menu_linear);
		title_text = (TextView) findViewById(R.id.title_text);
		// The back button is the first child of back_linear; it is kept in a field so
		// setRuturnImageVisible can hide it.
		return_image = (ImageView) ((LinearLayout) findViewById(R.id.back_linear)).getChildAt(0);
		return_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content_view = (FrameLayout) findViewById(R.id.content_view);
	}

	/** 把布局放进内容区 */
	public void setView(int layoutResID) {
		content_view.removeAllViews();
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

	/** 返回按钮的显示 */
	public void setRuturnImageVisible(int visibility) {
		return_image.setVisibility(visibility);
	}

	/** 标题栏右边加一个view */
	public void addMenuView(View view) {
		menu_linear.addView(view);
	}
}
