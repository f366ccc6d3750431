/*
 * Lays out five 100 × 40 children in a horizontal FlowLayout 340 pixels wide, with 10 pixels
 * between elements and 5 between lines, and checks its height and each child's place and size.
 */
package view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FlowLayout wraps the screens' option buttons into rows, keeping the sizes they were given. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void wrapsChildrenIntoRowsWithTheirLinearLayoutParams() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		flow.setmElementSpacing(10);
		flow.setmLineSpacing(5);
		flow.setmFlowDirection(FlowLayout.HORIZONTAL);
		for (int i = 0; i < 5; i++) {
			View child = new View(flow.getContext());
			// The children carry LinearLayout.LayoutParams, not params of FlowLayout's own, and
			// must keep their 100 × 40 size.
			child.setLayoutParams(new LinearLayout.LayoutParams(100, 40));
			flow.addView(child);
		}
		// With an UNSPECIFIED height, the measured height comes only from the rows.
		flow.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 340, flow.getMeasuredHeight());

		// three fit in 340 (100 + 10 + 100 + 10 + 100), the fourth starts the second row
		assertEquals(40 + 5 + 40, flow.getMeasuredHeight());
		// Left is column × (100 + 10) and top is row × (40 + 5), so the fourth child starts row 1
		// at (0, 45).
		int[][] expected = { { 0, 0 }, { 110, 0 }, { 220, 0 }, { 0, 45 }, { 110, 45 } };
		for (int i = 0; i < 5; i++) {
			View child = flow.getChildAt(i);
			assertEquals("left of " + i, expected[i][0], child.getLeft());
			assertEquals("top of " + i, expected[i][1], child.getTop());
			assertEquals(100, child.getWidth());
			assertEquals(40, child.getHeight());
		}
	}
}
