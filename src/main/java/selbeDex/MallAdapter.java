/*
 * Binds a list of MallItem records to rows of mall_item_layout and opens a MallDetailWebView for
 * the tapped row. setList fills the adapter's own copy of the data. getView then reuses or
 * inflates a row and fills its text, badges, stars, distance and table count from the item. It
 * calls setTableMoney for the styled price and createTagList, which builds chips through
 * createTextTag. The row's click listener records a Tongji event chosen by the item's own
 * item_type and passes the shop URL, name and phone number on as Intent extras.
 */
package selbeDex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.MallItem;

import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.StarProgress;

import java.util.ArrayList;

import view.FlowLayout;

import xlk.marry.business.R;

public class MallAdapter extends BaseAdapter {
	public ArrayList<MallItem> MallList;
	private Activity activity;
	private Resources resources;

	private int item_type;

	public MallAdapter(Activity context, int item_type) {
		super();
		MallList = new ArrayList<MallItem>();
		this.activity = context;
		this.item_type = item_type;
		resources = activity.getResources();
	}

	/**
	 * Copies the items into MallList, then empties the caller's list, so the caller can't read it
	 * afterwards. Passing MallList itself leaves the adapter empty.
	 */
	public void setList(ArrayList<MallItem> list) {
		MallList.clear();
		MallList.addAll(list);
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return MallList.size();
	}

