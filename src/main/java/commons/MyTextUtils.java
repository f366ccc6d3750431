/*
 * Colors and resizes chosen ranges of one string, then puts the result in a TextView. Each
 * TextSizeItem gives one range with its color resource and its pixel size.
 */
package commons;

import java.util.ArrayList;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class MyTextUtils {

	/**
	 * 一段文字的颜色和字号: colorRes 颜色资源, textSize 像素字号, [start, end) 字符范围.
	 */
	public static class TextSizeItem {
		public int colorRes;
		public int textSize;
		public int start;
		public int end;

		public TextSizeItem(int colorRes, int textSize, int start, int end) {
			this.colorRes = colorRes;
			this.textSize = textSize;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * 整段字符串中的部分字符改变颜色和字号.
	 */
	public static void setTextDifferentSize(Context context, TextView textView, String text,
			ArrayList<TextSizeItem> list) {
		SpannableString spannable = new SpannableString(text);
		for (TextSizeItem item : list) {
			// Both spans use the same [start, end) range. EXCLUSIVE_EXCLUSIVE keeps text inserted
			// at either edge outside the span. A range past the end of the text makes setSpan
			// throw.
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(item.colorRes)),
					item.start, item.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new AbsoluteSizeSpan(item.textSize), item.start, item.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}
