/*
 * Shows the full detail of one discounted offer passed in as the "item" extra. onCreate reads that
 * CheapItem and finds the views, then getData fetches the detail on a background thread. The
 * result returns through mHandler, which removes the progress indicator and either fills the
 * screen via initViewData or shows a retry view whose button calls getData again. initViewData
 * also starts a one-second countdown on this screen's CheapItem, which onDestroy cancels. The
 * shown prices and discount come partly from the CheapItem and partly from the fetched
 * PromoBizDetail.
 */
package business;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.CheapItem;
import bean.PromoBizDetail;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageLoader;
import commons.MyLog;
import commons.MyTextUtils;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import xlk.marry.business.R;

/**
 * @ClassName: PromoLatestDetail
 * @Description: 最新折扣的详情页面
 */
public class PromoLatestDetail extends BaseActivity {

	private static final String TAG = PromoLatestDetail.class.getSimpleName();

	/**
	 * Message codes sent from the worker thread to mHandler; the two values only need to differ.
	 */
	private static final int LOAD_DATA_SUCCESS = 100;

	private static final int LOAD_DATA_FAILED = 200;

	/**
	 * Starts empty and is replaced on the worker thread before LOAD_DATA_SUCCESS is sent, so
	 * initViewData reads the fetched object.
	 */
	private PromoBizDetail mDetailBean = new PromoBizDetail();

	private CheapItem mCheapItem = new CheapItem();

	/**
	 * 商品具体信息
	 */
	private TextView tvProductName;

	private TextView tvProductTips;

	private TextView tvProductDes;

	private ImageView ivCoverPage;

	private TextView tvActPrice;

	private TextView tvDiscount;// 折扣

	private TextView tvMarketPrice;

	private Button btnCall;

	private LinearLayout layoutItem;

	private TextView tvCountDown;

	private WebView wvProductDes;

	private CountDownTimer timer;