	@Override
	public MallItem getItem(int position) {
		return MallList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflating and findViewById. The holder is stored as the row's
		// tag, and a recycled row gets it back from there.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.mall_item_layout,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.zheng = (ImageView) convertView.findViewById(R.id.zheng);
			holder.xian = (ImageView) convertView.findViewById(R.id.xian);
			holder.di = (ImageView) convertView.findViewById(R.id.di);
			holder.te = (ImageView) convertView.findViewById(R.id.te);
			holder.te = (ImageView) convertView.findViewById(R.id.te);
			holder.starProgress = new StarProgress(
					(LinearLayout) convertView.findViewById(R.id.star_progress));
			holder.table_money = (TextView) convertView
					.findViewById(R.id.table_money);
			holder.table_num = (TextView) convertView
					.findViewById(R.id.table_num);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			
			holder.flow_layout = (FlowLayout) convertView
					.findViewById(R.id.flow_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final because the click listener below reads it after getView returns.
		final MallItem item = MallList.get(position);

		holder.title.setText(item.sname);

		// Each view is set in both branches because rows are recycled, and a row would otherwise
		// keep the previous item's visibility or text.
		if (TextUtils.isEmpty(item.coupon)) {
			holder.coupon.setVisibility(View.GONE);
		}else {
			holder.coupon.setVisibility(View.VISIBLE);
			holder.coupon.setText("优惠券："+item.coupon);
		}
		
		// Distance is in metres. Zero hides the label, values under 1000 show as metres, and
		// larger ones are divided by 1000 and passed to siSheWuRu with 2. For example, 2345
		// becomes 2.345 before that call.
		if (item.distance == 0) {
			holder.distance.setVisibility(View.GONE);
		} else if (item.distance < 1000) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText("< " + item.distance + "米");
		} else {
			holder.distance.setVisibility(View.VISIBLE);
			double distance = SystemUtils.siSheWuRu(item.distance * 1F / 1000F, 2);
			holder.distance.setText("< " + distance + "公里");
		}

		setTableMoney(holder.table_money, item);
		createTagList(holder.flow_layout, item);

		// Each badge shows only when its flag is exactly 1, and any other value hides it.
		if (item.zheng == 1) {
			holder.zheng.setVisibility(View.VISIBLE);
		} else {
			holder.zheng.setVisibility(View.GONE);
		}
		if (item.xian == 1) {
			holder.xian.setVisibility(View.VISIBLE);
		} else {
			holder.xian.setVisibility(View.GONE);
		}
		if (item.di == 1) {
			holder.di.setVisibility(View.VISIBLE);
		} else {
			holder.di.setVisibility(View.GONE);
		}
		if (item.te == 1) {
			holder.te.setVisibility(View.VISIBLE);
		} else {
			holder.te.setVisibility(View.GONE);
		}

		// A grade of 0 hides the stars rather than drawing an empty rating.
		if (item.grade == 0) {
			holder.starProgress.setVisibility(View.GONE);
		} else {
			holder.starProgress.setVisibility(View.VISIBLE);
			holder.starProgress.setProgress(item.grade);
		}
		
		// Only hotel items show a table count. It is hidden when max_number is not positive or the
		// price is "0-0", though its text is still set. max_capacity 1 means tables, 2 means
		// people, and anything else clears the text.
		if (item.item_type == Value.ITEM_WEDDING_HOTEL) {
			if (item.max_number <= 0 || item.price_range.equals("0-0")) {
				holder.table_num.setVisibility(View.GONE);
			}else {
				holder.table_num.setVisibility(View.VISIBLE);
			}

			if (item.max_capacity == 1) {
				holder.table_num.setText("最大" + item.max_number + "桌");
			} else if (item.max_capacity == 2) {
				holder.table_num.setText("最多" + item.max_number + "人");
			}else {
				holder.table_num.setText("");
			}
		}else {
			holder.table_num.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, replacing the one a recycled row had for its
		// earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.item_type == Value.ITEM_WEDDING_HOTEL) {
					Tongji.hyjd_08_1(activity);
				} else if (item.item_type == Value.ITEM_WEDDING_PHOTO) {
					Tongji.hssy_08_1(activity);
				} else if (item.item_type == Value.ITEM_WEDDING_CELEBRATION) {
					Tongji.hqfw_08_1(activity);
				}

				Intent intent = new Intent();
				intent.setClass(activity, MallDetailWebView.class);
				intent.putExtra("url", item.shop_url);
				intent.putExtra("title", item.sname);
				intent.putExtra("phone_num", item.phone_num);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Builds the price as "¥" plus the range, or "¥面议" for "0-0", followed by a unit. Only the
	 * part before the unit is coloured red and resized. For a hotel with "10-20", the text is
	 * "¥10-20元/桌" and the span covers indices 0 to 6.
	 */
	private void setTableMoney(TextView tv, MallItem item) {
		String showStr;
		if (item.item_type == Value.ITEM_WEDDING_HOTEL) {
			showStr = "元/桌";
		} else {
			showStr = "元";
		}
		String textStr;
		if (item.price_range.equals("0-0")) {
			textStr = "¥面议";
		}else {
			textStr = "¥" + item.price_range;
		}
		showStr = textStr + showStr;

		int start = 0;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = activity.getResources().getColor(R.color.text_red);
		// With EXCLUSIVE_INCLUSIVE, text inserted right at end would also turn red, but the string
		// is never edited after this.
		textSpan.setSpan(new ForegroundColorSpan(red_color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int) activity.getResources().getDimension(
				R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(textSpan);
	}

	private class ViewHolder {
		TextView title;
		ImageView zheng;
		ImageView xian;
		ImageView di;
		ImageView te;
		StarProgress starProgress;
		TextView table_money;
		TextView table_num;
		TextView distance;
		TextView coupon;
		FlowLayout flow_layout;
	}

	private TextView createTextTag(String str) {
		TextView text_tag = new TextView(activity);
		text_tag.setText(str);
		text_tag.setBackgroundColor(resources.getColor(R.color.select));
		// getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid scaling it
		// a second time.
		text_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				resources.getDimension(R.dimen.ur_text_size_4));
		text_tag.setTextColor(resources.getColor(R.color.text_gray_1));

		int left = resources.getDimensionPixelSize(R.dimen.space_5);
		int top = resources.getDimensionPixelSize(R.dimen.space_2);
		text_tag.setPadding(left, top, left, top);

		return text_tag;
	}

	/**
	 * The old chips are removed first because the FlowLayout belongs to a recycled row. Chips from
	 * column_1 come before those from column_2. A value such as "a,,b" yields an empty chip, while
	 * trailing commas are dropped by split.
	 */
	private void createTagList(FlowLayout flowLayout,MallItem mallItem) {
		flowLayout.removeAllViews();

		if (!(TextUtils.isEmpty(mallItem.column_1))) {
			String[] array_1 = mallItem.column_1.split(",");
			for (int i = 0; i < array_1.length; i++) {
				flowLayout.addView(createTextTag(array_1[i]));
			}
		}

		if (!(TextUtils.isEmpty(mallItem.column_2))) {
			String[] array_2 = mallItem.column_2.split(",");
			for (int i = 0; i < array_2.length; i++) {
				flowLayout.addView(createTextTag(array_2[i]));
			}
		}
	}
}
