/*
 * Builds the cards of the home page's recommendation strip, one per page number listed in
 * Value.whichPage. For each page it picks a random item from that page's list fragment in
 * mainActivity.recView, fills a newly inflated card from it, and inserts the card at a position
 * set by the page numbers of the cards already present. Every child of the container must carry an
 * Integer page tag, because the insert position is computed from those tags. Tapping a card sends
 * the item as JSON to ShopPageWebView, and changeRecWeds rebuilds the whole strip with fresh
 * random picks.
 */
package main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.HotelItem;

import business.MainPageHelper;
import business.RecommendAdapter;
import business.ShopPageWebView;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.Tongji;
import commons.Value;

import utils.MathUtils;

import xlk.marry.business.R;

/**
 * 为MainFragment服务
 */
public class MainFragHelper {
	
	private MainActivity mainActivity = null;
	private MainFragment mainFragment = null;
	
	/**
	 * Must be constructed once the fragment is attached, since the activity reference is taken
	 * from getActivity() here and used by every later call.
	 */
	public MainFragHelper(MainFragment frag) {
		this.mainFragment = frag;
		this.mainActivity = (MainActivity) this.mainFragment.getActivity();
	}
	
	/**
	 * 添加单个推荐结婚信息
	 * @param rec_linear 推荐婚礼承载体
	 * @param currentPage 结婚信息类型
	 * @param isFirst 用于获取数据失败，重新获取数据的特殊情况。
	 */
	@SuppressLint("InflateParams")
	public void addRecWeds(LinearLayout rec_linear, final int currentPage, boolean isFirst) {
		// Holds the item picked for this page; the click listener below captures it, so it is
		// assigned exactly once on every branch that goes on to add a card.
		final HotelItem hotel_item;
		// Works out add_index so cards sit in the order the sort gives their page tags; with an
		// empty container the card goes first.
		int child_count = rec_linear.getChildCount();
		int add_index = 0;
		if (child_count > 0) {
			// One slot more than the child count, so the new page number can be sorted with the
			// existing tags; e.g. with an ascending sort, existing tags 0 and 2 plus currentPage 1
			// give [0, 1, 2], so the card is inserted at index 1.
			int[] child_tag_arr = new int[child_count + 1];
			View child_view = null;
			int i = 0, tag = 0;
			for (i = 0; i < child_count; i++) {
				child_view = rec_linear.getChildAt(i);
				tag = (Integer) child_view.getTag();
				child_tag_arr[i] = tag;
			}
			child_tag_arr[child_count] = currentPage;
			child_tag_arr = MathUtils.bubbleSort(child_tag_arr);
			for (i = 0; i < child_tag_arr.length; i++) {
				// The first match wins, so if a card for this page already exists the new one goes
				// in front of it.
				if (currentPage == child_tag_arr[i]) {
					add_index = i;
					break;
				}
			}
		}
		View item_view = View.inflate(mainActivity, R.layout.rec_biz_info_item, null);
		// A container tagged with from_wed_notice gives each card a space_2 top padding; other
		// containers keep the layout's padding.
		if (rec_linear.getTag(R.id.from_wed_notice) != null) {
			int top = mainActivity.getResources().getDimensionPixelSize(R.dimen.space_2);
			item_view.setPadding(item_view.getPaddingLeft(), top, item_view.getPaddingRight(), item_view.getPaddingBottom());
		}
		// This tag is what later calls read back to place their own cards.
		item_view.setTag(currentPage);
		if (currentPage == 0 && mainActivity.recView.fragment_0 != null) {
			int count = mainActivity.recView.fragment_0.getAdapterCount();
			// A page whose list is still empty adds nothing, and the inflated card is dropped.
			if (count <= 0) {
				return;
			}
			// The card shows a random entry of that page's adapter list, so repeated calls can
			// show different items.
			int index = MainPageHelper.getRandom(count);
			hotel_item = mainActivity.recView.fragment_0.mAdapter.getList().get(index);
		} else if (currentPage == 1 && mainActivity.recView.fragment_1 != null) {
			int count = mainActivity.recView.fragment_1.getAdapterCount();
			if (count <= 0) {
				return;
			}
			int index = MainPageHelper.getRandom(count);
			hotel_item = mainActivity.recView.fragment_1.mAdapter.getList().get(index);
		} else if (currentPage == 2 && mainActivity.recView.fragment_2 != null) {
			int count = mainActivity.recView.fragment_2.getAdapterCount();
			if (count <= 0) {
				return;
			}
			int index = MainPageHelper.getRandom(count);
			hotel_item = mainActivity.recView.fragment_2.mAdapter.getList().get(index);
		} else {
			// Any other page, or a page whose fragment is not yet created, has no item: nothing is
			// added.
			return;
		}
		this.fillItemData(item_view, hotel_item);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rec_linear.addView(item_view, add_index, params);
		item_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPage == 0) {
					// Logs a statistics event that depends on the card's page before opening it.
					Tongji.yd_01_1(mainActivity);
				} else if (currentPage == 1) {
					Tongji.yd_02_1(mainActivity);
				} else if (currentPage == 2) {
					Tongji.yd_03_1(mainActivity);
				}
				Intent intent = new Intent();
				Gson gson = new Gson();
				intent.setClass(mainActivity, ShopPageWebView.class);
				intent.putExtra("HotelItem", gson.toJson(hotel_item));
				// Request code 10 identifies this result when the shop page returns to
				// mainActivity.
				mainActivity.startActivityForResult(intent, 10);
			}
		});
		// During first population, the child count reaches the size of Value.whichPage only when
		// the last listed page's card has been added; then, if fragment_view is visible, the pager
		// jumps to item 0 with no animation.
		if (isFirst && Value.whichPage.size() == rec_linear.getChildCount()) {	// 首次添加执行
			if (((LinearLayout) mainActivity.findViewById(R.id.fragment_view)).getVisibility() == View.VISIBLE) {
				mainActivity.view_pager_rec.setCurrentItem(0, false);
			}
		}
	}
	
	private void fillItemData(View item_view, HotelItem item) {
		
		ImageLoader imageLoader = ImageLoader.getInstance(mainActivity);
		
		ImageView hotel_pic = (ImageView) item_view
				.findViewById(R.id.hotel_pic);
		TextView table_money = (TextView) item_view
				.findViewById(R.id.table_money);
		TextView table_num = (TextView) item_view
				.findViewById(R.id.table_num);
		TextView address = (TextView) item_view
				.findViewById(R.id.address);
		TextView title = (TextView) item_view.findViewById(R.id.title);
		TextView gname = (TextView) item_view.findViewById(R.id.gname);
		TextView price = (TextView) item_view.findViewById(R.id.price);
		TextView market_price = (TextView) item_view
				.findViewById(R.id.market_price);
		TextView recommend_desc = (TextView) item_view
				.findViewById(R.id.recommend_desc);
		// Stores the image_crop_inside string on the image view under that same resource key
		// before the image load starts.
		hotel_pic.setTag(R.string.image_crop_inside,
				mainActivity.getString(R.string.image_crop_inside));
		imageLoader.displayImage(item.pic_url, hotel_pic,
				R.drawable.loading_img);
		title.setText(item.sname);
		if (TextUtils.isEmpty(item.recommend_desc)) {
			recommend_desc.setVisibility(View.GONE);
			recommend_desc.setText("");
		} else {
			recommend_desc.setVisibility(View.VISIBLE);
			recommend_desc.setText(item.recommend_desc);
		}
		View linear_1 = item_view.findViewById(R.id.linear_1);
		View linear_2 = item_view.findViewById(R.id.linear_2);
		RecommendAdapter adapter = new RecommendAdapter(mainActivity);
		// Type 1 uses the first row (table money, "最大N桌" maximum tables, address); every other
		// type uses the second row.
		if (item.item_type == 1) {
			linear_1.setVisibility(View.VISIBLE);
			linear_2.setVisibility(View.GONE);
			adapter.setTableMoney(table_money, item);
			table_num.setText("最大" + item.table_num + "桌");
			address.setText(item.address);
		} else if (item.item_type == 3) {
			linear_1.setVisibility(View.GONE);
			linear_2.setVisibility(View.VISIBLE);
			gname.setText(item.gname);
			// For type 3 the gname line shows only when there is no recommendation text, so the
			// two never appear together.
			if (TextUtils.isEmpty(item.recommend_desc)) {
				gname.setVisibility(View.VISIBLE);
			} else {
				gname.setVisibility(View.GONE);
			}
			adapter.setPrice(price, item);
			adapter.setMarketPrice(market_price, item);
		} else {
			linear_1.setVisibility(View.GONE);
			linear_2.setVisibility(View.VISIBLE);
			market_price.setVisibility(View.GONE);
			price.setVisibility(View.VISIBLE);
			// Any type other than 1 and 3 reuses the second row: gname shows the case count after
			// "案例：" and the price view holds the address.
			gname.setText("案例：" + item.case_num);
			gname.setVisibility(View.VISIBLE);
			price.setText(item.address);
		}
	}
	
	/**
	 * 点击切换按钮，刷新当前推荐结婚信息
	 * @param rec_linear
	 */
	public void changeRecWeds(LinearLayout rec_linear) {
		// Appends one card per entry of Value.whichPage, with isFirst false so the pager is not
		// reset; each entry must parse as an int, and the caller clears the container first so
		// cards are not doubled.
		Tongji.yd_06_2(mainActivity);
		for (int i = 0; i < Value.whichPage.size(); i++) {
			int currentPage = Integer.parseInt(Value.whichPage.get(i));
			addRecWeds(rec_linear, currentPage, false);
		}
	}

}
