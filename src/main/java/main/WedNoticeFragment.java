/*
 * Shows the opening notice screen inside MainActivity, with one button that dismisses it and one
 * that opens WedManager. The layout is picked by screen width in onCreateView. initView runs from
 * onViewCreated, because it needs getView() and the host activity. Dismissal slides the fragment's
 * view off to the left and only asks the host's mainHelper to remove the fragment once the
 * animation ends. The host's pager, update check, shake handler and title buttons are reset right
 * after the animation starts.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;

import commons.Constants;
import commons.MyLog;
import commons.Tongji;

import control.LoadingView;

import other.WedManager;

import xlk.marry.business.R;

public class WedNoticeFragment extends BaseFragment {

	/**
	 * Host activity cast once in onViewCreated; the buttons reach its public fields through this.
	 */
	private MainActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Screens 480 px wide or narrower get a compact layout variant.
		if (Constants.screenWidth <= 480) {
			view = inflater.inflate(R.layout.activity_wed_notice_small, container, false);
		} else {
			view = inflater.inflate(R.layout.activity_wed_notice, container, false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the hosting activity to be a MainActivity, otherwise a
		// ClassCastException is thrown here.
		mActivity = (MainActivity) getActivity();
		
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initView() {

		View wed_notice_title = getView().findViewById(R.id.wed_notice_title);
		wed_notice_title.findViewById(R.id.back_linear).setVisibility(View.INVISIBLE);
		((TextView) wed_notice_title.findViewById(R.id.title_text)).setText(R.string.main_title_text);

		Button btn_1 = (Button) getView().findViewById(R.id.btn_1);
		// Swaps the "X" placeholder in the button text for five spaces.
		btn_1.setText(mActivity.getString(R.string.rec_weds_text_1).replace("X", "     "));
		Button btn_2 = (Button) getView().findViewById(R.id.btn_2);

		final LinearLayout rec_linear = (LinearLayout) getView().findViewById(R.id.rec_linear);
		// Sets a true tag on rec_linear under remove_all_view; narrow screens also get one under
		// from_wed_notice.
		rec_linear.setTag(R.id.remove_all_view, true);

		if (Constants.screenWidth <= 480) {
			rec_linear.setTag(R.id.from_wed_notice, true);

			ImageView page_notice_1 = (ImageView) getView().findViewById(R.id.page_notice_1);
			LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) page_notice_1.getLayoutParams();
			params_1.topMargin = getResources().getDimensionPixelSize(R.dimen.space_5);
			// Narrow screens give the first notice image equal top and bottom margins of space_5.
			params_1.bottomMargin = params_1.topMargin;
		}

		LoadingView loadingView = new LoadingView(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A loading view fills the width of rec_linear at its natural height.
		rec_linear.addView(loadingView.getLoadingView(), params);

		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v("tag_4", "共有X个婚礼产品信息供您选择");
				Tongji.yd_04_1(mActivity);
				// The slide-out starts first, but removal waits for the animation end, so the
				// following host calls run right away.
				removeWedNoticeView();
				mActivity.checkUpdate.initUpdate();
				mActivity.view_pager_rec.setCurrentItem(0, false);
				// The shake handler is destroyed and cleared only once; the null check stops a
				// second tap from calling destory on null.
				if (mActivity.shakePhone != null) {
					mActivity.shakePhone.destory();
					mActivity.shakePhone = null;
				}
				mActivity.mainHelper.addTitleBtn();
			}
		});

		btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.yd_05_1(mActivity);
				Intent intent = new Intent();
				intent.setClass(mActivity, WedManager.class);
				mActivity.startActivity(intent);
			}
		});
	}

	private void removeWedNoticeView() {
		// Relative to the view's own size, X goes from 0 to -1, sliding it one full width left,
		// and Y stays put.
		TranslateAnimation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		transAnimation.setDuration(800);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is deferred until the 800 ms slide has finished.
				mActivity.mainHelper.removeWedNoticeFrag();
			}
		});
		getView().startAnimation(transAnimation);
	}
}
