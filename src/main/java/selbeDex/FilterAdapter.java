/*
 * Supplies and handles the rows of FilterActivity's list, each showing an item's title, its
 * content when not empty, and an arrow when isOpen is set. A row click dispatches on item.level:
 * category rows open a nested FilterActivity for a result, passing the row title and the level as
 * "item_type". Option rows record the choice in Value.MallJsonMap under a query key and in
 * Value.MallTextMap under a slot index, then setResult returns the text and slot and closes the
 * hosting screen. FilterActivity replaces FilterDetailList wholesale before setting the adapter,
 * and the nested screen's result reaches the parent's onActivityResult.
 */
package selbeDex;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.FilterDetailItem;

import commons.Constants;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;

import xlk.marry.business.R;

public class FilterAdapter extends BaseAdapter {
	/**
	 * Public so FilterActivity can assign a whole list; getItem and the click handler index it
	 * directly.
	 */
	public ArrayList<FilterDetailItem> FilterDetailList = new ArrayList<FilterDetailItem>();
	/**
	 * The hosting FilterActivity: rows are inflated with it, nested screens are started from it,
	 * and it is the screen finished with a result.
	 */
	private Activity activity;
	public FilterAdapter(Activity context) {
		activity = context;
	}

	@Override
	public int getCount() {
		return FilterDetailList.size();
	}

