/*
 * Shows the brand promotion list under a header with a banner, select-all and get-vouchers buttons
 * and a kind picker, and keeps a count of the selected rows. Rows come first from the
 * BRAND_PROMO_JSON_STR argument, and later from getData when the ACTION_SYNC_COOKIES_FAVORITE
 * broadcast arrives. Both paths parse service and dress arrays, join them into mList and give the
 * adapter a copy, then send Value.SUCCESS or Value.NO_NET to mHandler, which shows the list, an
 * empty view or a retry button. The adapter listener, the select-all button and the picker each
 * update mTotalSelect and then call dealSelectChange to redraw the buttons. The get-vouchers
 * button opens a web page for the selected store ids.
 */
package business;

import Interface.IDialogListSelected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import base.BaseFragment;

import bean.PromoBrand;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;
import commons.WebViewActivity;

import control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import view.RichStyleEditText;

import xlk.marry.business.R;

/**
 * 品牌商家优惠列表
 *
 */
public class PromoBrandFrag extends BaseFragment {

	private static final String TAG = PromoBrandFrag.class.getSimpleName();
	private Gson mGson;
	private String mCityCode ;
	private Button mOnekeySelect;
	private Button mGetVouchers;
	private RichStyleEditText xlkPromoKinds;
	private PromoBrandAdapter mAdapter;
	private ListView mListView;
	private MyDialog mDialog;
	private HttpWork mHttpWork;
	/**
	 * Number of selected rows, kept by the adapter listener, the select-all button and the kind
	 * picker; dealSelectChange draws both buttons from it.
	 */
	private int mTotalSelect = 0;
	/**
	 * Index of the kind chosen in the picker, passed back to the dialog as its current choice.
	 */
	private int mSelectetType = 0;
	/**
	 * In the picker's callback, index 0 shows mList, 1 shows mListDress and 2 shows mListService.
	 */
	private String[] mPromoTypeArrs = {"全部分类","婚纱摄影","婚庆服务"};

	private ArrayList<PromoBrand> mListService = new ArrayList<PromoBrand>();
	private ArrayList<PromoBrand> mListDress = new ArrayList<PromoBrand>();
	/**
	 * mList holds the service rows followed by the dress rows. The adapter always receives clones
	 * of these lists, because setList empties whatever it is given.
	 */
	private ArrayList<PromoBrand> mList = new ArrayList<PromoBrand>();

