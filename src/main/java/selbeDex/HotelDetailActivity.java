/*
 * Shows a hotel detail screen with an image carousel. onCreate builds the views, starts a
 * background request for the details, then fills the pager and its dot indicator and schedules
 * automatic paging. The worker thread reports only the response type to mHandler, which runs on
 * the main thread and hides the progress indicator for every outcome; the same handler moves the
 * pager back and forth every MESSAGE_DELAY_MILLIS. initView must run before initDate, because
 * initDate adds dots to layoutIndicator and sets the adapter on vpHotelImges.
 */
package selbeDex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyLog;
import commons.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import view.CustomViewPager;

import xlk.marry.business.R;

public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = HotelDetailActivity.class.getSimpleName();

	/**
	 * Values used as Message.what for mHandler: the three GET_DATA codes come from the response
	 * type, and AUTO_CHANGE_PAGE drives the carousel.
	 */
	private final static int GET_DATA_SUCCESS = 200;
	private final static int GET_DATA_FAILED = 300;
	private final static int GET_DATA_ERROR = 400;
	private final static int AUTO_CHANGE_PAGE = 100;
	private final static int MESSAGE_DELAY_MILLIS = 3000;

	private CustomViewPager vpHotelImges;

	private LinearLayout layoutIndicator;

	private Gson mGson;
	private HttpWork mHttpWork;

	private ImageLoader mLoader;

	private ArrayList<View> mImageList = new ArrayList<>();
	private ArrayList<ImageView> mPointList = new ArrayList<>();

	/**
	 * Direction of the automatic paging; it flips at the first and last page, so the carousel
	 * bounces back and forth instead of wrapping around.
	 */
	private boolean mIncreasing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_hotel_detail);

		mHttpWork = HttpWork.getInstance(this);
		mLoader = ImageLoader.getInstance(this);
		mGson = new Gson();

		initView();
		getHotelDetail();
		initDate();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setTitle("北京万豪酒店");
		vpHotelImges = (CustomViewPager) findViewById(R.id.vp_hotel_images);
		layoutIndicator = (LinearLayout) findViewById(R.id.layout_points);

		layoutIndicator.removeAllViews();// 清除掉布局里面所有小圆点
		vpHotelImges.setOnClickCustomListener(new CustomViewPager.OnClickCustomListener() {
			
			@Override
			public void onClick() {
				Toast.makeText(HotelDetailActivity.this, "Click", Toast.LENGTH_LONG).show();				
			}
		});
	}

	/**
	 * 为vp填充数据
	 */
	private void initDate() {
		String[] _ImagesUrl = { "http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410818058324349-700.jpg",
				"http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410809401248432-350.jpg",
				"http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410809760745957-350.jpg",
				"http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410811774687932-350.jpg",
				"http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410814611524997-350.jpg",
				"http://photo1.media.example/upload/50/78/2731f9ca00ab2d161aefab463483/140410814611524997-700.jpg" };

		// Pages are capped at thirteen (indices 0 to 12) no matter how many URLs there are; with
		// the six URLs here, all six are used.
		for (int i = 0; i < _ImagesUrl.length && i <= 12; i++) {
			View _View = View.inflate(this, R.layout.viewpage_images_item, null);
			ImageView _ImageView = (ImageView) _View.findViewById(R.id.iv_pic);
			_ImageView.setTag(R.string.image_crop_inside, getString(R.string.image_crop_inside));
			mLoader.displayImage(_ImagesUrl[i], _ImageView, R.drawable.loading_img);
			mImageList.add(_View);

			ImageView _IVPoint = new ImageView(this);
			// Only the first dot starts pressed, which matches page 0, where the pager starts.
			if (i == 0) {
				_IVPoint.setImageResource(R.drawable.page_dot_press);
			} else {
				_IVPoint.setImageResource(R.drawable.page_dot_normal);
			}

			// 将小红点作为布局添加到小红点的容器中
			// 初始化布局的宽高, 父控件是谁，就是实例化谁的布局参数对象
			int _Width = (int) getResources().getDimension(R.dimen.view_page_space);
			LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(_Width, _Width);
			// 小红点的右边距和下边距
			_Params.setMargins(0, 0, 20, 20);
			layoutIndicator.addView(_IVPoint, _Params);
			mPointList.add(_IVPoint);
		}

		// The adapter and the page listener receive lists filled in the same loop, so page i
		// always pairs with dot i.
		vpHotelImges.setAdapter(new VPPagerAdapter(mImageList));
		vpHotelImges.setOnPageChangeListener(new VPPagerChangeListener(mPointList));
		vpHotelImges.setOnClickListener(this);
		// Posts the first automatic paging tick; every later tick is posted again by the handler
		// itself.
		mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_PAGE, MESSAGE_DELAY_MILLIS);
	}

	@Override
	public void onClick(View v) {
		// Any id other than R.id.textView is ignored.
		switch (v.getId()) {
		case R.id.textView:
			Toast.makeText(this, "Click_1", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 请求酒店详情
	 */
	private void getHotelDetail() {
		// The progress indicator shown here is removed by mHandler whichever of the three GET_DATA
		// messages the worker sends.
		showProgress();
		// The network call runs off the main thread and reports back only through messages to
		// mHandler.
		new Thread() {
			public void run() {
				HashMap<String, Object> _ReqMap = new HashMap<String, Object>();
				_ReqMap.put("uid", "");
				_ReqMap.put("sid", "1742237");
				String _ReqJson = mGson.toJson(_ReqMap);

				MyLog.i(TAG, "请求婚纱摄影详情JsonStr=" + _ReqJson);
				String _Result = mHttpWork.getHotelDetail(_ReqJson);
				MyLog.i(TAG, "婚纱摄影详情Result=" + _Result);

				// An empty result counts as an error, so the progress indicator is removed too.
				if (!TextUtils.isEmpty(_Result)) {
					// Type 2 maps to success and 1 to failure; 0 and any other value map to error.
					String _Type = SystemUtils.ParseJson(_Result, "type");

					if (_Type.equals("2")) {
						mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
					} else if (_Type.equals("1")) {
						mHandler.sendEmptyMessage(GET_DATA_FAILED);
					} else if (_Type.equals("0")) {
						mHandler.sendEmptyMessage(GET_DATA_ERROR);
					} else {
						mHandler.sendEmptyMessage(GET_DATA_ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(GET_DATA_ERROR);
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending paging tick, which breaks the self-reposting chain after the screen
		// is destroyed.
		mHandler.removeMessages(AUTO_CHANGE_PAGE);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AUTO_CHANGE_PAGE:
				// 获得当前界面位置
				int _Current = vpHotelImges.getCurrentItem();
				// 如果当前界面位置到了最后一个图片的位置
				if (_Current == mPointList.size() - 1) {
					mIncreasing = false;
				} else if (_Current == 0) {
					mIncreasing = true;
				}

				// With six pages, the index runs 0, 1, 2, 3, 4, 5, then 4, 3, 2, 1, 0 and back up
				// again.
				if (mIncreasing) {
					_Current++;
				} else {
					_Current--;
				}

				vpHotelImges.setCurrentItem(_Current);

				// Each page step posts the next one, so the rotation keeps running every
				// MESSAGE_DELAY_MILLIS once it has started, until the screen is destroyed.
				mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_PAGE, MESSAGE_DELAY_MILLIS);
				break;

			// All three outcomes only hide the progress indicator; the response body is not used.
			case GET_DATA_SUCCESS:
				removeProgress();
				break;

			case GET_DATA_FAILED:
				removeProgress();
				break;

			case GET_DATA_ERROR:
				removeProgress();
				break;
			}
		};
	};
}
