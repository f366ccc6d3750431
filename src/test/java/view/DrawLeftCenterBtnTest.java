/*
 * Checks that DrawLeftCenterBtn shifts its icon and its text to the middle of a 400-pixel button
 * as one block, by recording the first horizontal translate of the canvas in onDraw.
 */
package view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawLeftCenterBtnTest {

	@Test
	public void iconAndTextAreShiftedToTheMiddleTogether() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DrawLeftCenterBtn button = new DrawLeftCenterBtn(activity);
		button.setText("咨询");
		button.setPadding(10, 0, 10, 0);
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(30, 30);
		icon.setBounds(0, 0, 30, 30);
		button.setCompoundDrawables(icon, null, null, null);
		button.setCompoundDrawablePadding(6);
		button.layout(0, 0, 400, 60);

		// The first shift of the canvas is the button's own; TextView's drawing shifts it again.
		final float[] shift = { Float.NaN };
		// The Canvas subclass records no drawing; it keeps only the dx of the first translate
		// call.
		button.onDraw(new Canvas() {
			@Override
			public void translate(float dx, float dy) {
				if (Float.isNaN(shift[0])) {
					shift[0] = dx;
				}
			}
		});
		// Block width is the text plus the 30-pixel icon, the 6-pixel drawable padding and the
		// 10-pixel left and right padding; with the text measuring 28 it is 84, and the expected
		// shift is (400 - 84) / 2 = 158.
		float body = button.getPaint().measureText("咨询") + 30 + 6 + 10 + 10;
		assertEquals((400 - body) / 2, shift[0], 0.01f);
	}
}
