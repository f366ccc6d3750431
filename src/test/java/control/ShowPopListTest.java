/*
 * Shows a popup under a 200x40 anchor in a plain activity through ShowPopList.show. The returned
 * PopupWindow must be showing with the down animation, a width of 300 and wrap-content height, and
 * it is dismissed afterwards.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class ShowPopListTest {

	@Test
	public void showsThePopupUnderItsAnchorWithTheDownAnimation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		View anchor = new TextView(activity);
		root.addView(anchor, new LinearLayout.LayoutParams(200, 40));
		activity.setContentView(root);
		TextView popView = new TextView(activity);

		// The width comes from the last argument (300), and the height is expected to be
		// WRAP_CONTENT.
		PopupWindow popup = ShowPopList.show(activity, anchor, popView, -1, 300);
		assertTrue(popup.isShowing());
		assertEquals(R.style.PopupAnimationDown, popup.getAnimationStyle());
		assertEquals(300, popup.getWidth());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, popup.getHeight());
		popup.dismiss();
	}
}
