/*
 * Binds a list of PromoBrand rows into one row layout, keeping a ViewHolder in each view's tag so
 * recycled rows skip the view lookups. Each row shows a name, a starting price and up to three
 * descriptions, and its selected look follows the item's is_selected flag. Tapping the detail area
 * flips that flag, reports the change through SelectChangeListener and redraws the list; tapping
 * the title opens the store's page in WebViewActivity.
 */
package business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.PromoBrand;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyTextUtils;
import commons.SystemUtils;
import commons.Tongji;
import commons.WebViewActivity;

import java.util.ArrayList;

import xlk.marry.business.R;

/**
 * 品牌优惠列表adapter
 *
 */
public class PromoBrandAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Rows owned by the adapter; getList hands out this same list, so callers that flip
	 * is_selected on its items change what getView draws.
	 */
	private ArrayList<PromoBrand> cheapList = new ArrayList<PromoBrand>();
	private ImageLoader mImageLoader;
	private Gson mGson;
	/**
	 * Top padding of the first row, read from the item_space dimension; ItemSpace, read from
	 * view_page_space, is the gap above every other row and below the last one.
	 */
	private int TopSpace = 0;
	private int ItemSpace = 0;

	public PromoBrandAdapter (Context context) {
		mGson = new Gson();
		mContext = context;
		mImageLoader = ImageLoader.getInstance(context);
		ItemSpace = (int) context.getResources().getDimension(R.dimen.view_page_space);
		TopSpace = (int) context.getResources().getDimension(R.dimen.item_space);
	}

	/**
	 * Copies the rows in, then empties the caller's list, so a caller that must keep its list has
	 * to pass a copy. Only references move, so the same PromoBrand objects stay shared with the
	 * caller's other lists.
	 */
	public void setList(ArrayList<PromoBrand> list) {
		cheapList.clear();
		cheapList.addAll(list);
		list.clear();
	}

	public ArrayList<PromoBrand> getList(){
		return cheapList;
	}

	@Override
	public int getCount() {
		return cheapList.size();
	}

	@Override
	public PromoBrand getItem(int position) {
		return cheapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	private class ViewHolder{
		public TextView tvBizName;
		public TextView tvBizPrice;
		public TextView tvDes1;
		public TextView tvDes2;
		public TextView tvDes3;
		public ImageView ivAngle;
		public ImageView ivCashCoupon;
		public RelativeLayout layotuItemTitle;
		public RelativeLayout layoutItemDetail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder _Holder;
		// A null convertView means no recycled row is offered, so the layout is inflated and its
		// views are found once here.
		if (convertView == null) {
			_Holder = new ViewHolder();
			convertView =View.inflate(mContext, R.layout.promotion_brand_item,null);
			_Holder.tvBizName = (TextView) convertView.findViewById(R.id.tv_biz_name);
			_Holder.tvBizPrice = (TextView) convertView.findViewById(R.id.tv_biz_price);
			_Holder.tvDes1 = (TextView) convertView.findViewById(R.id.tv_des_1);
			_Holder.tvDes2 = (TextView) convertView.findViewById(R.id.tv_des_2);
			_Holder.tvDes3 = (TextView) convertView.findViewById(R.id.tv_des_3);
			_Holder.ivAngle = (ImageView) convertView.findViewById(R.id.iv_angle);
			_Holder.ivCashCoupon = (ImageView) convertView.findViewById(R.id.iv_cash_coupon);
			_Holder.layoutItemDetail = (RelativeLayout) convertView.findViewById(R.id.layout_item_detail);
			_Holder.layotuItemTitle = (RelativeLayout) convertView.findViewById(R.id.layout_item_title);
			convertView.setTag(_Holder);
		}else {
			_Holder = (ViewHolder) convertView.getTag();
		}

		RelativeLayout layoutItem = (RelativeLayout) convertView;
		int leftSpace = layoutItem.getPaddingLeft();
		// Position 0 wins over the last-row case, so a single row gets TopSpace above and nothing
		// below. With three rows, row 0 gets TopSpace on top, row 1 ItemSpace on top, and row 2
		// ItemSpace on top and bottom. The current left padding is reused on both sides.
		if (position == 0) {
			layoutItem.setPadding(leftSpace, TopSpace, leftSpace, 0);
		}else if (position == cheapList.size() - 1) {
			layoutItem.setPadding(leftSpace, ItemSpace, leftSpace, ItemSpace);
		}else {
			layoutItem.setPadding(leftSpace, ItemSpace, leftSpace, 0);
		}

		final PromoBrand _PromoBrand = cheapList.get(position);

		_Holder.tvBizName.setText(_PromoBrand.store_name);
		// A store_price of 3999 shows as ￥3999起.
		_Holder.tvBizPrice.setText("￥"+_PromoBrand.store_price+"起");

		String[] _Des;
		// A null cp_set becomes an empty array, which falls into the clearing branch below.
		if (_PromoBrand.cp_set == null) {
			_Des = new String[0];
		}else {
			_Des = _PromoBrand.cp_set;
		}

		// The three description views are filled only when there are exactly three entries.
		// Otherwise they are emptied, so a reused row shows no other store's text.
		if (_Des == null || _Des.length != 3) {
			_Holder.tvDes1.setText("");
			_Holder.tvDes2.setText("");
			_Holder.tvDes3.setText("");
		}else {
			_Holder.tvDes1.setText(_Des[0]);
			_Holder.tvDes2.setText(_Des[1]);
			_Holder.tvDes3.setText(_Des[2]);
		}

		// Both branches set the image and the background, so a recycled row never keeps the
		// previous item's selected look.
		if (_PromoBrand.is_selected) {
			_Holder.ivAngle.setImageResource(R.drawable.coupon_bg_selected);
			_Holder.layoutItemDetail.setBackgroundResource(R.drawable.border_rect_pink);
		}else {
			_Holder.ivAngle.setImageResource(R.drawable.coupon_bg);
			_Holder.layoutItemDetail.setBackgroundResource(R.color.text_color_white);
		}

		Drawable _Cash = mContext.getResources().getDrawable(R.drawable.coupon);
		RelativeLayout.LayoutParams _Params = (android.widget.RelativeLayout.LayoutParams) _Holder.ivCashCoupon.getLayoutParams();
		// When this SystemUtils check is true, the coupon view is sized to 1.5 times the
		// drawable's own size; for example, a 40 by 30 drawable gives 60 by 45. Otherwise the
		// layout's size is left as it is.
		if (SystemUtils.isMiPad()) {
			_Params.width = (int) (1.5 * _Cash.getIntrinsicWidth());
			_Params.height = (int) (1.5 * _Cash.getIntrinsicHeight());
		}

		_Holder.layoutItemDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped on the item itself, so it survives view recycling. The
				// listener is told after the flip: addOne when the row became selected, subOne
				// when it was cleared. The redraw then applies the new background.
				_PromoBrand.is_selected = !_PromoBrand.is_selected;
				if (mListener != null && _PromoBrand.is_selected) {
					mListener.addOne();
				}else if (mListener != null && !_PromoBrand.is_selected) {
					mListener.subOne();
				}
				notifyDataSetChanged();
			}
		});

		_Holder.layotuItemTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.th_pptm_03_1(mContext);
				// The cast means mContext must be an Activity; the page opens with the store's
				// store_url and a fixed title.
				Intent _Intent = new Intent((Activity)mContext, WebViewActivity.class);
				_Intent.putExtra("show_url", _PromoBrand.store_url);
				_Intent.putExtra("title", "商家详情");
				mContext.startActivity(_Intent);
			}
		});

		return convertView;
	}

	private void setCheap(final PromoBrand item,TextView textView) {
		ArrayList<MyTextUtils.TextSizeItem> list = new ArrayList<MyTextUtils.TextSizeItem>();
		int _TextSize = (int) mContext.getResources().getDimension(R.dimen.ur_text_size_5_5);
		MyTextUtils.TextSizeItem textSizeItem = new MyTextUtils.TextSizeItem(R.color.text_color_white, _TextSize, 0, 1);
		list.add(textSizeItem);
	}

	private SelectChangeListener mListener;
	/**
	 * A null listener is ignored, so once a listener is set this method cannot clear it.
	 */
	public void setSelectChangeListener (SelectChangeListener pListener) {
		if (pListener != null) {
			mListener = pListener;
		}
	}

	/**
	 * Called once per tap on a row: addOne after the row becomes selected, subOne after it is
	 * unselected.
	 */
	interface SelectChangeListener {
		void addOne(); // select one;
		void subOne();
	}

}
