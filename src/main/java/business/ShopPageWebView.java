/*
 * Shows a shop or goods page in a WebView, with a bottom bar for opening the shop, favouriting and
 * calling the merchant. The item usually arrives as JSON in the "HotelItem" extra. Without it,
 * getHotelItem fetches the item by the "sid" extra on a worker thread and posts GET_SHOP_ITEM to
 * mHandler, which then loads page_url on the main thread. A 30-second CountDownTimer shows an
 * empty view unless MyWebViewClient.onPageFinished cancels it first. changeFavoriteState reads
 * hotelItem and favoriteStr, so both must be set before it runs; finish hands isFavorite back to
 * the caller.
 */
package business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.HotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import other.FavoriteData;

import utils.FavoriteHelper;

import xlk.marry.business.R;

public class ShopPageWebView extends BaseActivity
{
	private WebView mWebView;
	private MyProgress myProgress;
	private CountDownTimer timer;
	private FavoriteHelper favoriteHelper;
	private String favoriteStr;
	private Gson gson = new Gson();
	/**
	 * Stays null until parsed from the intent or fetched by getHotelItem. The worker thread writes
	 * it, and the main thread reads it once GET_SHOP_ITEM arrives.
	 */
	private HotelItem hotelItem = null;
	/**
	 * Message code for a fetched item. handleMessage tests Value.SUCCESS and Value.FAIL before
	 * this, so a Value constant with the same number would be matched first.
	 */
	private final int GET_SHOP_ITEM = 10001;
	
