/*
 * Shows the wedding home page: city picker, keyword search, category and discount shortcuts, a
 * phone-call button and the container that MainFragHelper fills with recommendation cards.
 * onCreate sets up the helper and, if the fragment was built without a flag, finishes MainActivity
 * and starts it again. initView reads the stored city choice into Value.SelectedCity, wires each
 * control to an activity start or to a tab of the activity's discount view, and puts a loading
 * view into the recommendation container. The refresh button only rebuilds the cards while
 * loadingView is null.
 */
package main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import bean.CityItem;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Tongji;
import commons.Value;

import control.LoadingView;

import java.util.HashMap;

import selbeDex.MallList;

import xlk.marry.business.R;

/**
 * 婚礼人_主页面
 */
public class MainFragment extends BaseFragment {
	
	/**
	 * Set in onCreate; every listener and the helper use this cast activity, so the fragment must
	 * belong to a MainActivity.
	 */
	private MainActivity mainActivity = null;
	
	/**
	 * Public so other code can drive the recommendation cards through the same helper.
	 */
	public MainFragHelper myHelper = null;
	
	private LinearLayout rec_linear = null;	// "推荐结婚信息"容器
	// loading界面
	public LoadingView loadingView = null;
	
	private Gson gson = new Gson();
	
	/**
	 * Only the String constructor sets this, so a null value means the no-argument constructor was
	 * used, which is also the one Android calls when it recreates a fragment.
	 */
	private String myFlag = null;	// 标识符，未通过带参构造创建时为空。
	
	private final int SELECT_CITY_REQUEST_CODE = 1;	// 选择城市请求代码。
	
	public MainFragment() {
		
	}
	
