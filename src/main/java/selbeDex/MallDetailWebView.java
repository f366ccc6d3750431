/*
 * Shows a shop page from the "url" extra in a WebView, under the "title" extra, with a call bar
 * for the "phone_num" extra. onCreate starts a 30-second timer and a progress view before
 * initViews loads the page. Whichever happens first wins: the first onPageFinished cancels the
 * timer and removes the progress, or the timer fires and shows an empty view. Back steps through
 * web history before leaving the activity.
 */
package selbeDex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import base.BaseActivity;

import commons.Tongji;

import xlk.marry.business.R;

public class MallDetailWebView extends BaseActivity {

	private WebView mWebView;
	private String phone_num;

	private CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		phone_num = getIntent().getStringExtra("phone_num");
		if (TextUtils.isEmpty(phone_num)) {
			// Used when the extra is missing or empty, so phone_num is never null below.
			phone_num = "4000000000";
		}

		// One-shot 30-second timeout, with the one-second ticks ignored. Nulling timer in onFinish
		// makes a later onPageFinished skip its cleanup.
		timer = new CountDownTimer(30 * 1000, 1000) {

			@Override
			public void onFinish() {
				timer.cancel();
				timer = null;
				showEmptyView("联网超时，未获取到相关页面");
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}
		}.start();

		setTitle(getIntent().getStringExtra("title"));
		showProgress();
		initViews();
	}

	public void initViews() {
		setView(R.layout.mall_detail_layout);

		View call_phone = findViewById(R.id.call_phone);
		TextView textView = (TextView) call_phone.findViewById(R.id.text);

		int text_size = (int) getResources().getDimension(
				R.dimen.ur_text_size_7);
		SpannableString textSpan;
		String hot_line_notice;
		int start;
		int end;
		// A comma splits the number into two parts, which replace X and Y in hot_line_notice; any
		// further parts are ignored. The emphasis runs from after the first "线" to "转", and a
		// second pair of spans runs from after "转" to the end. If "线" is absent, indexOf gives -1,
		// so start becomes 0.
		if (phone_num.contains(",")) {
			String[] text_array = phone_num.split(",");
			hot_line_notice = getString(R.string.hot_line_notice);
			hot_line_notice = hot_line_notice.replace("X", text_array[0]);
			hot_line_notice = hot_line_notice.replace("Y", text_array[1]);
			textSpan = new SpannableString(hot_line_notice);
			start = hot_line_notice.indexOf("线") + 1;
			end = hot_line_notice.indexOf("转");
			textSpan.setSpan(new AbsoluteSizeSpan(text_size), end + 1,
					hot_line_notice.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSpan.setSpan(new StyleSpan(Typeface.BOLD), end + 1,
					hot_line_notice.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			hot_line_notice = getString(R.string.hot_line_notice_2);
			hot_line_notice = hot_line_notice.replace("X", phone_num);

			textSpan = new SpannableString(hot_line_notice);
			start = hot_line_notice.indexOf("线") + 1;
			end = hot_line_notice.length();
		}

		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);

		call_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.callPhone(MallDetailWebView.this);
				// ACTION_CALL dials at once without a confirmation screen, which Android allows
				// only with the CALL_PHONE permission.
				Uri numberUri = Uri.fromParts("tel", phone_num, null);
				Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
				startActivity(intent);
			}
		});

		mWebView = (WebView) findViewById(R.id.webview_baihe);
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);

		// With an empty URL nothing loads, so the empty view is shown instead.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else {
			showEmptyView("没有有效的页面地址！");
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, Uri.decode(url), favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, Uri.decode(url));
			// Only the first finished page cancels the timer and removes the progress, since timer
			// is null after that.
			if (timer != null) {
				timer.cancel();
				timer = null;
				removeProgress();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, Uri.decode(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this WebView, as it is, instead of going to an external
			// browser.
			mWebView.loadUrl(url);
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
		// Cancelling here stops onFinish from showing an empty view on an activity that is already
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// mWebView is assigned only in initViews. Until then, back falls through to the default
		// behaviour.
		if (mWebView != null) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}

}
