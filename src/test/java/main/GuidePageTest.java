/*
 * Checks the guide screen by itself: its pager has three pages, and the dot of the current page
 * uses the pressed drawable. The button on the last page stores the guide as seen, finishes, and
 * starts the main page. With no saved plan, the main page in turn starts the wizard.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import base.AppThreads;

import commons.PreferencesData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xlk.marry.business.R;

/** The guide: three pages with dots; the last page's button leaves it for good. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest {

	@After
	public void drain() throws Exception {
		// Flushes queued background work so it cannot run into another test.
		AppThreads.drain();
	}

	@Test
	public void theLastPageStoresTheGuideAsSeenAndTheMainPageOpensTheWizard() {
		Application app = RuntimeEnvironment.getApplication();
		GuidePage guide = Robolectric.buildActivity(GuidePage.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the third page, so dot_3 must use the pressed drawable while dot_1 uses the
		// normal one.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_dot_press,
				shadowOf(((ImageView) guide.findViewById(R.id.dot_3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_dot_normal,
				shadowOf(((ImageView) guide.findViewById(R.id.dot_1)).getDrawable()).getCreatedFromResId());

		// The loop keeps the button of whichever child shows bottom_view; if no child does, button
		// stays null and the click below fails.
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.bottom_view).getVisibility() == View.VISIBLE) {
				button = pager.getChildAt(i).findViewById(R.id.button_ok);
			}
		}
		button.performClick();

		// A true getShowGuide means the guide has been seen, the same flag MainScreenTest sets
		// before it launches.
		assertTrue(PreferencesData.getShowGuide(app));
		assertTrue(guide.isFinishing());
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// no plan is saved yet, so the main page hands on to the wizard's first step
		MainActivity mainPage = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(WedCareItemActivity.class.getName(),
				shadowOf(mainPage).getNextStartedActivity().getComponent().getClassName());
	}
}
