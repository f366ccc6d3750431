/*
 * Opens a focusable PopupWindow just below an anchor view, aligned to its left edge, with a fixed
 * width from the caller. The height wraps its content unless the requested height would run past
 * the screen bottom, in which case it is capped.
 */
package control;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import commons.Constants;
import commons.SystemUtils;

import xlk.marry.business.R;

public class ShowPopList {

	public static PopupWindow show(Activity activity, View show_view, View popView, int popHeight, int popWidth) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int top = frame.top; 
		
		int[] location = new int[2];
		show_view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		
		int h = show_view.getHeight();
		
		int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		int screen_height = Constants.screenHeight;
		// Shrink the popup if it would extend past the bottom of the screen
		if (popHeight < 0) {
			popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (popHeight > Math.abs(screen_height - (h + y))) {
			popupHeight = Math.abs(screen_height - (h + y)) - (int) SystemUtils.dip2px(activity, 10);
		} else {
			popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		PopupWindow popupWindow = new PopupWindow(popView, popWidth, popupHeight, true);
		// A background drawable lets the focusable popup be dismissed by touching outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimationDown);
		
		
		popupWindow.showAtLocation(show_view, Gravity.NO_GRAVITY, x,  h + y);
		popupWindow.update();
		
		return popupWindow;
	}
}