	/**
	 * Handles the results sent by dealStaticData and by the loader thread. Messages that arrive
	 * after the activity is gone or finishing are dropped.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (PromoBrandFrag.this.getActivity()==null||PromoBrandFrag.this.getActivity().isFinishing()){
				return;
			}
			if (msg.what == Value.SUCCESS) {
				// When there are rows, the adapter is attached only the first time, after the
				// header was added; later results just redraw. When there are none, the empty view
				// is shown instead.
				if( mAdapter.getCount() > 0) {
					removeProgress();
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					showEmptyView(getResources().getString(R.string.have_no_promo));
				}

			}else if (msg.what == Value.NO_NET) {
				// Every failure path ends here, with a retry button that runs getData again.
				showBtnWithTipsView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
					}
				}, getString(R.string.refresh), getResources().getString(R.string.have_no_promo));
			}

			// The kind picker is shown only when the city code equals this one value, and hidden
			// for any other code or a null one.
			if (mCityCode!=null&&mCityCode.equals("110000")){
				if (xlkPromoKinds!=null)xlkPromoKinds.setVisibility(View.VISIBLE);
			}else {
				if (xlkPromoKinds!=null)xlkPromoKinds.setVisibility(View.GONE);
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the activity here and unregistered in onDestroy, so
		// getActivity must be non-null at both points.
		registerBoradcastReceiver();
		mHttpWork = HttpWork.getInstance(getActivity());
		mGson = new Gson();
		// The city code comes from the stored user info JSON; if the city_code key is missing,
		// toString throws on the null value.
		String _UserInfo = BizData.getUserSelectedInfo(getActivity());
		HashMap<String, Object> _UserInfoMap = mGson.fromJson(_UserInfo, new TypeToken<HashMap<String, Object>>(){}.getType());
		mCityCode = _UserInfoMap.get("city_code").toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.promotion_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Progress stays until a handler message arrives. mAdapter and mListView must exist before
		// initTopView, which wires both, and the header goes in before the handler first sets the
		// adapter.
		showProgress();
		mAdapter = new PromoBrandAdapter(getActivity());
		mListView = (ListView) view.findViewById(R.id.lv_promotion);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		initTopView();

		// The first list comes from the fragment arguments with no network call; later reloads
		// come from getData.
		dealStaticData(getArguments().getString("BRAND_PROMO_JSON_STR"));
	}

	private void initTopView() {
		View _TopView = getActivity().getLayoutInflater().inflate(R.layout.promotion_brand_item_top, null);

		// The banner keeps its drawable's aspect ratio at full screen width: a 750 by 300 drawable
		// on a 1080-wide screen gives scale 0.4 and height 432.
		Drawable _TopDrawable = getResources().getDrawable(R.drawable.banner);
		double _Width = _TopDrawable.getIntrinsicWidth();
		double _Heigh = _TopDrawable.getIntrinsicHeight();
		double _Scale = _Heigh / _Width;

		ImageView _View = (ImageView) _TopView.findViewById(R.id.iv_promo_banner);
		LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams) _View.getLayoutParams();
		_Params.width = Constants.screenWidth;
		_Params.height = (int) (_Params.width * _Scale);

		mOnekeySelect = (Button) _TopView.findViewById(R.id.btn_select_all);
		mOnekeySelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					// The direction is chosen by comparing the button's current label with the two
					// string resources. dealSelectChange sets that label, so the label and these
					// checks must stay in step.
					if (mOnekeySelect.getText().toString().equals(getActivity().getResources().getString(R.string.select_all))) {
						for (PromoBrand pPromo : mAdapter.getList()) {
							pPromo.is_selected = true;
						}
						// The adapter listener is not called for bulk changes, so the count is set
						// here directly: the row count when all are selected, zero when all are
						// cleared.
						mTotalSelect = mAdapter.getCount();
					}else if (mOnekeySelect.getText().toString().equals(getActivity().getResources().getString(R.string.unselect_all))) {
						for (PromoBrand pPromo : mAdapter.getList()) {
							pPromo.is_selected = false;
						}
						mTotalSelect = 0;
					}
					dealSelectChange();
					mAdapter.notifyDataSetChanged();
					Tongji.th_pptm_01_1(getActivity());
				}
			}
		});
		mGetVouchers = (Button) _TopView.findViewById(R.id.btn_get_vouchers);
		mGetVouchers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo3GPage();
				Tongji.th_pptm_02_1(getActivity());
			}
		});

		xlkPromoKinds = (RichStyleEditText) _TopView.findViewById(R.id.xlkedt_promo_kinds);
		xlkPromoKinds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPromoTypeDialog();
			}
		});
		
		xlkPromoKinds.setOnEdtClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPromoTypeDialog();				
			}
		});
		
		// Row taps in the adapter keep mTotalSelect in step, one up or down per tap.
		mAdapter.setSelectChangeListener(new PromoBrandAdapter.SelectChangeListener() {
			@Override
			public void subOne() {
				mTotalSelect--;
				dealSelectChange();
			}

			@Override
			public void addOne() {
				mTotalSelect ++;
				dealSelectChange();
			}
		});
		// The banner, buttons and picker scroll with the list as its header.
		mListView.addHeaderView(_TopView);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// This action triggers a full reload from the network.
			if (intent.getAction().equals("ACTION_SYNC_COOKIES_FAVORITE")) {
				getData();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver!=null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void dealStaticData(String pListStr){
		// The argument holds a JSON object with service and dress arrays; an empty or null string
		// is reported as Value.NO_NET.
		if(!TextUtils.isEmpty(pListStr)){
			mListService = mGson.fromJson(SystemUtils.ParseJson(pListStr, "service"),new TypeToken<ArrayList<PromoBrand>>() {
			}.getType());
			mListDress = mGson.fromJson(SystemUtils.ParseJson(pListStr, "dress"),new TypeToken<ArrayList<PromoBrand>>() {
			}.getType());
			mList.clear();
			mList.addAll(mListService);
			mList.addAll(mListDress);
			// A shallow clone, because setList empties its argument; the PromoBrand objects stay
			// shared between mList and the adapter's rows.
			mAdapter.setList((ArrayList<PromoBrand>) mList.clone());
			mHandler.sendEmptyMessage(Value.SUCCESS);
		}else {
			mHandler.sendEmptyMessage(Value.NO_NET);
		}
	}

	private void getData() {
		showProgress();
		new Thread(){
			public void run() {
				// Runs off the main thread. The city code is read again so the request uses the
				// current choice, and it is sent as a JSON object whose single key is city_code.
				String _UserInfo = BizData.getUserSelectedInfo(getActivity());
				HashMap<String, Object> _UserInfoMap = mGson.fromJson(_UserInfo, new TypeToken<HashMap<String, Object>>(){}.getType());
				mCityCode = _UserInfoMap.get("city_code").toString();

				HashMap<String, Object> _JsonMap = new HashMap<String, Object>();
				_JsonMap.put("city_code", mCityCode);

				String _JsonStr = mGson.toJson(_JsonMap);
				MyLog.i(TAG, "品牌优惠JsonStr = " + _JsonStr);

				String _Result = mHttpWork.getBrandPromotion(_JsonStr);
				MyLog.i(TAG, "品牌优惠Result = " + _Result);
				if(!TextUtils.isEmpty(_Result)){
					// Only a type of "2" with a non-empty store_list counts as success; any other
					// reply is shown the same way as no network.
					String _Type = SystemUtils.ParseJson(_Result, "type");
					if(!TextUtils.isEmpty(_Type) && _Type.equals("2")){
						String _ListStr = SystemUtils.ParseJson(_Result, "store_list");
						if(!TextUtils.isEmpty(_ListStr)){
							mListService = mGson.fromJson(SystemUtils.ParseJson(_ListStr, "service"),new TypeToken<ArrayList<PromoBrand>>() {
							}.getType());
							mListDress = mGson.fromJson(SystemUtils.ParseJson(_ListStr, "dress"),new TypeToken<ArrayList<PromoBrand>>() {
							}.getType());

							// The lists that the shown rows read change on the main thread only. The
							// reloaded rows are all unselected and the whole list is shown, so the
							// count, the buttons and the kind picker start again from none and all kinds.
							mHandler.post(new Runnable() {
								public void run() {
									mList.clear();
									mList.addAll(mListService);
									mList.addAll(mListDress);
									mAdapter.setList((ArrayList<PromoBrand>) mList.clone());
									mTotalSelect = 0;
									mSelectetType = 0;
									xlkPromoKinds.getEditText().setText(mPromoTypeArrs[0]);
									dealSelectChange();
								}
							});
							// This message is queued behind the posted Runnable on the same
							// handler, so the list swap is done before the handler checks the row
							// count.
							mHandler.sendEmptyMessage(Value.SUCCESS);
						}else {
							mHandler.sendEmptyMessage(Value.NO_NET);
						}
					}else {
						mHandler.sendEmptyMessage(Value.NO_NET);
					}
				}else {
					mHandler.sendEmptyMessage(Value.NO_NET);
				}
			};
		}.start();
	}

	private void goTo3GPage() {
		// Builds a comma list of the selected store ids and cuts the trailing comma: ids 12 and 34
		// build "12,34," and the page gets "12,34".
		StringBuffer _Sids = new StringBuffer();
		for(PromoBrand pPromoBean : mAdapter.getList()){
			if (pPromoBean.is_selected) {
				_Sids.append(pPromoBean.store_id + ",");
			}
		}
		// With nothing selected, only a toast is shown and no page opens.
		if(_Sids.length() > 0){
			Intent _Intent = new Intent(getActivity(), WebViewActivity.class);
			MyLog.i(TAG, "URL>>"+"http://m.promo-site.example/event/zhijian/post?appurl=yes&sid=" + _Sids.substring(0, _Sids.length() - 1));
			_Intent.putExtra("show_url", "http://m.promo-site.example/event/zhijian/post?appurl=yes&sid=" + _Sids.substring(0, _Sids.length() - 1));
			_Intent.putExtra("title", getResources().getString(R.string.promotion_string));
			getActivity().startActivity(_Intent);
		}else {
			Toast.makeText(getActivity(), "请选择要领取的现金券", Toast.LENGTH_LONG).show();
		}
	}

	private void dealSelectChange() {
		// A positive count shows it on the button, for example 立即领取(3), and makes the button
		// clickable and pink. Zero restores the plain label, turns clicks off and greys the
		// button.
		if (mTotalSelect > 0) {
			mGetVouchers.setText("立即领取" + "(" + mTotalSelect + ")");
			mGetVouchers.setClickable(true);
			mGetVouchers.setBackgroundColor(getActivity().getResources().getColor(R.color.pink_color));
		}else {
			mGetVouchers.setText("立即领取");
			mGetVouchers.setClickable(false);
			mGetVouchers.setBackgroundColor(getActivity().getResources().getColor(R.color.text_gray_1));
		}

		// The select-all button offers unselect_all once the count equals the row count. An empty
		// list with a zero count also matches, so it then shows unselect_all.
		if (mTotalSelect == mAdapter.getCount()) {
			mOnekeySelect.setText(getActivity().getResources().getString(R.string.unselect_all));
		}else {
			mOnekeySelect.setText(getActivity().getResources().getString(R.string.select_all));
		}

	}

	private void showPromoTypeDialog(){
		// No dialog is built once the activity is gone or finishing.
		if (getActivity()==null||getActivity().isFinishing()){
			return;
		}
		mDialog = new MyDialog(getActivity());
		mDialog.setTitle("商家类型");
		mDialog.setTitleAlignLeft();
		// The current mSelectetType is passed as the preselected entry.
		mDialog.setListSelected(mSelectetType, 10, mPromoTypeArrs, new IDialogListSelected() {
			@Override
			public void BeSelected(int ID, String itemDesc) {
				xlkPromoKinds.getEditText().setText(itemDesc);
				mSelectetType = ID;
				// Ids 1 and 2 follow the order in mPromoTypeArrs; any other id keeps the current
				// rows but still clears the selection.
				switch (mSelectetType) {
				case 0:
					mAdapter.setList((ArrayList<PromoBrand>) mList.clone());
					break;
				case 1:
					mAdapter.setList((ArrayList<PromoBrand>) mListDress.clone());
					break;
				case 2:
					mAdapter.setList((ArrayList<PromoBrand>) mListService.clone());
					break;

				default:
					break;
				}
				// Changing kind starts the selection over: the flags of the shown rows are cleared
				// on the shared objects and the count goes back to zero.
				for (PromoBrand pPromo : mAdapter.getList()) {
					pPromo.is_selected = false;
				}
				mTotalSelect = 0;
				dealSelectChange();
				mAdapter.notifyDataSetChanged();
			}
		});
		mDialog.show();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_SYNC_COOKIES_FAVORITE");
		//注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
