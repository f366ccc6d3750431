package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import xlk.marry.business.R;

/**
 * ViewGroup that places its children one after another and starts a new line when the next one
 * does not fit (or asks for it with layout_breakLine). Direction 0 fills rows left to right,
 * 1 fills columns top to bottom. The children's width, height and margins are kept, whatever
 * LayoutParams they were given (the screens give LinearLayout.LayoutParams).
 */
public class FlowLayout extends ViewGroup {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/** 同一行中元素的间距 */
	private int mElementSpacing = 0;
	/** 行间距 */
	private int mLineSpacing = 0;
	private int mFlowDirection = HORIZONTAL;
	private int mGravity = Gravity.LEFT | Gravity.TOP;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mGravity = a.getInt(R.styleable.FlowLayout_android_gravity, mGravity);
		mElementSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_elementSpacing, 0);
		mLineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
		mFlowDirection = a.getInt(R.styleable.FlowLayout_flowDirection, HORIZONTAL);
		a.recycle();
	}

	public void setmElementSpacing(int elementSpacing) {
		mElementSpacing = elementSpacing;
		requestLayout();
	}

	public void setmLineSpacing(int lineSpacing) {
		mLineSpacing = lineSpacing;
		requestLayout();
	}

	public void setmFlowDirection(int flowDirection) {
		mFlowDirection = flowDirection;
		requestLayout();
	}

	public void setmGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	/** 元素沿排列方向所占的长度(含外边距) */
	private int mainSize(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		return mFlowDirection == HORIZONTAL ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
				: child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
	}

	/** 元素在垂直于排列方向上所占的长度(含外边距) */
	private int crossSize(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		return mFlowDirection == HORIZONTAL ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
				: child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
	}

	/**
	 * Splits the visible children into lines no longer than maxMain (no limit when negative).
	 */
	private ArrayList<ArrayList<View>> splitLines(int maxMain) {
		ArrayList<ArrayList<View>> lines = new ArrayList<ArrayList<View>>();
		ArrayList<View> line = null;
		int lineMain = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int size = mainSize(child);
			if (line == null || (!line.isEmpty() && (((LayoutParams) child.getLayoutParams()).breakLine
					|| (maxMain >= 0 && lineMain + mElementSpacing + size > maxMain)))) {
				line = new ArrayList<View>();
				lines.add(line);
				lineMain = 0;
			} else if (!line.isEmpty()) {
				lineMain += mElementSpacing;
			}
			line.add(child);
			lineMain += size;
		}
		return lines;
	}

	private int lineMainSize(ArrayList<View> line) {
		int size = mElementSpacing * (line.size() - 1);
		for (View child : line) {
			size += mainSize(child);
		}
		return size;
	}

	private int lineCrossSize(ArrayList<View> line) {
		int size = 0;
		for (View child : line) {
			size = Math.max(size, crossSize(child));
		}
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		boolean horizontal = mFlowDirection == HORIZONTAL;
		int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		int padMain = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int padCross = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		int maxMain = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? -1
				: MeasureSpec.getSize(mainSpec) - padMain;

		ArrayList<ArrayList<View>> lines = splitLines(maxMain);
		int usedMain = 0;
		int usedCross = 0;
		for (int i = 0; i < lines.size(); i++) {
			usedMain = Math.max(usedMain, lineMainSize(lines.get(i)));
			usedCross += lineCrossSize(lines.get(i)) + (i > 0 ? mLineSpacing : 0);
		}
		int width = horizontal ? usedMain + padMain : usedCross + padCross;
		int height = horizontal ? usedCross + padCross : usedMain + padMain;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean horizontal = mFlowDirection == HORIZONTAL;
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int height = b - t - getPaddingTop() - getPaddingBottom();
		int maxMain = horizontal ? width : height;
		// 沿排列方向的对齐决定每行的起点，另一方向的对齐决定元素在行内的位置
		int mainGravity = horizontal ? mGravity & Gravity.HORIZONTAL_GRAVITY_MASK : mGravity & Gravity.VERTICAL_GRAVITY_MASK;
		int crossGravity = horizontal ? mGravity & Gravity.VERTICAL_GRAVITY_MASK : mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;

		int lineStart = horizontal ? getPaddingTop() : getPaddingLeft();
		for (ArrayList<View> line : splitLines(maxMain)) {
			int lineCross = lineCrossSize(line);
			int free = maxMain - lineMainSize(line);
			int pos = horizontal ? getPaddingLeft() : getPaddingTop();
			if (mainGravity == Gravity.CENTER_HORIZONTAL || mainGravity == Gravity.CENTER_VERTICAL) {
				pos += free / 2;
			} else if (mainGravity == Gravity.RIGHT || mainGravity == Gravity.BOTTOM) {
				pos += free;
			}
			for (View child : line) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int offset = 0;
				int room = lineCross - crossSize(child);
				if (crossGravity == Gravity.CENTER_VERTICAL || crossGravity == Gravity.CENTER_HORIZONTAL) {
					offset = room / 2;
				} else if (crossGravity == Gravity.BOTTOM || crossGravity == Gravity.RIGHT) {
					offset = room;
				}
				int left, top;
				if (horizontal) {
					left = pos + lp.leftMargin;
					top = lineStart + offset + lp.topMargin;
				} else {
					left = lineStart + offset + lp.leftMargin;
					top = pos + lp.topMargin;
				}
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				pos += mainSize(child) + mElementSpacing;
			}
			lineStart += lineCross + mLineSpacing;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/** 子元素给的宽高和外边距(如LinearLayout.LayoutParams)原样保留 */
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {
		/** 从这个元素起另起一行 */
		public boolean breakLine = false;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			breakLine = a.getBoolean(R.styleable.FlowLayout_Layout_layout_breakLine, false);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
