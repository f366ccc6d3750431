package control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

import Interface.ViewPagerSelected;
import xlk.marry.business.R;

/**
 * The underline under the top tabs: one page's width of the bar, following the pager as it
 * scrolls. It listens to the pager and hands every call on to the listener that the pager had
 * before, then tells ViewPagerSelected which page was selected. With fades the line fades out
 * after fadeDelay ms of rest, over fadeLength ms.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/** 渐隐每一步的间隔(ms) */
	private static final int FADE_FRAME_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades;
	private int mFadeDelay;
	private int mFadeBy;

	private ViewPager mViewPager;
	/** 设置本指示器之前ViewPager上已有的监听 */
	private ViewPager.OnPageChangeListener mListener;
	private ViewPagerSelected mViewPagerSelected;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private int mCurrentPage;
	private float mPositionOffset;

	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			// Clamped so alpha never goes below 0. The runnable stops reposting once the line is
			// fully faded.
			int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
		mFades = a.getBoolean(R.styleable.UnderlinePageIndicator_fades,
				res.getBoolean(R.bool.default_underline_indicator_fades));
		mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor,
				res.getColor(R.color.default_underline_indicator_selected_color)));
		mFadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay,
				res.getInteger(R.integer.default_underline_indicator_fade_delay));
		int fadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength,
				res.getInteger(R.integer.default_underline_indicator_fade_length));
		// Alpha lost per frame. Example: fadeLength 400 gives 400 / 30 = 13 frames and 255 / 13 =
		// 19 per frame. max(1, ...) avoids dividing by zero when fadeLength is under 30.
		mFadeBy = 0xFF / Math.max(1, fadeLength / FADE_FRAME_MS);
		a.recycle();
	}

	/**
	 * Takes the pager's page changes. The support-v4 r7 ViewPager holds a single listener and has
	 * no getter for it, so the one already set (RecView and CheapView set theirs first) is read
	 * from its field and kept to be called on.
	 */
	public void setViewPager(ViewPager view) {
		// Without this return, setting the same pager again would read this indicator back as
		// mListener, and every callback would call itself endlessly.
		if (mViewPager == view) {
			return;
		}
		try {
			Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
			field.setAccessible(true);
			mListener = (ViewPager.OnPageChangeListener) field.get(view);
		} catch (Exception e) {
			// If the field cannot be read, the earlier listener is dropped and gets no further
			// calls.
			mListener = null;
		}
		mViewPager = view;
		// Must come after the old listener is read, because this call overwrites that single
		// field.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	/** 页面选中后的回调 */
	public void setViewPagerSelected(ViewPagerSelected viewPagerSelected) {
		mViewPagerSelected = viewPagerSelected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// Example: width 720 with no padding and 3 pages gives 240 per page. At page 1 with offset
		// 0.5, the bar starts at 240 * 1.5 = 360.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		// min keeps the bar inside the view if the adapter now has fewer pages than mCurrentPage.
		float left = getPaddingLeft() + pageWidth * (Math.min(mCurrentPage, count - 1) + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			// A nonzero pixel offset means the pages are moving, so the line is shown fully and
			// any pending fade is cancelled. At rest, and when not dragging, a fresh fade is
			// scheduled after mFadeDelay.
			if (positionOffsetPixels > 0) {
				removeCallbacks(mFadeRunnable);
				mPaint.setAlpha(0xFF);
			} else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
				removeCallbacks(mFadeRunnable);
				postDelayed(mFadeRunnable, mFadeDelay);
			}
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a scroll, onPageScrolled already moves the bar. The bar only jumps here when the
		// pager is idle.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		// Called after the earlier listener has run.
		if (mViewPagerSelected != null) {
			mViewPagerSelected.BeSelected(position);
		}
	}
}
