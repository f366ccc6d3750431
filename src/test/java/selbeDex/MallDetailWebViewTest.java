package selbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selbeDex.MallTestSupport.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xlk.marry.business.R;

/** The shop's page from its list row, with the hot-line bar that calls it. */
@RunWith(RobolectricTestRunner.class)
public class MallDetailWebViewTest {

	private static MallDetailWebView page(Intent intent) {
		return Robolectric.buildActivity(MallDetailWebView.class, intent).setup().get();
	}

	/** A hotel's row opens its page; the bar shows main line and extension and calls them. */
	@Test
	public void shopPageShowsTitleAndCallsHotLine() throws Exception {
		saveRecord("110000", null);
		MallList list = open(0, null);
		// The row is built straight from the adapter, the same way the list shows it.
		View row = adapter(list).getView(0, null, listView(list));
		assertEquals("京华大酒店", text(row, R.id.title));
		row.performClick();
		MallDetailWebView page = page(shadowOf(list).getNextStartedActivity());

		assertEquals("京华大酒店", text(page.getWindow().getDecorView(), R.id.title_text));
		WebView web = (WebView) page.findViewById(R.id.webview_baihe);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/shop/1001"));
		assertTrue(page.isShowing());
		// The page is never really loaded in the test, so onPageFinished is called by hand. It is
		// what closes the progress.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isShowing());
		assertFalse(web.getSettings().getSavePassword());
		// A link in the page loads once, as it is.
		String link = "http://127.0.0.1/page/shop/1001?q=a%26b";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		View bar = page.findViewById(R.id.call_phone);
		assertEquals("商家热线 4006001001 转 801", text(bar, R.id.text));

		bar.performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// The comma makes a dialer pause before sending the extension.
		assertEquals("4006001001,801", call.getData().getSchemeSpecificPart());
	}

	/** Without a number the bar calls the default hot line. */
	@Test
	public void noNumberCallsDefaultLine() {
		// No phone_num extra, so the default line is used.
		MallDetailWebView page = page(new Intent().putExtra("url", "http://127.0.0.1/page/shop/1").putExtra("title", "店"));
		View bar = page.findViewById(R.id.call_phone);
		assertEquals("商家热线 4000000000", text(bar, R.id.text));
		bar.performClick();
		assertEquals("4000000000", shadowOf(page).getNextStartedActivity().getData().getSchemeSpecificPart());
	}
}
