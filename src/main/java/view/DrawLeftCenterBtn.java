/*
 * A Button that centers its left compound drawable together with its text. onDraw adds the text
 * width, drawable width, drawable padding and both horizontal paddings. It then shifts the canvas
 * right by half of the width left over before the normal Button drawing. Without a left drawable
 * it draws like a plain Button.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 在按钮的左中位置显示图片，重新绘制按钮
 */
public class DrawLeftCenterBtn extends Button {

	public DrawLeftCenterBtn(Context context) {
		super(context);
	}

	public DrawLeftCenterBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawLeftCenterBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] _Drawables = getCompoundDrawables();
		if (_Drawables != null) {
			// Index 0 of the compound drawables is the left one, in left, top, right, bottom
			// order.
			Drawable _DrawableLeft = _Drawables[0];
			if (_DrawableLeft != null) {
				float _TextWidth = getPaint().measureText(getText()
						.toString());
				int _DrawablePadding = getCompoundDrawablePadding();
				int _LeftPadding = getPaddingLeft();
				int _RightPadding = getPaddingRight();
				int _DrawableWidth = _DrawableLeft.getIntrinsicWidth();
				float _BodyWidth = _TextWidth + _DrawableWidth
						+ _DrawablePadding+_LeftPadding+_RightPadding;
				// For example, width 300 with text 100, drawable 24, drawable padding 8 and
				// paddings 10 + 10 gives a body of 152 and a shift of 74 px. Translating before
				// super.onDraw moves the drawable and the text together.
				canvas.translate((getWidth() - _BodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