	public MainFragment(String flag) {
		this.myFlag = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		myHelper = new MainFragHelper(this);
		Tongji.zhy_17_2(mainActivity);
		// With no flag the fragment gives up: it ends the current activity and starts a new
		// MainActivity.
		if (myFlag == null) {
			// 未通过带参构造创建时，结束并重新启动MainActivity。
			mainActivity.finish();
			Intent intent = new Intent();
			intent.setClass(mainActivity, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment_layout, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化视图
	 * @param view
	 */
	private void initView(View view) {
		
		rec_linear = (LinearLayout) view.findViewById(R.id.rec_linear);
		final TextView select_city = (TextView) view.findViewById(R.id.select_city);
		TextView wed_ground = (TextView) view.findViewById(R.id.wed_ground);
		TextView wed_photo = (TextView) view.findViewById(R.id.wed_photo);
		TextView wed_service = (TextView) view.findViewById(R.id.wed_service);
		final EditText search = (EditText) view.findViewById(R.id.search);
		
		//	获取用户选择的城市信息
		String userSelectedInfo = BizData.getUserSelectedInfo(getActivity());
		// The stored selection is a JSON object whose "KEY_WED_CITY" value is itself a JSON
		// string, hence the second parse into a CityItem; the label then shows its city_name.
		HashMap<String, Object> userMap = gson.fromJson(userSelectedInfo, new TypeToken<HashMap<String, Object>>(){}.getType());
		Value.SelectedCity = gson.fromJson((String) userMap.get("KEY_WED_CITY"), new TypeToken<CityItem>(){}.getType());
		select_city.setText(Value.SelectedCity.city_name);
		select_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_02_1(mainActivity);
				Intent intent = new Intent(getActivity(), SelectCityActivity.class);
				// Hands over the current city; request code 1 marks the result as coming from the
				// city picker, and setSelectCity updates the label.
				intent.putExtra("KEY_LOCATION_CITY", Value.SelectedCity);
				startActivityForResult(intent, SELECT_CITY_REQUEST_CODE);
			}
		});
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every editor action, so the action is consumed even when it is
				// not a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Tongji.zhy_01_1(mainActivity);
					String text = search.getText().toString().trim();
					// Text that is empty after trimming only shows a toast; otherwise the mall
					// list opens with item_type 3 and the keyword, and the field is cleared.
					if (TextUtils.isEmpty(text)) {
						Toast.makeText(mainActivity, R.string.search_keyword, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), MallList.class);
						intent.putExtra("item_type", 3);
						intent.putExtra("keyword", text);
						startActivity(intent);
						search.setText("");
					}
				}
				return true;
			}
		});
		wed_ground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_03_1(mainActivity);
				Intent intent = new Intent(getActivity(), MallList.class);
				// The three category buttons open the same mall list with item_type 0, 1 and 2.
				intent.putExtra("item_type", 0);
				startActivity(intent);
			}
		});
		wed_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_04_1(mainActivity);
				Intent intent = new Intent(getActivity(), MallList.class);
				intent.putExtra("item_type", 1);
				startActivity(intent);
			}
		});
		wed_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_05_1(mainActivity);
				Intent intent = new Intent(getActivity(), MallList.class);
				intent.putExtra("item_type", 2);
				startActivity(intent);
			}
		});
		
		View brand_cheap = view.findViewById(R.id.brand_cheap);
		View business_cheap = view.findViewById(R.id.business_cheap);
		View new_cheap = view.findViewById(R.id.new_cheap);
		// The bottom bar belongs to the activity layout, not this fragment's view, so it is looked
		// up through mainActivity.
		View main_bottom_view = mainActivity.findViewById(R.id.main_bottom_view);
		final View tab_icon_3 = main_bottom_view.findViewById(R.id.tab_icon_3);
		brand_cheap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_10_1(mainActivity);
				// Switches to the bottom bar's fourth tab as a tap would, then asks the activity's
				// discount view to open the matching fragment.
				tab_icon_3.performClick();
				mainActivity.mainHelper.cheapView.openWhichFragment(CheapView.brandFrag);
			}
		});
		business_cheap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_11_1(mainActivity);
				tab_icon_3.performClick();
				mainActivity.mainHelper.cheapView.openWhichFragment(CheapView.bizFrag);
			}
		});
		new_cheap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_12_1(mainActivity);
				tab_icon_3.performClick();
				mainActivity.mainHelper.cheapView.openWhichFragment(CheapView.latestFrag);
			}
		});
		
		// 切换并刷新当前推荐
		TextView switch_rec = (TextView) view.findViewById(R.id.switch_rec);
		switch_rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadingView == null) {
					Tongji.zhy_06_1(mainActivity);
					// Clears the strip before the helper appends one fresh card per page.
					rec_linear.removeAllViews();
					myHelper.changeRecWeds(rec_linear);
				}
			}
		});
		
		// 预留电话
		TextView telephone = (TextView) view.findViewById(R.id.telephone);
		StringBuilder str_builder = new StringBuilder("4000000000");
		// The second insert index counts the first space: 10 digits become groups of 3, 3 and 4,
		// with no change to the number dialled below.
		str_builder.insert(3, " ").insert(7, " ");
		telephone.setText(str_builder);
		View call_phone = view.findViewById(R.id.call_phone);
		call_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.zhy_18_1(mainActivity);
				Uri numberUri = Uri.fromParts("tel", "4000000000", null);
                // ACTION_CALL places the call directly without showing the dialer, which Android
                // allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
                mainActivity.startActivity(intent);
			}
		});
		
		// loading界面
		loadingView = new LoadingView(mainActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The loading view becomes a child of the same container as the recommendation cards.
		rec_linear.addView(loadingView.getLoadingView(), params);
	}
	
	/**
	 * 设置选择城市。
	 * @param text
	 */
	public void setSelectCity(String text) {
		// getView() is only non-null between onCreateView and the view's destruction, so this must
		// be called while the view exists.
		TextView select_city = (TextView) getView().findViewById(R.id.select_city);
		select_city.setText(text);
	}

}
