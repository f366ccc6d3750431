/*
 * Runs one level of a nested filter picker, as a top-level list of filter categories or as a list
 * of options for one category, chosen by the "item_type" extra (below 100 means top level). Each
 * deeper level is a new instance of this activity, started for a result by FilterAdapter's row
 * clicks. Choices are gathered in the shared static maps Value.MallJsonMap (query parameters) and
 * Value.MallTextMap (row text by slot). Option screens return SELECT_FILTER_ITEM up the chain, and
 * the top-level screen writes the chosen text into its row or, on OK, returns FILTER_FINISH to its
 * caller.
 */
package selbeDex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import bean.CityItem;

import commons.Constants;
import commons.MyLog;
import commons.Tongji;
import commons.Value;

import main.SelectCityActivity;

import xlk.marry.business.R;

public class FilterActivity extends BaseActivity {
	private FilterHelper filterHelper;
	private ListView mListView;
	public FilterAdapter filterAdapter;
	/**
	 * Request code for the city picker; onActivityResult branches on the result code instead, so
	 * this value is not checked there.
	 */
	private final int SELECT_CITY_REQUEST_CODE = 1;
	private TextView select_city;
	
	/**
	 * Stays -1 when the extra is absent; -1 is below 100, so such a screen takes the top-level
	 * path, and initMainPageList then matches no category and leaves the list empty.
	 */
	private int item_type = -1;
	
