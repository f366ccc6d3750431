/*
 * Feeds discounted offers into list rows, each showing a picture, shop and goods names, a
 * struck-through market price, the offer price, a discount label and a live countdown. A
 * CountDownTimer started in the constructor ticks once a second. Each tick lowers every item's
 * end_time through minusSeconds and calls notifyDataSetChanged, so getView rebuilds the countdown
 * from end_time minus start_time. Tapping a row opens PromoLatestDetail with that row's CheapItem,
 * and destory stops the ticking.
 */
package business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.CheapItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyTextUtils;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;

import xlk.marry.business.R;

public class PromoLatestAdapter extends BaseAdapter {

	private ArrayList<CheapItem> cheapList = new ArrayList<CheapItem>();

	private Gson gson = new Gson();

	private ImageLoader imageLoader;

	private Context mContext;

	private CountDownTimer timer;// 定时器

	private int TopSpace = 0;

	private int ItemSpace = 0;

	public PromoLatestAdapter(Context pContext) {
		mContext = pContext;
		imageLoader = ImageLoader.getInstance(pContext);
		ItemSpace = (int) pContext.getResources().getDimension(R.dimen.view_page_space);
		TopSpace = (int) pContext.getResources().getDimension(R.dimen.item_space);
		// 86,400,000 ms at a 1,000 ms interval gives one tick per second for 24 hours; onFinish is
		// empty, so after that the countdowns stop changing.
		timer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Every tick decrements end_time on the shared CheapItem objects by one second, down
				// to no time left, and then redraws the whole list.
				minusSeconds();
				notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
			}
		};
		timer.start();// 启动定时；
	}

	/**
	 * After this the adapter no longer redraws on its own; the null check makes a second call
	 * harmless.
	 */
	public void destory() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Copies the rows, then empties the caller's list. No redraw is requested here; the next timer
	 * tick, within a second, shows the new rows as long as the timer still runs.
	 */
	public void setList(ArrayList<CheapItem> list) {
		cheapList.clear();
		cheapList.addAll(list);
		list.clear();
	}

	public ArrayList<CheapItem> getList() {
		return cheapList;
	}

	/**
	 * Works in whole seconds and stops at zero time left, e.g. end 100 and start 98 become 99,
	 * then 98, then stay there.
	 */
	private void minusSeconds() {
		for (int i = 0; i < cheapList.size(); i++) {
			CheapItem item = cheapList.get(i);
			if (item.end_time > item.start_time) {
				item.end_time = item.end_time - 1;
			}
		}
	}

	@Override
	public int getCount() {
		return cheapList.size();
	}

	@Override
	public CheapItem getItem(int position) {
		return cheapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached as its tag, so the strike-through
		// is set once and recycled rows keep it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.promotion_item, null);
			holder.item_view = convertView.findViewById(R.id.item_view);
			holder.hotel_pic = (ImageView) convertView.findViewById(R.id.hotel_pic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.market_price = (TextView) convertView.findViewById(R.id.market_price);
			holder.act_price = (TextView) convertView.findViewById(R.id.act_price);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.countDown = (TextView) convertView.findViewById(R.id.countDown);
			setStrikeThruLine(holder.market_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final CheapItem item = cheapList.get(position);
		holder.hotel_pic.setTag(R.string.image_crop_inside, mContext.getResources().getString(R.string.image_crop_inside));
		imageLoader.displayImage(item.pic, holder.hotel_pic, R.drawable.loading_img);
		holder.title.setText("[" + item.sname + "]" + item.gname);
		// Stored prices are divided by 100 before the ¥ sign is added.
		holder.market_price.setText("¥" + item.market_price / 100);
		holder.act_price.setText("¥" + item.act_price / 100);
		setCheap(item, holder.tvDiscount);
		RelativeLayout root_view = (RelativeLayout) convertView;
		int leftSpace = root_view.getPaddingLeft();
		// First row: TopSpace above, nothing below; last row: ItemSpace above and below; others:
		// ItemSpace above. A one-row list matches position 0 first, so it gets no bottom gap. The
		// layout's left padding is reused on both sides.
		if (position == 0) {
			root_view.setPadding(leftSpace, TopSpace, leftSpace, 0);
		} else if (position == cheapList.size() - 1) {
			root_view.setPadding(leftSpace, ItemSpace, leftSpace, ItemSpace);
		} else {
			root_view.setPadding(leftSpace, ItemSpace, leftSpace, 0);
		}
		setTextDifferentColor(holder.countDown, item);
		holder.item_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.th_zxth_02_1(mContext);
				Intent _Intent = new Intent(mContext, PromoLatestDetail.class);
				_Intent.putExtra("item", item);
				mContext.startActivity(_Intent);
			}
		});
		
		// 度折扣样式进行适配
		
		if(SystemUtils.isMiPad()){
			// On this device type the label becomes 1.3 times its background image, e.g. a 60×40
			// image gives 78×52.
			Drawable _Discount = mContext.getResources().getDrawable(R.drawable.img_discount_bg);
			RelativeLayout.LayoutParams _Params = (RelativeLayout.LayoutParams) holder.tvDiscount.getLayoutParams();
			_Params.width = (int) (1.3*_Discount.getIntrinsicWidth());
			_Params.height = (int) (1.3*_Discount.getIntrinsicHeight());
		}
		return convertView;
	}

	private class ViewHolder {

		public View item_view;

		public ImageView hotel_pic;

		public TextView title;

		public TextView market_price;

		public TextView act_price;

		public TextView countDown;

		public TextView tvDiscount;// 折扣

	}

	/**
	 * 设置折扣
	 */
	private void setCheap(CheapItem item, TextView textView) {
		// Discount is the offer price over the market price times ten, in float, e.g. 6800 and
		// 8500 give 8.0, which is passed with 1 to siSheWuRu and followed by 折. A zero market
		// price gives Infinity or NaN text rather than an exception.
		float market_price = item.market_price;
		float act_price = item.act_price;
		String discountText = SystemUtils.siSheWuRu((act_price / market_price * 10f) + "", 1) + "折";
		ArrayList<MyTextUtils.TextSizeItem> list = new ArrayList<MyTextUtils.TextSizeItem>();
		int _TextSize =(int) mContext.getResources().getDimension(R.dimen.ur_text_size_5_5);
		MyTextUtils.TextSizeItem textSizeItem = new MyTextUtils.TextSizeItem(R.color.text_color_white, _TextSize, 0, 1);
		list.add(textSizeItem);
		MyTextUtils.setTextDifferentSize(mContext, textView, discountText, list);
	}

	/**
	 * 整段字符串部分字符改变颜色
	 */
	private void setTextDifferentColor(TextView textView, CheapItem item) {
		String countDownStr = "剩余X天Y时Z分W秒";

		String[] span = getTimeSpan(item);

		countDownStr = countDownStr.replace("X", span[0]);
		countDownStr = countDownStr.replace("Y", span[1]);
		countDownStr = countDownStr.replace("Z", span[2]);
		countDownStr = countDownStr.replace("W", span[3]);
		Spannable textSpan = new SpannableString(countDownStr);
		int red_color = mContext.getResources().getColor(R.color.text_red);
		// Searching from the previous match's end colours the numbers in order even when values
		// repeat: in 剩余1天1时1分1秒 the four 1s are found at indices 2, 4, 6 and 8.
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
		long span_time = item.end_time - item.start_time;
		// Splits the seconds left into days, hours, minutes and seconds, e.g. 90061 gives 1, 1, 1,
		// 1 (86400 + 3600 + 60 + 1).
		String span[] = { (int) (span_time / (24 * 60 * 60)) + "", (int) (span_time % (24 * 60 * 60)) / (60 * 60) + "", (int) (span_time % (24 * 60 * 60) % (60 * 60)) / 60 + "", (int) (span_time % (24 * 60 * 60) % (60 * 60) % 60) + "" };
		return span;
	}

	/**
	 * TextView加入删除线
	 */
	private void setStrikeThruLine(TextView textView) {
		// setFlags replaces all paint flags with strike-through, which clears anti-aliasing, so
		// the next line turns it back on.
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		textView.getPaint().setAntiAlias(true);// 去锯齿
	}

}