	/**
	 * Stays -1 when the "currentPage" extra is absent. The Tongji branches only test 0, 1 and 2,
	 * so no statistics call fires then.
	 */
	private int mWhichType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myProgress = new MyProgress(this);
		// mHandler is passed in, and its Value.SUCCESS branch refreshes the favourite bar and
		// shows a toast.
		favoriteHelper = new FavoriteHelper(this, mHandler);
		String itemStr = getIntent().getStringExtra("HotelItem");
		/**从哪个页面过来的*/
		mWhichType = getIntent().getIntExtra("currentPage", -1);
		if (!TextUtils.isEmpty(itemStr))
		{
			hotelItem = gson.fromJson(itemStr, new TypeToken<HotelItem>()
			{
			}.getType());
			// The uid parsed from the JSON is replaced with the uid stored in preferences.
			hotelItem.uid = PreferencesData.getUid(this);
			
			
			
			if(hotelItem!=null && hotelItem.hotel_type==1){/**结婚啦*/
				if(mWhichType == 0){
					Tongji.shjhy_04_2(this);
				}else if(mWhichType == 1){
					Tongji.shjhsh_04_2(this);
				}else if(mWhichType == 2){
					Tongji.shjhq_04_2(this);
				}
			}else if(hotelItem!=null && hotelItem.hotel_type==3){/**婚品*/
				if(mWhichType == 1){
					Tongji.shphsh_05_2(this);
				}else if(mWhichType == 2){
					Tongji.shphq_05_2(this);
				}
			}
			
		}
		// Lasts 30 000 ms and ticks every 1000 ms, but only onFinish does anything. It starts
		// before initViews, so the timeout covers both layout and page load.
		timer = new CountDownTimer(1000 * 30, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				// Nulling the field makes onPageFinished skip removeProgress and onDestroy skip
				// cancel once the timeout has already shown the empty view.
				timer.cancel();
				timer = null;
				showEmptyView("联网超时，未获取到相关页面");
			}
		}.start();
		showProgress();
		initViews();
	}

	public void initViews()
	{
		setView(R.layout.store_page_web_layout);
		mWebView = (WebView) findViewById(R.id.webview_baihe);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		//设置密码自动填充
		webSettings.setSavePassword(true);
		
		
		/**查看商家*/
		View bottom_menu_0 = findViewById(R.id.bottom_menu_0);
		ImageView menu_icon = (ImageView)bottom_menu_0.findViewById(R.id.menu_icon);
		menu_icon.setImageResource(R.drawable.menu_icon_0_selector);
		TextView menu_text = (TextView)bottom_menu_0.findViewById(R.id.menu_text);
		menu_text.setText("查看商家");
		bottom_menu_0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(hotelItem!=null && hotelItem.hotel_type==3){/**婚品*/
					if(mWhichType == 1){
						Tongji.shphsh_01_1(ShopPageWebView.this);
					}else if(mWhichType == 2){
						Tongji.shphq_01_1(ShopPageWebView.this);
					}
				}
			
				// Starts another instance of this activity with only "sid", so that instance has
				// no hotelItem and takes the getHotelItem path.
				Intent intent = new Intent();
				intent.setClass(ShopPageWebView.this, ShopPageWebView.class);
				intent.putExtra("sid", hotelItem.sid);
				startActivity(intent);
			}
		});
		
		View bottom_menu_1 = findViewById(R.id.bottom_menu_1);
		bottom_menu_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing to favourite until the item has loaded.
				if (hotelItem == null)
				{
					return;
				}
				if(hotelItem!=null && hotelItem.hotel_type==1){/**结婚啦*/
					if(mWhichType == 0){
						Tongji.shjhy_01_1(ShopPageWebView.this);
					}else if(mWhichType == 1){
						Tongji.shjhsh_01_1(ShopPageWebView.this);
					}else if(mWhichType == 2){
						Tongji.shjhq_01_1(ShopPageWebView.this);
					}
				}else if(hotelItem!=null && hotelItem.hotel_type==3){/**婚品*/
					if(mWhichType == 1){
						Tongji.shphsh_02_1(ShopPageWebView.this);
					}else if(mWhichType == 2){
						Tongji.shphq_02_1(ShopPageWebView.this);
					}
				}
				
				
				// For registered users the change goes through favoriteHelper, and the bar is
				// refreshed when mHandler gets the result. Otherwise the item is stored locally, a
				// broadcast is sent and the bar updates at once.
				if (MainPageHelper.isRegister(ShopPageWebView.this))
				{
					favoriteHelper.favoriteShop(hotelItem);
				}else{
					FavoriteData.setFavoriteItem(ShopPageWebView.this, hotelItem);
					//发送收藏状态改变的广播
					favoriteHelper.sendFavoriteBroadcast(hotelItem);
					changeFavoriteState();
				}
			
				
			}
			
			
		});
		
		View bottom_menu_2 = findViewById(R.id.bottom_menu_2);
		menu_icon = (ImageView)bottom_menu_2.findViewById(R.id.menu_icon);
		menu_icon.setImageResource(R.drawable.menu_icon_3_selector);
		menu_text = (TextView)bottom_menu_2.findViewById(R.id.menu_text);
		menu_text.setText("咨询商家");
		bottom_menu_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any exception, including a null hotelItem, a bad number or a refused call
				// permission, ends in the short error toast.
				try {
					if(hotelItem!=null && hotelItem.hotel_type==1){/**结婚啦*/
						if(mWhichType == 0){
							Tongji.shjhy_02_1(ShopPageWebView.this);
						}else if(mWhichType == 1){
							Tongji.shjhsh_02_1(ShopPageWebView.this);
						}else if(mWhichType == 2){
							Tongji.shjhq_02_1(ShopPageWebView.this);
						}
					}else if(hotelItem!=null && hotelItem.hotel_type==3){/**婚品*/
						if(mWhichType == 1){
							Tongji.shphsh_03_1(ShopPageWebView.this);
						}else if(mWhichType == 2){
							Tongji.shphq_03_1(ShopPageWebView.this);
						}
					}
					
					
					MyLog.i("PhoneNum", "PhoneNum>>" + hotelItem.phoneNumber);
					//此种写法为直接拨打电话
					Uri numberUri = Uri.fromParts("tel", hotelItem.phoneNumber, null);
					Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(ShopPageWebView.this, "号码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (hotelItem != null)
		{
			// A non-empty gid marks a goods page. Without one this is already the shop page, so
			// the open-shop button is hidden.
			if (!TextUtils.isEmpty(hotelItem.gid))
			{
				setTitle(R.string.goods_detail);
				favoriteStr = getString(R.string.favorite_goods);
			}else{
				// 商家详情
				setTitle(R.string.shop_detail);
				favoriteStr = getString(R.string.favorite_shop);
				bottom_menu_0.setVisibility(View.GONE);
			}
			
			
			MyLog.v("tag_4", "商品地址："+hotelItem.page_url);
			mWebView.loadUrl(Uri.decode(hotelItem.page_url));
			changeFavoriteState();
		} else
		{
			setTitle(R.string.shop_detail);
			favoriteStr = getString(R.string.favorite_shop);
			bottom_menu_0.setVisibility(View.GONE);
			// 如果hotelItem为null，说明没通过推荐页传过来，
			// 可能是从搜索页面传过来的，那就用sid刷新一下
			getHotelItem();
		}
	}

	/**
	 * A result is set only when an item is known. position echoes the caller's "position" extra,
	 * or -1 if there was none.
	 */
	@Override
	public void finish()
	{
		if (hotelItem != null)
		{
			Intent intent = new Intent();
			intent.putExtra("isFavorite", hotelItem.isFavorite);
			intent.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void getHotelItem()
	{
		// Runs the network request off the main thread. Only the field write happens here; all
		// view work waits for the handler message.
		new Thread()
		{
			@Override
			public void run()
			{
				String uid = PreferencesData.getUid(ShopPageWebView.this);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("sid", getIntent().getStringExtra("sid"));
				String jsonStr = gson.toJson(map);
				String result = HttpWork.getInstance(ShopPageWebView.this).getRecommendItem(jsonStr);
				MyLog.d("tag_4", "新的item jsonStr = " + jsonStr);
				MyLog.d("tag_4", "新的item result = " + result);
				// A "type" of "2" counts as success, and only the first list entry is used, marked
				// with item_type 2.
				if (SystemUtils.ParseJson(result, "type").equals("2"))
				{
					String listStr = SystemUtils.ParseJson(result, "list");
					ArrayList<HotelItem> list = gson.fromJson(listStr, new TypeToken<ArrayList<HotelItem>>()
					{
					}.getType());
					// A null or empty list is reported as FAIL, the same as a non-"2" type.
					if (list == null || list.isEmpty())
					{
						mHandler.sendEmptyMessage(Value.FAIL);
						return;
					}
					hotelItem = list.get(0);
					hotelItem.uid = uid;
					hotelItem.item_type = 2;
					mHandler.sendEmptyMessage(GET_SHOP_ITEM);
				} else
				{
					mHandler.sendEmptyMessage(Value.FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Back first walks the WebView history. The activity closes only when there is no earlier
	 * page.
	 */
	@Override
	public void onBackPressed()
	{
		if (mWebView != null)
		{
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
			} else
			{
				super.onBackPressed();
			}
		} else
		{
			super.onBackPressed();
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message clears the progress dialog, including NO_NET and unmatched codes.
			myProgress.dismiss();
			if (msg.what == Value.SUCCESS)
			{
				changeFavoriteState();
				// Only isFavorite 0 and 1 produce a toast; any other value only refreshes the bar.
				if (hotelItem.isFavorite == 0)
				{
					Toast.makeText(ShopPageWebView.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				} else if (hotelItem.isFavorite == 1)
				{
					Toast.makeText(ShopPageWebView.this, "已收藏", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == Value.FAIL)
			{
				Toast.makeText(ShopPageWebView.this, "参数错误", Toast.LENGTH_SHORT).show();
			} else if (msg.what == GET_SHOP_ITEM)
			{
				MyLog.v("tag_4", "商铺地址：" + hotelItem.page_url);
				mWebView.loadUrl(Uri.decode(hotelItem.page_url));
				changeFavoriteState();
			} else if (msg.what == Value.NO_NET){
				Toast.makeText(ShopPageWebView.this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Each callback passes the Uri.decode'd URL on to the superclass.
	 */
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, Uri.decode(url), favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, Uri.decode(url));
			// The timer is null if the timeout already fired or an earlier page finished. So
			// removeProgress runs at most once, for the first page to finish in time.
			if (timer != null)
			{
				timer.cancel();
				timer = null;
				removeProgress();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, Uri.decode(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is loaded inside this WebView, and returning true tells the WebView the
			// app handled the navigation.
			mWebView.loadUrl(Uri.decode(url));
			return true;
		}
	}

	/**
	 * Needs a non-null hotelItem and favoriteStr already set by initViews. An isFavorite value
	 * other than 0 or 1 leaves the icon and text unchanged.
	 */
	private void changeFavoriteState()
	{
		View bottom_menu_1 = findViewById(R.id.bottom_menu_1);
		ImageView menu_icon = (ImageView)bottom_menu_1.findViewById(R.id.menu_icon);
		TextView menu_text = (TextView)bottom_menu_1.findViewById(R.id.menu_text);
		if (hotelItem.isFavorite == 0)
		{
			menu_icon.setImageResource(R.drawable.menu_icon_2_gray);
			menu_text.setText(favoriteStr);
		} else if (hotelItem.isFavorite == 1)
		{
			menu_icon.setImageResource(R.drawable.menu_icon_2);
			menu_text.setText("取消收藏");
		}
	}

	@Override
	protected void onDestroy()
	{
		
		// Statistics on leaving are chosen the same way as in onCreate, by hotel_type first and
		// then mWhichType.
		if(hotelItem!=null && hotelItem.hotel_type==1){/**结婚啦*/
			if(mWhichType == 0){
				Tongji.shjhy_03_1(this);
			}else if(mWhichType == 1){
				Tongji.shjhsh_03_1(this);
			}else if(mWhichType == 2){
				Tongji.shjhq_03_1(this);
			}
		}else if(hotelItem!=null && hotelItem.hotel_type==3){/**婚品*/
			if(mWhichType == 1){
				Tongji.shphsh_04_1(this);
			}else if(mWhichType == 2){
				Tongji.shphq_04_1(this);
			}
		}
		// Cancelling keeps onFinish from calling showEmptyView after the activity is gone.
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}
}