	/**
	 * Set by Cancel only when query parameters existed before clearing, and sent back by OK so the
	 * caller knows the filters were reset; nothing here sets it back to false.
	 */
	private boolean reset_data = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.filter_layout);
		setTitleVisibility(View.GONE);
		filterHelper = new FilterHelper(this);
		item_type = getIntent().getIntExtra("item_type", -1);
		MyLog.v("tag_5", "item_type = " + item_type);
		
		select_city = (TextView)findViewById(R.id.select_city);
		// The label starts from the current city item and is replaced after the city picker
		// returns.
		CityItem cityItem = FilterUtils.getCurrentCityItem(this);
		select_city.setText(cityItem.city_name);
		select_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.zhy_02_1(FilterActivity.this);
				
				Intent intent = new Intent(FilterActivity.this,
						SelectCityActivity.class);
				// Hands the shared selected city to the picker as the current location city.
				intent.putExtra("KEY_LOCATION_CITY", Value.SelectedCity);
				startActivityForResult(intent, SELECT_CITY_REQUEST_CODE);
			
			}
		});
		View left_view = findViewById(R.id.left_view);
		left_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView)findViewById(R.id.list_view);
		filterAdapter = new FilterAdapter(this);
		initView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by result code: the city picker answers SELECT_CITY_RESULT_OK and
		// a nested filter screen answers SELECT_FILTER_ITEM; both branches read from data, so a
		// result with no intent would fail here.
		if(resultCode == Constants.SELECT_CITY_RESULT_OK) {
			Value.SelectedCity = (CityItem)data.getSerializableExtra("KEY_SELECTED_CITY");
			select_city.setText(Value.SelectedCity.city_name);
			// Storing city_code in the shared query map makes the new city part of later filtered
			// queries.
			Value.MallJsonMap.put("city_code", Value.SelectedCity.city_code);
		}
		else if(resultCode == Constants.SELECT_FILTER_ITEM) {
			MyLog.v("tag_5", "item_type = " + item_type);
			// On the top-level screen, "position" is the slot set by the adapter (0 category, 1
			// distance, 2 area, 3 feature), so the matching row shows the chosen title, e.g.
			// position 1 with content "5km" fills the second row.
			if(item_type < 100) {
				int index = data.getIntExtra("position", -1);
				filterAdapter.getItem(index).content = data.getStringExtra("content");
				filterAdapter.notifyDataSetChanged();
			}
			else if(item_type == Value.HOTEL_LEVEL_2 || item_type == Value.SEARCH_LEVEL_2) {
				if(data.hasExtra("city_title")) {
					String city_title = data.getStringExtra("city_title");
					city_title += "-" + data.getStringExtra("content");
					data.putExtra("content", city_title);
					Value.MallTextMap.put(2, city_title);
				}
				setResult(Constants.SELECT_FILTER_ITEM, data);
				finish();
			}
		}

	}
	
	/**
	 * Sets up header, buttons and list according to the level, then fills the list from
	 * FilterHelper.
	 */
	private void initView() {
		RelativeLayout base_root = (RelativeLayout)findViewById(R.id.base_root);
		base_root.setBackgroundColor(Color.TRANSPARENT);
		TextView filter_title = (TextView)findViewById(R.id.filter_title);
		ImageView back_icon_red = (ImageView)findViewById(R.id.back_icon_red);
		TextView content = (TextView)findViewById(R.id.content);
		View buttonPanel = findViewById(R.id.buttonPanel);
		
		//一级列表必须有确定，取消按钮
		if(item_type < 100) {
			filter_title.setVisibility(View.VISIBLE);
			select_city.setVisibility(View.VISIBLE);
			back_icon_red.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			buttonPanel.setVisibility(View.VISIBLE);
			
			Button button_ok = (Button)findViewById(R.id.button_ok);
			button_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch(item_type) {
					// Logs a statistics event per category; ITEM_SEARCH and other types log
					// nothing but still finish.
					case Value.ITEM_WEDDING_HOTEL:Tongji.hyjd_sx_05_1(FilterActivity.this);break;
					case Value.ITEM_WEDDING_PHOTO:Tongji.hssy_sx_05_1(FilterActivity.this);break;
					case Value.ITEM_WEDDING_CELEBRATION:Tongji.hqfw_sx_05_1(FilterActivity.this);break;
					}
					Intent intent = new Intent();
					intent.putExtra("reset_data", reset_data);
					setResult(Constants.FILTER_FINISH, intent);
					finish();
				}
			});
			Button button_cancel = (Button)findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(item_type) {
					case Value.ITEM_WEDDING_HOTEL:Tongji.hyjd_sx_06_1(FilterActivity.this);break;
					case Value.ITEM_WEDDING_PHOTO:Tongji.hssy_sx_06_1(FilterActivity.this);break;
					case Value.ITEM_WEDDING_CELEBRATION:Tongji.hqfw_sx_06_1(FilterActivity.this);break;
					}
					
					// Checked before clearing, because afterwards the map is always empty.
					if(Value.MallJsonMap.size() > 0) {
						reset_data = true;
					}
					Value.MallJsonMap.clear();
					Value.MallTextMap.clear();
					// Rebuilding the top-level list after the maps are cleared lets the rows lose
					// their chosen values, because the helper reads the rows' content from
					// MallTextMap.
					initMainPageList();
				}
			});
		}
		else {
			filter_title.setVisibility(View.GONE);
			select_city.setVisibility(View.GONE);
			back_icon_red.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			buttonPanel.setVisibility(View.GONE);
			
			// The title is the text of the row that opened this screen, shown in the header.
			String title = getIntent().getStringExtra("title");
			content.setText(title);
			
			back_icon_red.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Top-level screens build the category list; otherwise four separate if-chains pick an
		// option list, and a type matching none leaves the list empty.
		if(item_type < 100) {
			initMainPageList();
		}
		else {
			//二级目录列表
			if(item_type == Value.HOTEL_LEVEL_0) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_hotel_0_0();
			}
			else if(item_type == Value.HOTEL_LEVEL_1) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_hotel_0_1();
			}
			else if(item_type == Value.HOTEL_LEVEL_2) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_hotel_0_2();
			}
			else if(item_type == Value.HOTEL_LEVEL_2_0) {
				// District id passed by the adapter when a district row with circles was clicked.
				String city_detail_code = getIntent().getStringExtra("city_detail_code");
				filterAdapter.FilterDetailList = filterHelper.getFilterData_hotel_0_2_0(city_detail_code);
			}
			else if(item_type == Value.HOTEL_LEVEL_3) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_hotel_0_3();
			}
			
			if(item_type == Value.PHOTO_LEVEL_0) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_photo_0_0();
			}
			else if(item_type == Value.PHOTO_LEVEL_1) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_photo_0_1();
			}
			else if(item_type == Value.PHOTO_LEVEL_2) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_photo_0_2();
			}
			
			if(item_type == Value.CELEBRATION_LEVEL_0) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_celebration_0_0();
			}
			else if(item_type == Value.CELEBRATION_LEVEL_1) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_celebration_0_1();
			}
			else if(item_type == Value.CELEBRATION_LEVEL_2) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_celebration_0_2();
			}
			
			if(item_type == Value.SEARCH_LEVEL_0) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_search_0_0();
			}
			else if(item_type == Value.SEARCH_LEVEL_1) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_search_0_1();
			}
			else if(item_type == Value.SEARCH_LEVEL_2) {
				filterAdapter.FilterDetailList = filterHelper.getFilterData_search_0_2();
			}
			else if(item_type == Value.SEARCH_LEVEL_2_0) {
				String city_detail_code = getIntent().getStringExtra("city_detail_code");
				// The search circle list is built by a helper call given the circle level and the
				// district code.
				filterAdapter.FilterDetailList = filterHelper.initCityCircleList(Value.SEARCH_LEVEL_2_0_0, city_detail_code);
			}

			
			// Set only after the list is chosen, so the first draw shows the right rows.
			mListView.setAdapter(filterAdapter);
			
		}
		
	}
	
	/**
	 * Replaces the adapter's list and sets the adapter again so the ListView redraws; used at
	 * start-up and after Cancel clears the maps.
	 */
	private void initMainPageList() {
		if(item_type == Value.ITEM_WEDDING_HOTEL) {
			filterAdapter.FilterDetailList = filterHelper.getFilterData_0();
		}
		else if(item_type == Value.ITEM_WEDDING_PHOTO) {
			filterAdapter.FilterDetailList = filterHelper.getFilterData_photo_0();
		}
		else if(item_type == Value.ITEM_WEDDING_CELEBRATION) {
			filterAdapter.FilterDetailList = filterHelper.getFilterData_celebration_0();
		}
		else if(item_type == Value.ITEM_SEARCH) {
			filterAdapter.FilterDetailList = filterHelper.getFilterData_search_0();
		}
		
		mListView.setAdapter(filterAdapter);
	}
	

}
