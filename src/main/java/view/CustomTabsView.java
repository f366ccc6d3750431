/*
 * A two-tab left/right selector. The attribute constructor inflates view_tabs_card and reads
 * texts, colors and backgrounds from the wedCareItemTabs attributes. onFinishInflate then finds
 * both tab TextViews, gives the left tab the selected look and wires the clicks. A click gives the
 * tapped tab the selected colors and background and the other tab the normal ones, records
 * mCurrentTab (0 left, 1 right) and notifies OnClikcTabsListener. setDefTab selects a tab by
 * simulating a click, so it fires the listener too.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xlk.marry.business.R;

/**
 * 获取新版选项卡
 */
public class CustomTabsView extends LinearLayout {
	private Context mContext;
	private TextView tvLeftTab, tvRightTab;
	private String mRightTxt, mLeftTxt;
	private Drawable drwSelectedBg, drwNormalBg;
	/**
	 * 0 means "not set" for both colors. The defaults come from resources, so 0 occurs only when
	 * an attribute is explicitly 0.
	 */
	private int mSelectdTxtColor, mNormalTxtColor; // 字体颜色
	private OnClikcTabsListener mClikcTabsListener;
	/**
	 * Changed only inside the two click handlers.
	 */
	private int mCurrentTab = 0; // 默认是0  为left

	public CustomTabsView(Context context) {
		super(context);
	}

	public CustomTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflaterView(context);
		getAttributes(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initStatus();
		initListener();
	}

	private void inflaterView(Context context) {
		View view = View.inflate(context, R.layout.view_tabs_card, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	private void getAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.wedCareItemTabs);
		// A missing attribute leaves the drawable, or the text below, null, and initStatus then
		// keeps the layout's own value.
		drwSelectedBg = typedArray.getDrawable(R.styleable.wedCareItemTabs_select_bg);
		drwNormalBg = typedArray.getDrawable(R.styleable.wedCareItemTabs_normal_bg);
		mSelectdTxtColor = typedArray.getColor(R.styleable.wedCareItemTabs_select_text_color,
				getResources().getColor(R.color.text_color_white));
		mNormalTxtColor = typedArray.getColor(R.styleable.wedCareItemTabs_normal_text_color,
				getResources().getColor(R.color.text_red));
		mRightTxt = typedArray.getString(R.styleable.wedCareItemTabs_right_txt);
		mLeftTxt = typedArray.getString(R.styleable.wedCareItemTabs_left_txt);
		// The values are copied into fields first, so recycling here does not affect later use.
		typedArray.recycle();
	}

	/**
	 * The left tab starts with the selected look, which matches mCurrentTab 0.
	 */
	private void initStatus() {
		tvLeftTab = (TextView) findViewById(R.id.tv_left_tab);
		tvRightTab = (TextView) findViewById(R.id.tv_right_tab);
		if (!TextUtils.isEmpty(mLeftTxt)) {
			tvLeftTab.setText(mLeftTxt);
		}
		if (!TextUtils.isEmpty(mRightTxt)) {
			tvRightTab.setText(mRightTxt);
		}

		if (mSelectdTxtColor != 0) {
			tvLeftTab.setTextColor(mSelectdTxtColor);
		}
		if (mNormalTxtColor != 0) {
			tvRightTab.setTextColor(mNormalTxtColor);
		}

		if (drwSelectedBg != null) {
			tvLeftTab.setBackgroundDrawable(drwSelectedBg);
		}
		if (drwNormalBg != null) {
			tvRightTab.setBackgroundDrawable(drwNormalBg);
		}
	}

	private void initListener() {
		// The tabs may be null if the layout lacks those ids or onFinishInflate has not run yet.
		if (tvLeftTab != null) {
			tvLeftTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right tab's handler mirrors this one with the two tabs swapped.
					mCurrentTab = 0;
					if (mSelectdTxtColor != 0) {
						tvLeftTab.setTextColor(mSelectdTxtColor);
					}
					if (mNormalTxtColor != 0) {
						tvRightTab.setTextColor(mNormalTxtColor);
					}

					if (drwSelectedBg != null) {
						tvLeftTab.setBackgroundDrawable(drwSelectedBg);
					}
					if (drwNormalBg != null) {
						tvRightTab.setBackgroundDrawable(drwNormalBg);
					}
					if (mClikcTabsListener != null) {
						mClikcTabsListener.onLeftTabClick();
					}
				}
			});
		}

		if (tvRightTab != null) {
			tvRightTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentTab = 1;
					if (mSelectdTxtColor != 0) {
						tvRightTab.setTextColor(mSelectdTxtColor);
					}
					if (mNormalTxtColor != 0) {
						tvLeftTab.setTextColor(mNormalTxtColor);
					}

					if (drwSelectedBg != null) {
						tvRightTab.setBackgroundDrawable(drwSelectedBg);
					}
					if (drwNormalBg != null) {
						tvLeftTab.setBackgroundDrawable(drwNormalBg);
					}
					if (mClikcTabsListener != null) {
						mClikcTabsListener.onRightTabClick();
					}
				}
			});
		}
	}

	/**
	 * 点击Tabs
	 */
	public interface OnClikcTabsListener {
		void onLeftTabClick();

		void onRightTabClick();
	}

	/**
	 * Both click listeners are registered again. The handlers read mClikcTabsListener when
	 * clicked, so the new listener is used either way.
	 */
	public void setOnClickTabsListener(OnClikcTabsListener pClikcTabsListener) {
		mClikcTabsListener = pClikcTabsListener;

		initListener();
	}

	/**
	 * @return 获取当前选中的选项卡
	 */
	public int getCurrentTab() {
		return mCurrentTab;
	}

	/**
	 * 设置默认选中的tab，0为左侧，1为右侧
	 * 
	 * @param pDefTab
	 */
	public void setDefTab(int pDefTab) {
		// Values other than 0 or 1 do nothing. performClick runs the full handler, so the listener
		// callback fires too. Before inflation finishes, both tabs are null and nothing happens.
		if(pDefTab==0){
			if (tvLeftTab != null) {
				tvLeftTab.performClick();
			}
		}else if(pDefTab==1){
			if (tvRightTab != null) {
				tvRightTab.performClick();
			}
		}
	}
}
