/*
 * Feeds a list of recommended venues and shops from HotelList, which is sorted by sortId each time
 * setTotalList replaces its contents. getView binds each row by item_type, which setItemType must
 * fill in beforehand. Type 1 gets a banquet-table layout; other types get a star-rated layout.
 * Each row gets three actions: open the detail page, call the stored phone number, and change the
 * favorite. FROM_WHERE, set by setFromWhere, picks which Tongji events fire and whether a favorite
 * tap asks to confirm removal. Registered users' favorites go through FavoriteHelper, whose
 * results come back on mHandler. Other users' favorites are kept locally through FavoriteData, and
 * setFavoriteState marks them on the items.
 */
package business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.HotelItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyLog;
import commons.Tongji;
import commons.Value;

import control.MyDialog;
import control.MyProgress;
import control.StarProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import other.FavoriteData;

import utils.FavoriteHelper;

import xlk.marry.business.R;

public class RecommendAdapter extends BaseAdapter{
	
	/**
	 * Public, and the same instance getList returns, so changes made outside show up on the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<HotelItem> HotelList = new ArrayList<HotelItem>();
	private Activity activity;
	private ImageLoader imageLoader;
	private int topPadding;
	private MyProgress myProgress;
	private FavoriteHelper favoriteHelper;
	private Gson gson =  new Gson();
	/**
	 * Stays -1 until setCurrentPage is called; it is only passed on to the detail page in the
	 * click intent.
	 */
	private  int currentPage = -1;
	/**
	 * Value 1 switches click tracking to the shc_ events and turns the favorite button into
	 * remove-with-confirmation; any other value uses the jg_ events and changes the favorite
	 * directly.
	 */
	private int FROM_WHERE = 0;
	
	public RecommendAdapter(Activity context) {
		activity = context;
		imageLoader = ImageLoader.getInstance(activity);
		topPadding = (int) activity.getResources().getDimension(R.dimen.view_page_space);
		myProgress = new MyProgress(activity);
		// mHandler is a field initializer, and Java runs those before the constructor body, so it
		// is already set when passed here.
		favoriteHelper = new FavoriteHelper(activity,mHandler);
	}
	public void setFromWhere(int from_where){
		this.FROM_WHERE = from_where;
	}
	public void setCurrentPage(int current_page){
		this.currentPage = current_page;
	}
	
	/**
	 * Sorts the caller's list in place, copies it, then clears it, so the caller's list ends up
	 * empty. Favorite flags are applied after the copy because setFavoriteState searches
	 * HotelList.
	 */
	public void setTotalList(ArrayList<HotelItem> list){
		sortById(list);
		HotelList.clear();
		HotelList.addAll(list);
		setFavoriteState();
		list.clear();
	}
	private void setFavoriteState(){
		// Only unregistered users get flags from local storage; for registered users the
		// isFavorite values are left as they came in.
		if(!MainPageHelper.isRegister(activity)){
			ArrayList<HotelItem> list = FavoriteData.getFavoriteList(activity);
			if(list.size() > 0){
				for(int i=0;i < list.size();i++){
					// A non-negative index means the stored favorite matches a row in HotelList;
					// unmatched stored favorites are ignored.
					int index = FavoriteData.isContainsHotelItem(HotelList, list.get(i));
					if(index >= 0){
						HotelList.get(index).isFavorite = 1;
					}
				}
			}
		}
	}
	public ArrayList<HotelItem> getList(){
		return HotelList;
	}
	
	@Override
	public int getCount() {
		return HotelList.size();
	}

	@Override
	public HotelItem getItem(int position) {
		return HotelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.biz_info_item, null);
			holder.item_view = convertView.findViewById(R.id.item_view);
			holder.hotel_pic = (ImageView) convertView.findViewById(R.id.hotel_pic);
			holder.starProgress = new StarProgress((LinearLayout)convertView.findViewById(R.id.star_progress));
			holder.table_money = (TextView) convertView.findViewById(R.id.table_money);
			holder.table_num = (TextView) convertView.findViewById(R.id.table_num);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.hotel_hot = (TextView) convertView.findViewById(R.id.hotel_hot);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.is_vip = (ImageView) convertView.findViewById(R.id.is_vip);
			holder.hotel_style = (TextView) convertView.findViewById(R.id.hotel_style);
			