	/**
	 * Created without a Looper argument on the thread that builds the activity, so handleMessage
	 * runs there and may change views; both outcomes remove the progress shown by getData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			removeProgress();
			switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					initViewData();
					break;
				case LOAD_DATA_FAILED:
					showNoNetView(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getData();
						}
					}, getResources().getString(R.string.refresh));
					break;
			}
		};
	};

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_promo_latest_detail);
		// Replaces the field's default CheapItem; its gid and sid are what getData sends, and its
		// prices feed the discount and countdown.
		mCheapItem = (CheapItem) getIntent().getSerializableExtra("item");
		initView();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 设置头部
		setTitle(getResources().getString(R.string.cheap_top_3_text));
		// 初始化内部控件
		tvProductName = (TextView) findViewById(R.id.tv_biz_product_name);
		tvProductTips = (TextView) findViewById(R.id.tv_biz_product_tips);
		ivCoverPage = (ImageView) findViewById(R.id.iv_cover_page);
		tvActPrice = (TextView) findViewById(R.id.tv_act_price);
		tvMarketPrice = (TextView) findViewById(R.id.tv_market_price);
		tvCountDown = (TextView) findViewById(R.id.tv_countdown);
		tvDiscount = (TextView) findViewById(R.id.tv_discount);
		tvProductDes = (TextView) findViewById(R.id.tv_biz_product_des);
		wvProductDes = (WebView) findViewById(R.id.wv_biz_product_des);
		layoutItem = (LinearLayout) findViewById(R.id.item_view);
		btnCall = (Button) findViewById(R.id.btn_next);
	}

	/**
	 * 初始化数据
	 */
	private void initViewData() {
		// 设置按钮的点击事件
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the CheapItem's number directly with ACTION_CALL; any exception while
				// building or starting the call, such as no matching app or a missing permission,
				// ends in a short toast instead of a crash.
				try {
					Tongji.zxth_01_1(PromoLatestDetail.this);

					MyLog.i(TAG, "PhoneNum>>" + mCheapItem.phoneNumber);
					Uri _NumberUri = Uri.fromParts("tel", mCheapItem.phoneNumber, null);
					Intent _Intent = new Intent(Intent.ACTION_CALL, _NumberUri);
					startActivity(_Intent);
				} catch (Exception e) {
					Toast.makeText(PromoLatestDetail.this, "号码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 设置商品名称
		tvProductName.setText("[ " + mDetailBean.sname + " ] " + mDetailBean.gname);
		// 设置商品提示
		tvProductTips.setText(mDetailBean.selling_point);
		// 设置透明价
		tvActPrice.setText("¥" + mCheapItem.act_price / 100);
		//设置门市价
		tvMarketPrice.setText("¥" + mDetailBean.market_price / 100);
		layoutItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.zxth_02_1(PromoLatestDetail.this);
				Intent _Intent = new Intent(PromoLatestDetail.this, PhotoListActivity.class);
				_Intent.putExtra("item", mCheapItem);
				startActivity(_Intent);
			}
		});
		// 加载图片
		ImageLoader _ImageLoader = ImageLoader.getInstance(this);
		ivCoverPage.setTag(R.string.image_crop_inside, getResources().getString(R.string.image_crop_inside));
		_ImageLoader.displayImage(mDetailBean.front_url, ivCoverPage, R.drawable.loading_img);
		// 需要判断是否,富文本描述内容内带有<image>标签
		int _ImgIndex = mDetailBean.description.indexOf("<img");
		if (_ImgIndex != -1) {
			String _Text = mDetailBean.description.substring(0, _ImgIndex);
			String _Image = mDetailBean.description.substring(_ImgIndex, mDetailBean.description.length());
			displayTextVeiwWithImg(tvProductDes, _Text);
			WebSettings setting = wvProductDes.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setBuiltInZoomControls(true);
			// Initial WebView scale follows screen width: 850 to 1599 gives 80, 480 to 849 gives
			// 50, below 480 gives 30, and 1600 or more keeps the default. A 720-wide screen uses
			// 50.
			if (Constants.screenWidth < 1600 && Constants.screenWidth >= 850) {
				wvProductDes.setInitialScale(80);
			} else if (Constants.screenWidth < 850 && Constants.screenWidth >= 480) {
				wvProductDes.setInitialScale(50);
			} else if (Constants.screenWidth < 480) {
				wvProductDes.setInitialScale(30);
			}
			wvProductDes.loadDataWithBaseURL(null, _Image, "text/html", "utf-8", null);
		} else {
			displayTextVeiwWithImg(tvProductDes, mDetailBean.description);
		}
		// 设置折扣样式
		setCheap(mCheapItem,tvDiscount);
		// 设置市场价，并添加删除线
		setStrikeThruLine(tvMarketPrice);
		// 初始化倒计时
		timer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Decrements this screen's own copy of end_time, down to no time left; the list's
				// items are unaffected.
				if (mCheapItem.end_time > mCheapItem.start_time) {
					mCheapItem.end_time = mCheapItem.end_time - 1;
				}
				setTextDifferentColor(tvCountDown, mCheapItem);
			}

			@Override
			public void onFinish() {

			}
		};
		timer.start();
		// 度折扣样式进行适配
		if(SystemUtils.isMiPad()){
			Drawable _Discount = getResources().getDrawable(R.drawable.img_discount_bg);
			RelativeLayout.LayoutParams _Params = (RelativeLayout.LayoutParams) tvDiscount.getLayoutParams();
			_Params.width = (int) (1.3*_Discount.getIntrinsicWidth());
			_Params.height = (int) (1.3*_Discount.getIntrinsicHeight());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 设置折扣
	 */
	private void setCheap(CheapItem item,TextView textView) {
		float market_price = item.market_price;
		float act_price = item.act_price;
		// Same rule as the list: offer price over market price times ten in float, e.g. 6800 and
		// 8500 give 8.0, passed with 1 to siSheWuRu and followed by 折.
		String discountText = SystemUtils.siSheWuRu((act_price / market_price * 10f) + "", 1) + "折";
		ArrayList<MyTextUtils.TextSizeItem> list = new ArrayList<MyTextUtils.TextSizeItem>();
		int _TextSize =(int) getResources().getDimension(R.dimen.ur_text_size_5_5);
		MyTextUtils.TextSizeItem textSizeItem = new MyTextUtils.TextSizeItem(R.color.text_color_white, _TextSize, 0, 1);
		list.add(textSizeItem);
		MyTextUtils.setTextDifferentSize(this, textView, discountText, list);
	}

	/**
	 * 整段字符串部分字符改变颜色
	 */
	private void setTextDifferentColor(TextView textView, CheapItem item) {
		String countDownStr = "剩余X天Y时Z分W秒";

		// Each placeholder letter is replaced by one number; digits never contain X, Y, Z or W, so
		// later replacements cannot hit earlier output.
		String[] span = getTimeSpan(item);

		countDownStr = countDownStr.replace("X", span[0]);
		countDownStr = countDownStr.replace("Y", span[1]);
		countDownStr = countDownStr.replace("Z", span[2]);
		countDownStr = countDownStr.replace("W", span[3]);
		Spannable textSpan = new SpannableString(countDownStr);
		int red_color = getResources().getColor(R.color.text_red);
		// Each search starts at the previous number's end, so repeated values such as four 1s are
		// coloured in order rather than the first one four times.
		int findStrartPos = 0;
		for (int i = 0; i < span.length; i++) {
			int start = countDownStr.indexOf(span[i], findStrartPos);
			int end = start + span[i].length();
			findStrartPos = end;
			textSpan.setSpan(new ForegroundColorSpan(red_color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		textView.setText(textSpan);
	}

	private String[] getTimeSpan(CheapItem item) {
		// Seconds left split into days, hours, minutes and seconds, e.g. 3725 gives 0, 1, 2, 5
		// (3600 + 120 + 5).
		long span_time = item.end_time - item.start_time;
		String span[] = { (int) (span_time / (24 * 60 * 60)) + "", (int) (span_time % (24 * 60 * 60)) / (60 * 60) + "", (int) (span_time % (24 * 60 * 60) % (60 * 60)) / 60 + "", (int) (span_time % (24 * 60 * 60) % (60 * 60) % 60) + "" };
		return span;
	}

	/**
	 * TextView加入删除线
	 */
	private void setStrikeThruLine(TextView textView) {
		// setFlags replaces all paint flags with strike-through, clearing anti-aliasing, so the
		// next line turns it back on.
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		textView.getPaint().setAntiAlias(true);// 去锯齿
	}

	/**
	 * 从服务器端获取数据
	 */
	private void getData() {
		// Progress appears on the calling thread; the request then runs on a new thread and
		// reports back only through mHandler messages.
		showProgress();
		new Thread() {
			public void run() {
				HttpWork _Work = new HttpWork(PromoLatestDetail.this);
				Gson _Gson = new Gson();
				// 拼装请求参数
				HashMap<String, Object> _RequsetMap = new HashMap<String, Object>();
				_RequsetMap.put("gid", mCheapItem.gid);
				_RequsetMap.put("sid", mCheapItem.sid);
				String _ReqJson = _Gson.toJson(_RequsetMap);
				MyLog.i(TAG, "ReqJson>>" + _ReqJson);
				String _Res = _Work.getLatestPromoDetails(_ReqJson);
				MyLog.i(TAG, "ResJson>>" + _Res);
				// Success needs a non-empty reply whose type field is the string 2 and which Gson
				// can map to PromoBizDetail; every other case, including a parse exception, sends
				// LOAD_DATA_FAILED so the retry view appears.
				if (!TextUtils.isEmpty(_Res)) {
					String _Type = SystemUtils.ParseJson(_Res, "type");
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						try {
							mDetailBean = _Gson.fromJson(_Res, PromoBizDetail.class);
							mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
				}
			};
		}.start();
	}

	/**
	 * Text containing <img is parsed on a new thread with MyImgGetter as the Html image getter,
	 * and the result is set through runOnUiThread because views may only be changed on the UI
	 * thread; text without the tag is parsed and set immediately.
	 */
	private void displayTextVeiwWithImg(final TextView pTextView, final String pHtmlStr) {
		if (pHtmlStr.contains("<img")) {
			new Thread() {
				public void run() {
					final CharSequence _CharSequence = Html.fromHtml(pHtmlStr, new MyImgGetter(), null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pTextView.setText(_CharSequence);
						}
					});
				};
			}.start();
		} else {
			pTextView.setText(Html.fromHtml(pHtmlStr, new MyImgGetter(), null));
		}
	}

}
