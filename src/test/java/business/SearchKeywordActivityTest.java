/*
 * Opens SearchKeywordActivity for a keyword in city 310000 against ApiStub. It checks that the
 * activity loads the result page the server names, or toasts the server's refusal. search() polls
 * up to 500 rounds, sleeping 10 ms and idling the main looper each round. It stops as soon as the
 * title is filled or a toast appears.
 */
package business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import apistub.ApiStub;

import base.AppThreads;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordActivityTest {

	@BeforeClass
	public static void server() {
		ApiStub.start();
	}

	private static SearchKeywordActivity search(String keyword) throws InterruptedException {
		SearchKeywordActivity page = Robolectric.buildActivity(SearchKeywordActivity.class, new Intent()
				.putExtra("city_code", "310000").putExtra("city_abbr", "sh").putExtra("keyword", keyword)).setup().get();
		// The loop ends on whichever comes first: a title, set on success, or a toast, shown on
		// refusal. The 500 rounds cap the wait at about five seconds.
		for (int i = 0; i < 500 && ((TextView) page.findViewById(R.id.title_text)).length() == 0
				&& ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return page;
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void keywordOpensTheResultPageTheServerNames() throws Exception {
		SearchKeywordActivity page = search("婚纱 摄影");
		assertEquals("婚纱 摄影", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview_xlk)).getLastLoadedUrl();
		// The URL must start with the base from the marry.api.url system property, followed by the
		// city code and the keyword parameter.
		assertTrue(loaded, loaded.startsWith(System.getProperty("marry.api.url") + "/page/search?city_code=310000&keyword="));

		// No page finished within 30 s: the timeout view replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("联网超时，未获取到相关页面", ((TextView) page.findViewById(R.id.empty_text)).getText().toString());
	}

	@Test
	public void aRefusedSearchTellsOfABadArgument() throws Exception {
		// A keyword of one space is refused by the server.
		search(" ");
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
	}
}
