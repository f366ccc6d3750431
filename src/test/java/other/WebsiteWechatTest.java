/*
 * Builds WebsiteActivity and WechatActivity with Robolectric and checks their titles, texts, click
 * targets and colored spans, all taken from the packaged resources. setUp starts the API stub
 * before any activity is built.
 */
package other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStub;

import xlk.marry.business.R;

/** The two "about us" screens of My page, through the base shell, the manifest and the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteWechatTest {

	@Before
	public void setUp() {
		// The app's start already reaches network.HttpWork (the push registration), so the stand-in
		// must be set first.
		ApiStub.start();
	}

	@Test
	public void websiteShowsBothSitesAndEachTapOpensTheBrowser() {
		WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
		assertEquals("喜缘网站", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals("www.wedding-site.example",
				((TextView) activity.findViewById(R.id.tv_pc_website_url)).getText().toString());
		assertEquals("m.wedding-site.example",
				((TextView) activity.findViewById(R.id.tv_mobile_website_url)).getText().toString());

		// The URL view and the tip view of each site open the same address, so view i pairs with
		// url i.
		int[] views = {R.id.tv_pc_website_url, R.id.tv_tips_pc_web_site, R.id.tv_mobile_website_url,
				R.id.tv_tips_mobile_web_site};
		String[] urls = {"http://www.wedding-site.example", "http://www.wedding-site.example",
				"http://m.wedding-site.example", "http://m.wedding-site.example"};
		// getNextStartedActivity removes each intent as it is read, so every click is checked
		// against its own intent.
		for (int i = 0; i < views.length; i++) {
			activity.findViewById(views[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(urls[i], started.getDataString());
		}

		// The title bar's return image closes the screen.
		((LinearLayout) activity.findViewById(R.id.back_linear)).getChildAt(0).performClick();
		// isFinishing becomes true once the activity has been asked to finish, which the return
		// image does.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wechatShowsBothAccountsWithTheirNamesInRed() {
		WechatActivity activity = Robolectric.buildActivity(WechatActivity.class).setup().get();
		assertEquals("喜缘公共服务号", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		// getColor resolves the color resource to an ARGB int, which is compared with each span's
		// color.
		int red = activity.getResources().getColor(R.color.text_red);
		assertRed((TextView) activity.findViewById(R.id.tv_wechat_dingyue), red, "喜缘婚博网", "sample_wechat_dy");
		assertRed((TextView) activity.findViewById(R.id.tv_wechat_fuwu), red, "喜缘", "sample_wechat_kf");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_wechat_dingyue).getVisibility());
		assertTrue(((ImageView) activity.findViewById(R.id.iv_wechat_fuwu)).getDrawable() != null);
		// Building this screen starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The text must carry exactly one foreground span per word, in order, each span covering that
	 * word and set to the red color.
	 */
	private static void assertRed(TextView view, int red, String... words) {
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// If the span count differs from the word count, the check fails before any word is
		// compared.
		assertEquals(words.length, spans.length);
		for (int i = 0; i < words.length; i++) {
			assertEquals(words[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
			assertEquals(red, spans[i].getForegroundColor());
		}
	}
}