			holder.gname = (TextView) convertView.findViewById(R.id.gname);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.market_price = (TextView) convertView.findViewById(R.id.market_price);
			holder.hot_linear = convertView.findViewById(R.id.hot_linear);
			holder.line = convertView.findViewById(R.id.line);
			holder.recommend_desc = (TextView) convertView.findViewById(R.id.recommend_desc);
			
			holder.order = convertView.findViewById(R.id.order);
			holder.favorite_linear = convertView.findViewById(R.id.favorite_linear);
			holder.is_favorite_icon = (ImageView) convertView.findViewById(R.id.is_favorite_icon);
			holder.is_favorite = (TextView) convertView.findViewById(R.id.is_favorite);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RelativeLayout item_view = (RelativeLayout)convertView;
		// Padding is reset on every bind because rows are recycled. The last row also gets bottom
		// padding equal to topPadding, so the list ends with the same gap it uses between rows.
		if(position == HotelList.size() - 1){
	        item_view.setPadding(item_view.getPaddingLeft(), topPadding, item_view.getPaddingRight(), topPadding);
		}else{
			item_view.setPadding(item_view.getPaddingLeft(), topPadding, item_view.getPaddingRight(), 0);
		}
		final HotelItem item = HotelList.get(position);
		holder.hotel_pic.setTag(R.string.image_crop_inside, activity.getString(R.string.image_crop_inside));
    	imageLoader.displayImage(item.pic_url, holder.hotel_pic,R.drawable.loading_img);
		
		holder.title.setText(item.sname);
		holder.hotel_hot.setText("推荐度"+item.recommend_percent+"%");
		// A zero or negative recommend_percent hides both the percentage block and its divider
		// line.
		if(item.recommend_percent <= 0){
			holder.hot_linear.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}else{
			holder.hot_linear.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		}

