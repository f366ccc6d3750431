/*
 * Shows the page named by the "show_url" extra in a WebView, behind a progress view with a 30
 * second timeout. The timer's onFinish replaces the progress with a timeout message.
 * onPageFinished cancels the timer and removes the progress. Setting timer to null marks that one
 * of these two has already happened. Links open inside the same WebView, and Back steps through
 * its history before leaving.
 */
package commons;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import xlk.marry.business.R;

public class WebViewActivity extends BaseActivity {
	private static final String TAG = WebViewActivity.class.getSimpleName();

	// 页面初始化生成的view
	private WebView mWebView;
	private CountDownTimer timer;
	private String mTitle;
	private String mUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("show_url");
		// With no URL, initViews never runs, so mWebView stays null, which onBackPressed checks
		// for.
		if (TextUtils.isEmpty(mUrl)) {
			showEmptyView("没有可显示的页面~~");
		} else {
			showProgress();
			initViews();
			// 30秒内页面未加载完成则显示超时
			timer = new CountDownTimer(30000l, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Clearing the field makes a later onPageFinished skip removeProgress, so the
					// timeout message stays on screen.
					timer.cancel();
					timer = null;
					showEmptyView("联网超时，未获取到相关页面");

				}
			}.start();
		}
	}

	public void initViews() {
		setView(R.layout.webview_layout);
		mTitle = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		} else {
			setTitleVisibility(View.GONE);
		}
		mWebView = ((WebView) findViewById(R.id.webview_xlk));
		mWebView.setWebViewClient(new MyWebViewClient());
		// webview设置的一些属性，包括js开关
		WebSettings webSettings = mWebView.getSettings();
		// File URLs may load, but on API 16 and up their scripts get no access to other file URLs
		// or any other origin.
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// The extra is percent-decoded before loading, so "a%20b" is loaded as "a b".
		mWebView.loadUrl(Uri.decode(mUrl));
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.i(TAG, "onPageStarted>>" + url);
			super.onPageStarted(view, Uri.decode(url), favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, Uri.decode(url));
			// Only the first page to finish before the timeout removes the progress; later
			// navigations find timer null and change nothing.
			if (timer != null) {
				timer.cancel();
				timer = null;
				removeProgress();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			MyLog.i(TAG, "onLoadResource>>" + url);
			super.onLoadResource(view, Uri.decode(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this WebView as it is, so no outside browser opens.
			mWebView.loadUrl(url);
			MyLog.i(TAG, "shouldOverrideUrlLoading>>" + url);
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown so that onFinish does not update the screen of a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
