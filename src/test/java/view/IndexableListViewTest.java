/*
 * Checks IndexableListView's index bar on a 60-row list in three lettered sections: a touch near
 * the right edge, low enough to land on "C", scrolls to that section's first row, and a later
 * touch on the rows leaves the scroll where it was.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A touch on a letter of the index bar jumps the list to that letter's section. */
@RunWith(RobolectricTestRunner.class)
public class IndexableListViewTest {

	/**
	 * Row i is its letter plus i, and the letter is 'A' + i / 20: rows 0–19 are A, 20–39 B and
	 * 40–59 C. Section s starts at s × 20, and a position maps back by dividing by 20.
	 */
	static class Letters extends ArrayAdapter<String> implements SectionIndexer {
		Letters(Activity activity) {
			super(activity, android.R.layout.simple_list_item_1);
			for (int i = 0; i < 60; i++) {
				add(String.valueOf((char) ('A' + i / 20)) + i);
			}
		}

		@Override
		public Object[] getSections() {
			return new String[] { "A", "B", "C" };
		}

		@Override
		public int getPositionForSection(int section) {
			return section * 20;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position / 20;
		}
	}

	@Test
	public void touchOnALetterJumpsToItsSection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IndexableListView list = new IndexableListView(activity, null);
		list.setAdapter(new Letters(activity));
		list.setFastScrollEnabled(false);
		activity.setContentView(list);
		// Runs the posted layout so the list has a width and a height before the touch points are
		// taken from them.
		shadowOf(Looper.getMainLooper()).idle();
		// Five pixels inside the right edge, where the index bar is.
		int right = list.getWidth() - 5;
		// the bar is the right edge; "C" is the last third of its height
		float y = list.getHeight() * 5 / 6;

		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Section "C" (index 2) begins at 2 × 20 = 40.
		assertEquals(40, list.getFirstVisiblePosition());

		// a touch on the rows themselves does not jump
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 40: a touch at (100, 100) on the rows does not move the list.
		assertEquals(40, list.getFirstVisiblePosition());
	}
}