	@Override
	public FilterDetailItem getItem(int position) {
		return FilterDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, since the list has no stable keys.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New row views get a holder with their child views cached and the divider hidden once;
		// recycled views reuse the holder from their tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.setting_item, null);
			holder.item_title = (TextView)convertView.findViewById(R.id.item_title);
			holder.item_content = (TextView)convertView.findViewById(R.id.item_content);
			holder.arrow = (ImageView)convertView.findViewById(R.id.item_arrow);
			holder.line = convertView.findViewById(R.id.line);
			holder.line.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final FilterDetailItem item = FilterDetailList.get(position);
		holder.item_title.setText(item.title);
		// Null or empty content hides the second text, so rows with no choice show only a title.
		if(TextUtils.isEmpty(item.content)) {
			holder.item_content.setVisibility(View.GONE);
		}
		else {
			holder.item_content.setVisibility(View.VISIBLE);
			holder.item_content.setText(item.content);
		}
		if(item.isOpen) {
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else {
			holder.arrow.setVisibility(View.GONE);
		}
		
		// The listener is attached again on each bind because a recycled view may now show a
		// different item; it captures this item and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent start_intent = new Intent(activity, FilterActivity.class);
				// Besides the header text, the circle screen reads this title back as the district
				// name in city_title.
				start_intent.putExtra("title", item.title);
				
				Intent result_intent = new Intent();
				
				// Hotel levels; the photo, celebration and search chains below are separate ifs
				// tested on every click.
				if(item.level == Value.HOTEL_LEVEL_0) {
					//星
					Tongji.hyjd_sx_01_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					// Request code 100 is not checked by FilterActivity, which reacts to the
					// result code.
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.HOTEL_LEVEL_1) {
					Tongji.hyjd_sx_02_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
				}
				else if(item.level == Value.HOTEL_LEVEL_2) {
					//地区
					Tongji.hyjd_sx_03_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
				}
				else if(item.level == Value.HOTEL_LEVEL_3) {
					//特色
					Tongji.hyjd_sx_04_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
				}
				else if(item.level == Value.HOTEL_LEVEL_0_0) {
					
					// Statistics event by row index; rows past index 5 log nothing.
					switch (position) {
					case 0:Tongji.hyjd_sx_fl_01_1(activity);break;
					case 1:Tongji.hyjd_sx_fl_02_1(activity);break;
					case 2:Tongji.hyjd_sx_fl_03_1(activity);break;
					case 3:Tongji.hyjd_sx_fl_04_1(activity);break;
					case 4:Tongji.hyjd_sx_fl_05_1(activity);break;
					case 5:Tongji.hyjd_sx_fl_06_1(activity);break;
					}
					
					//每一星级
					
					Value.MallJsonMap.put("hotel_level", item.id);
					Value.MallTextMap.put(0, item.title);
					// Slot 0 tells the top-level screen which row receives the chosen title.
					result_intent.putExtra("position", 0);
					result_intent.putExtra("item_type", Value.HOTEL_LEVEL_0_0);
					setResult(result_intent, item, item.title);
				}
				else if(item.level == Value.HOTEL_LEVEL_1_0) {
					
					//每一距离
					
					switch (position) {
					case 1:Tongji.hyjd_sx_jl_01_1(activity);break;
					case 2:Tongji.hyjd_sx_jl_02_1(activity);break;
					case 3:Tongji.hyjd_sx_jl_03_1(activity);break;
					}
					
					Value.MallJsonMap.put("miles", item.id);
					Value.MallTextMap.put(1, item.title);
					result_intent.putExtra("position", 1);
					setResult(result_intent, item, item.title);
					
				}
				else if(item.level == Value.HOTEL_LEVEL_2_0) {
					//每一城区
					
					Tongji.hyjd_sx_cq_01_1(activity);
					
					//先判断有没有商业圈
					if(item.isOpen) {
						start_intent.putExtra("item_type", item.level);
						start_intent.putExtra("city_detail_code", item.id);
						activity.startActivityForResult(start_intent, 100);
					}
					else {
						Value.MallJsonMap.put("city_detail_code", item.id);
						Value.MallTextMap.put(2, item.title);
						result_intent.putExtra("position", 2);
						setResult(result_intent, item, item.title);
					}
				}
				else if(item.level == Value.HOTEL_LEVEL_2_0_0 || item.level == Value.SEARCH_LEVEL_2_0_0) {

					//每一商圈
					
					Value.MallJsonMap.put("circle_code", item.id);
					// The district code and title come from the intent that started this circle
					// screen; the slot 2 text is not written here but by the parent area screen
					// when it joins "district-circle".
					Value.MallJsonMap.put("city_detail_code", activity.getIntent().getStringExtra("city_detail_code"));
					result_intent.putExtra("city_title", activity.getIntent().getStringExtra("title"));
					result_intent.putExtra("position", 2);
					setResult(result_intent, item, item.title);
					
				}
				else if(item.level == Value.HOTEL_LEVEL_3_0) {
					//特色分钢
					
					switch (position) {
					case 0:Tongji.hyjd_sx_fg_01_1(activity);break;
					case 1:Tongji.hyjd_sx_fg_02_1(activity);break;
					}
					
					Value.MallJsonMap.put("characteristic", item.id);
					Value.MallTextMap.put(3, item.title);
					result_intent.putExtra("position", 3);
					setResult(result_intent, item, item.title);
					
				}
				
				// Photo levels follow the same open-or-choose pattern without a circle level.
				if(item.level == Value.PHOTO_LEVEL_0) {
					
					Tongji.hssy_sx_01_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.PHOTO_LEVEL_1) {
					
					Tongji.hssy_sx_02_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.PHOTO_LEVEL_2) {
					//地区
					
					Tongji.hssy_sx_03_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.PHOTO_LEVEL_0_0) {
					
					switch (position) {
					case 0:Tongji.hssy_sx_fl_01_1(activity);break;
					case 1:Tongji.hssy_sx_fl_02_1(activity);break;
					case 2:Tongji.hssy_sx_fl_03_1(activity);break;
					}
					
					Value.MallJsonMap.put("shop_type", item.id);
					Value.MallTextMap.put(0, item.title);
					result_intent.putExtra("position", 0);
					setResult(result_intent, item, item.title);
				}
				else if(item.level == Value.PHOTO_LEVEL_1_0) {
					
					//每一距离
					
					switch (position) {
					case 1:Tongji.hssy_sx_jl_01_1(activity);break;
					case 2:Tongji.hssy_sx_jl_02_1(activity);break;
					case 3:Tongji.hssy_sx_jl_03_1(activity);break;
					}
					
					Value.MallJsonMap.put("miles", item.id);
					Value.MallTextMap.put(1, item.title);
					result_intent.putExtra("position", 1);
					setResult(result_intent, item, item.title);
					
				}
				else if(item.level == Value.PHOTO_LEVEL_2_0) {
					//每一城区
					
					Tongji.hssy_sx_cq_01_1(activity);
					
					Value.MallJsonMap.put("city_detail_code", item.id);
					Value.MallTextMap.put(2, item.title);
					result_intent.putExtra("position", 2);
					setResult(result_intent, item, item.title);
				}
				
				// Celebration levels, same pattern as photo.
				if(item.level == Value.CELEBRATION_LEVEL_0) {
					
					Tongji.hqfw_sx_01_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.CELEBRATION_LEVEL_1) {
					
					Tongji.hqfw_sx_02_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.CELEBRATION_LEVEL_2) {
					
					Tongji.hqfw_sx_03_1(activity);
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
				}
				else if(item.level == Value.CELEBRATION_LEVEL_0_0) {
					
					switch (position) {
					case 0:Tongji.hqfw_sx_fl_01_1(activity);break;
					case 1:Tongji.hqfw_sx_fl_02_1(activity);break;
					case 2:Tongji.hqfw_sx_fl_03_1(activity);break;
					case 3:Tongji.hqfw_sx_fl_04_1(activity);break;
					case 4:Tongji.hqfw_sx_fl_05_1(activity);break;
					case 5:Tongji.hqfw_sx_fl_06_1(activity);break;
					case 6:Tongji.hqfw_sx_fl_07_1(activity);break;
					case 7:Tongji.hqfw_sx_fl_08_1(activity);break;
					}
					
					Value.MallJsonMap.put("shop_type", item.id);
					Value.MallTextMap.put(0, item.title);
					result_intent.putExtra("position", 0);
					setResult(result_intent, item, item.title);
				}
				else if(item.level == Value.CELEBRATION_LEVEL_1_0) {
					
					//每一距离
					
					switch (position) {
					case 1:Tongji.hqfw_sx_jl_01_1(activity);break;
					case 2:Tongji.hqfw_sx_jl_02_1(activity);break;
					case 3:Tongji.hqfw_sx_jl_03_1(activity);break;
					}
					
					Value.MallJsonMap.put("miles", item.id);
					Value.MallTextMap.put(1, item.title);
					result_intent.putExtra("position", 1);
					setResult(result_intent, item, item.title);
					
				}
				else if(item.level == Value.CELEBRATION_LEVEL_2_0) {
					//每一城区
					
					Tongji.hqfw_sx_cq_01_1(activity);
					
					Value.MallJsonMap.put("city_detail_code", item.id);
					Value.MallTextMap.put(2, item.title);
					result_intent.putExtra("position", 2);
					setResult(result_intent, item, item.title);
				}
				
				// Search levels open nested screens without statistics events.
				if(item.level == Value.SEARCH_LEVEL_0) {
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.SEARCH_LEVEL_1) {
					//离我最近
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.SEARCH_LEVEL_2) {
					//城区位置
					
					start_intent.putExtra("item_type", item.level);
					activity.startActivityForResult(start_intent, 100);
					
				}
				else if(item.level == Value.SEARCH_LEVEL_0_0) {
					//分类标签
					
					Value.MallJsonMap.put("store_type", item.id);
					Value.MallTextMap.put(0, item.title);
					result_intent.putExtra("position", 0);
					setResult(result_intent, item, item.title);
				}
				else if(item.level == Value.SEARCH_LEVEL_1_0) {
					
					//每一距离
					
					Value.MallJsonMap.put("miles", item.id);
					Value.MallTextMap.put(1, item.title);
					result_intent.putExtra("position", 1);
					setResult(result_intent, item, item.title);
					
				}
				else if(item.level == Value.SEARCH_LEVEL_2_0) {
					
					// Circles are offered for a search district only when the category chosen
					// earlier under store_type is "0" and the row is open; with no category chosen
					// the district is always picked directly.
					String store_type = Value.MallJsonMap.get("store_type");
					//先判断有没有商业圈
					if(!TextUtils.isEmpty(store_type) && store_type.equals("0") && item.isOpen) {
						start_intent.putExtra("city_detail_code", item.id);
						start_intent.putExtra("item_type", item.level);
						activity.startActivityForResult(start_intent, 100);
					}
					else {
						Value.MallJsonMap.put("city_detail_code", item.id);
						Value.MallTextMap.put(2, item.title);
						result_intent.putExtra("position", 2);
						setResult(result_intent, item, item.title);
					}
				}
				
				
			}
		});

		return convertView;
	}
	
	/**
	 * Adds the chosen text as "content", hands the intent to the hosting screen as a
	 * SELECT_FILTER_ITEM result and closes it, so the parent screen's onActivityResult gets it.
	 */
	private void setResult(Intent intent, FilterDetailItem item, String content) {
		intent.putExtra("content", content);
		activity.setResult(Constants.SELECT_FILTER_ITEM, intent);
		activity.finish();
	}
	
	/**
	 * Caches a row's child views so binding skips repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView item_title, item_content;
		ImageView arrow;
		View line;
	}

}
