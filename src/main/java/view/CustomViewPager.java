package view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that tells a tap from a swipe: a touch that ends where it began (within the touch
 * slop) is reported to the OnClickCustomListener; a swipe only turns the page.
 */
public class CustomViewPager extends ViewPager {

	/** 点击(非滑动)回调 */
	public interface OnClickCustomListener {
		public void onClick();
	}

	private OnClickCustomListener mOnClickCustomListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 本次触摸是否已超出点击范围 */
	private boolean mMoved;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnClickCustomListener(OnClickCustomListener listener) {
		mOnClickCustomListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop
					&& mOnClickCustomListener != null) {
				mOnClickCustomListener.onClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mMoved = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
