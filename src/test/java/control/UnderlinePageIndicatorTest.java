/*
 * Sets a listener of its own on a three-page ViewPager before handing the pager to
 * UnderlinePageIndicator, then adds a tab callback. Each page change must reach the pager's
 * listener first and the tab callback second.
 */
package control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import Interface.ViewPagerSelected;
import selbeDex.VPPagerAdapter;

/**
 * RecView and CheapView set the pager's own listener before setViewPager: it must still be called,
 * and the tab callback too.
 */
@RunWith(RobolectricTestRunner.class)
public class UnderlinePageIndicatorTest {

	@Test
	public void pagerListenerSetBeforeStillGetsItsCallsAndTabIsSelected() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			pages.add(new View(activity));
		}
		pager.setAdapter(new VPPagerAdapter(pages));
		final StringBuilder calls = new StringBuilder();
		// Registered before setViewPager, so the indicator must keep calling it instead of
		// replacing it.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				calls.append("pager:").append(position).append(' ');
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		UnderlinePageIndicator indicator = new UnderlinePageIndicator(activity, null);
		indicator.setViewPager(pager);
		indicator.setViewPagerSelected(new ViewPagerSelected() {
			@Override
			public void BeSelected(int position) {
				calls.append("tab:").append(position).append(' ');
			}
		});

		// The smooth and the instant page change must both give the same pair of calls, pager
		// first and then tab.
		pager.setCurrentItem(2);
		pager.setCurrentItem(1, false);
		assertEquals("pager:2 tab:2 pager:1 tab:1 ", calls.toString());
	}
}