		// The VIP icon is shown when is_vip is 0 and hidden for any other value.
		if(item.is_vip == 0){
			holder.is_vip.setVisibility(View.VISIBLE);
		}else{
			holder.is_vip.setVisibility(View.GONE);
		}
		// The text is cleared as well as hidden, so a recycled row cannot keep a previous item's
		// description.
		if(TextUtils.isEmpty(item.recommend_desc)){
			holder.recommend_desc.setVisibility(View.GONE);
			holder.recommend_desc.setText("");
		}else{
			holder.recommend_desc.setVisibility(View.VISIBLE);
			holder.recommend_desc.setText(item.recommend_desc);
		}
		// These two containers are looked up on every bind instead of being cached in the
		// ViewHolder.
		View linear_1 = convertView.findViewById(R.id.linear_1);
		View linear_2 = convertView.findViewById(R.id.linear_2);
		// Each branch sets every visibility it relies on, because a recycled row may last have
		// shown a different item_type.
		if(item.item_type == 1){
			holder.hotel_style.setVisibility(View.VISIBLE);
			linear_1.setVisibility(View.VISIBLE);
			linear_2.setVisibility(View.GONE);
			
			holder.starProgress.setVisibility(View.GONE);
			
			setTableMoney(holder.table_money,item);
			holder.table_num.setText("最大"+item.table_num+"桌");
			holder.address.setText(item.address);
			holder.hotel_style.setText(MainPageHelper.getHotelStyle(item.hotel_type));
		}else if(item.item_type == 3){
			holder.hotel_style.setVisibility(View.GONE);
			linear_1.setVisibility(View.GONE);
			linear_2.setVisibility(View.VISIBLE);
			
			holder.starProgress.setVisibility(View.VISIBLE);
			holder.starProgress.setProgress(item.level);
			
			holder.gname.setText(item.gname);
			setPrice(holder.price,item);
			setMarketPrice(holder.market_price,item);
		}else{
			holder.hotel_style.setVisibility(View.GONE);
			linear_1.setVisibility(View.GONE);
			linear_2.setVisibility(View.VISIBLE);
			
			holder.starProgress.setVisibility(View.VISIBLE);
			holder.starProgress.setProgress(item.level);
			
			holder.market_price.setVisibility(View.GONE);
			holder.price.setVisibility(View.VISIBLE);
			
			holder.gname.setText("案例："+item.case_num);
			holder.price.setText(item.address);
		}
		// isFavorite 0 shows the not-favorited icon and label; any other value shows the favorited
		// ones.
		if (item.isFavorite == 0) {
			holder.is_favorite_icon.setImageResource(R.drawable.favorite);
			holder.is_favorite.setText(R.string.favorite);
		} else {
			holder.is_favorite_icon.setImageResource(R.drawable.favorited);
			holder.is_favorite.setText(R.string.favorited);
		}
		// Listeners are replaced on every bind, so each one captures this row's item and position,
		// not those of an earlier item in the recycled view.
		holder.item_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FROM_WHERE == 1){
					if(item.item_type == 3){
						Tongji.shc_sp_03_1(activity);
					}else if(item.item_type == 2||item.item_type == 1){
						Tongji.shc_sj_03_1(activity);
					}
				}else{
					Tongji.jg_11_1(activity);
				}
				MyLog.v("tag_4","item.pic_url = " + item.pic_url);
				Intent intent = new Intent();
				intent.setClass(activity, ShopPageWebView.class);
				// The item travels as JSON. Request code 10 returns the detail page's result to
				// the hosting activity's onActivityResult.
				intent.putExtra("HotelItem", gson.toJson(item));
				intent.putExtra("currentPage", currentPage);
				intent.putExtra("position", position);
				activity.startActivityForResult(intent, 10);
			}
		});
		
		holder.order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FROM_WHERE == 1){
					if(item.item_type == 3){
						Tongji.shc_sp_02_1(activity);
					}else if(item.item_type == 2||item.item_type == 1){
						Tongji.shc_sj_02_1(activity);
					}
				}else{
					Tongji.jg_09_1(activity);
				}
				//直接拨打电话
				Uri numberUri = Uri.fromParts("tel", item.phoneNumber, null); 
				// ACTION_CALL places the call without the dialer confirmation, which Android
				// allows only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
				activity.startActivity(intent);
			}
		});
		holder.favorite_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)  {
				if(FROM_WHERE == 1){
					if(item.item_type == 3){
						Tongji.shc_sp_01_1(activity);
					}else if(item.item_type == 2||item.item_type == 1){
						Tongji.shc_sj_01_1(activity);
					}
					// In mode 1, every favorite tap leads to the removal confirmation, whatever
					// the item's current state.
					showDeleteDialog(item);
				}else{
					// Registered users go through favoriteHelper, and the list refreshes later in
					// mHandler on success. Other users change local storage and the list redraws
					// at once.
					if(MainPageHelper.isRegister(activity)){
						favoriteHelper.favoriteShop(item);
					}else{
						Tongji.jg_10_1(activity);
						FavoriteData.setFavoriteItem(activity, item);
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}
	// 酒店 排序
	private void sortById(final ArrayList<HotelItem> list) {
        Comparator<HotelItem> comparatorID = new Comparator<HotelItem>() {
            @Override
            public int compare(HotelItem item_1, HotelItem item_2) {
                // Sorts ascending by sortId. When ids are equal, both branches give 0, and because
                // Collections.sort is stable, ties keep their incoming order; for example, sortIds
                // 3, 1, 3 become 1, 3, 3.
                if (item_1.sortId != item_2.sortId) {
                    return item_1.sortId - item_2.sortId;
                }
                return item_2.sortId - item_1.sortId;
            }
        };
        Collections.sort(list, comparatorID);
	}

	/**
	 * Holds the views found once per inflated row. It is stored as the row's tag so recycled rows
	 * skip the findViewById calls.
	 */
	private class ViewHolder {
		public View item_view;
		public ImageView hotel_pic;
		public StarProgress starProgress ;
		public TextView table_money;
		public TextView table_num;
		public TextView address;
		public TextView hotel_hot;
		public TextView title;
		public ImageView is_vip;
		public TextView hotel_style;

		public TextView gname;
		public TextView price;
		public TextView market_price;
		public View hot_linear;
		public View line;
		public TextView recommend_desc;
		
		public View order;
		public View favorite_linear;
		public ImageView is_favorite_icon;
		public TextView is_favorite;
	}
	
	/**
	 * Builds the text as amount plus the per-table suffix; "0-0" is replaced by a literal instead
	 * of a range. The end index drops the two suffix characters, so for table_num_money
	 * "2000-3000" the red, larger span covers "¥2000-3000" and leaves "/桌" plain.
	 */
	public void setTableMoney(TextView textView,HotelItem item){
		String textStr;
		String showStr = "/桌";
		if(item.table_num_money.equals("0-0")){
			textStr = "¥面议";
		}else{
			textStr = "¥"+item.table_num_money;
		}
		showStr= textStr + showStr;
		int start = 0;
		int end = showStr.length()-2;
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = activity.getResources().getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int) activity.getResources().getDimension(R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size),  start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
	}
	
	/**
	 * The red, larger span starts at the "¥" (prefix length minus one) and runs to the end, so it
	 * covers the currency sign and either the amount or the literal used when price is 0. The
	 * amount shown is price divided by 100.
	 */
	public void setPrice(TextView textView,HotelItem item){
		String textStr;
		String showStr = "现价：¥";
		
		if(item.price == 0){
			textStr = showStr +"面议";
		}else{
			textStr = showStr + item.price/100;
		}
		
		int start = showStr.length()-1;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(textStr);
		int red_color = activity.getResources().getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int) activity.getResources().getDimension(R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size),  start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
		
	}
	
	/**
	 * A zero market_price hides the view. Otherwise the strikethrough runs from the "¥" to the
	 * end, over market_price divided by 100.
	 */
	public void setMarketPrice(TextView textView,HotelItem item){
		if(item.market_price != 0){
			
			textView.setVisibility(View.VISIBLE);
			String textStr;
			String showStr = "原价：¥";
			textStr = showStr + item.market_price/100;
			SpannableString textSpan = new SpannableString(textStr);
			textSpan.setSpan(new StrikethroughSpan(), showStr.length()-1, textStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(textSpan);
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run before the list is bound, because getView branches on item_type. It changes the
	 * items in place: sType 1 with nonzero hotel_type becomes 1, sType 1 with hotel_type 0 becomes
	 * 2, and any other sType becomes 3.
	 */
	public void setItemType(ArrayList<HotelItem> list){
		for(int j = 0;j < list.size();j++){
			HotelItem item = list.get(j);
			if(item.sType == 1){
				if(item.hotel_type != 0){
					item.item_type = 1;
				}else{
					item.item_type = 2;
				}
			}else{
				item.item_type = 3;
			}
		}
	}
	
	/**
	 * OK removes through favoriteHelper for registered users. Otherwise it updates local storage,
	 * and only when setFavoriteItem returns 0 does it send the favorite broadcast. Cancel only
	 * dismisses the dialog.
	 */
	private void showDeleteDialog(final HotelItem item){
		final MyDialog _Dialog = new MyDialog(activity);
		_Dialog.setTitle(R.string.notice);
		_Dialog.setMessage(R.string.cancel_favorited);
		_Dialog.setLeftButton(activity.getString(R.string.ok), new OnClickListener() {
			public void onClick(View v) {
				if (MainPageHelper.isRegister(activity)) {
					favoriteHelper.favoriteShop(item);
				} else {
					int is_favorite = FavoriteData.setFavoriteItem(activity, item);
					if (is_favorite == 0) {
						favoriteHelper.sendFavoriteBroadcast(item);
					}
				}
				_Dialog.dismiss();
			}
		});
		_Dialog.setRightButton(activity.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				_Dialog.dismiss();
			}
		});
		_Dialog.setButtonLight(2);
		_Dialog.show();
	}
	
	/**
	 * Receives FavoriteHelper's results. The progress is dismissed for every message. Success
	 * redraws only when FROM_WHERE is not 1; NO_NET and FAIL show a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myProgress.dismiss();
			if (msg.what == Value.SUCCESS) {
				if (FROM_WHERE != 1) {
					notifyDataSetChanged();
				}
			} else if (msg.what == Value.NO_NET) {
				Toast.makeText(activity, R.string.no_net, Toast.LENGTH_SHORT).show();
			} else if (msg.what == Value.FAIL) {
				Toast.makeText(activity, R.string.oper_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
