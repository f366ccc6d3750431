/*
 * Turns a search keyword into a results page and shows it in a WebView. onCreate starts a
 * 30-second timer and getShowUrl. getShowUrl sends city_code, city_abbr and keyword from the
 * launching intent as JSON on a background thread and reports through mHandler. On SUCCESS,
 * initViews loads the returned URL. If no page finishes in time, the timer shows an empty view;
 * onPageFinished cancels it, so whichever happens first wins.
 */
package business;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.Value;

import java.util.HashMap;

import network.HttpWork;

import xlk.marry.business.R;

public class SearchKeywordActivity extends BaseActivity {

	private String mUrl = "";
	private HttpWork mHttpWork;
	private Gson gson = new Gson();
	private WebView mWebView;
	private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mHttpWork = HttpWork.getInstance(this);
		setView(R.layout.webview_layout);
		// onFinish sets timer to null, which makes onPageFinished and onDestroy skip it
		// afterwards.
		timer = new CountDownTimer(30000L, 1000){  
			@Override 
			public void onTick(long millisUntilFinished){  
			}  
			@Override 
			public void onFinish(){ 
				timer.cancel();
				timer = null;
				showEmptyView("联网超时，未获取到相关页面");
			} 
		}.start();
        getShowUrl();
	}
	private void getShowUrl(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> map =new HashMap<String, String>();
				map.put("city_code",getIntent().getStringExtra("city_code"));
				map.put("city_abbr",getIntent().getStringExtra("city_abbr"));
				map.put("keyword",getIntent().getStringExtra("keyword"));
		        String jsonStr = gson.toJson(map);
		        String result = mHttpWork.getBizSearchResult(jsonStr);
		        // An empty reply is treated as no network; the handler then offers a refresh
		        // button that reruns getShowUrl.
		        if(TextUtils.isEmpty(result)){
		        	mHandler.sendEmptyMessage(Value.NO_NET);
		        }else{
		        	MyLog.i("tag_4","show_url jsonStr = " + jsonStr);
		        	MyLog.i("tag_4","show_url = " + result);
		    		map.clear();
		        	// The reply must be a JSON object with string values. Only type "2" is
		        	// accepted, and it supplies result_url; any other type reports FAIL.
		        	map = gson.fromJson(result, new TypeToken<HashMap<String, String>>() {}.getType());
					if(map.get("type").equals("2")){
						mUrl = map.get("result_url");
						mHandler.sendEmptyMessage(Value.SUCCESS);
					}else{
						mHandler.sendEmptyMessage(Value.FAIL);
					}
				}
			}
		}.start();
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == Value.NO_NET){
				showNoNetView(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getShowUrl();
					}
				}, getString(R.string.refresh));
			}else if(msg.what == Value.SUCCESS){
				initViews();
			}else if(msg.what == Value.FAIL){
				Toast.makeText(SearchKeywordActivity.this, R.string.arg_error, Toast.LENGTH_SHORT).show();
			}
		};
	};
	private void initViews(){
		setTitle(getIntent().getStringExtra("keyword"));
		mWebView = (WebView) findViewById(R.id.webview_xlk);
		mWebView.setWebViewClient(new MyWebViewClient());
	    WebSettings webSettings = mWebView.getSettings();
	    webSettings.setAllowFileAccess(true);
	    webSettings.setDefaultTextEncodingName("UTF-8");
	    webSettings.setAppCacheEnabled(true);
	    webSettings.setJavaScriptEnabled(true);
	    // The stored URL is decoded before loading, just as shouldOverrideUrlLoading decodes links
	    // followed later.
	    mWebView.loadUrl(Uri.decode(mUrl));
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
		if(timer != null){
			timer.cancel();
		}
	}
	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and leaves the activity only when there
		// is none.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
    		super.onBackPressed();
    	}
	}  
	
	class MyWebViewClient extends WebViewClient{
		 @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 MyLog.i("tag_4", "onPageStarted>>"+url);
			 super.onPageStarted(view, Uri.decode(url), favicon);
		 }
		 @Override
		public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, Uri.decode(url));
			 // The progress is removed only while the timer is still pending, that is, on the
			 // first page finish before the timeout; later page finishes skip this.
			 if(timer != null){
				 timer.cancel();
				 timer = null;
			     removeProgress();
			 }
		 }
		 @Override
		public void onLoadResource(WebView view, String url) {
			 MyLog.i("tag_4", "onLoadResource>>"+url);
			 super.onLoadResource(view, Uri.decode(url));
		 }
		 @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Every navigation is loaded in this WebView with its URL decoded, and only so.
             mWebView.loadUrl(Uri.decode(url));
             MyLog.i("tag_4", "shouldOverrideUrlLoading>>"+url);
	         return true;
		 }
	 }
}
