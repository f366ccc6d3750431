/*
 * Turns a list of PromoBiz entries into rows showing a main picture, a store name and promotion
 * text, where tapping opens a WebViewActivity. setList copies the given entries into the adapter's
 * own list and empties the argument, so callers pass a list they no longer need. getView recycles
 * rows through ViewHolder, sets spacing by position, binds the item's picture and texts, and
 * attaches new click listeners for the current item on every call. The context must be an
 * Activity, because each click listener casts it before building the intent.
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

import bean.PromoBiz;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.SystemUtils;
import commons.Tongji;
import commons.WebViewActivity;

import java.util.ArrayList;

import xlk.marry.business.R;

public  class PromoBizAdapter extends BaseAdapter {
    private static final String TAG = PromoBizAdapter.class.getSimpleName();
    private Context mContext;
    private ImageLoader mImageLoader;

    private ArrayList<PromoBiz> mBizPromoList = new ArrayList<PromoBiz>();
    private Gson mGson = new Gson();
    /**
     * Pixel spacing read from dimension resources in the constructor: mTopSpace is the top padding
     * of the first row, and mItemSpace is the gap above later rows and below the last one.
     */
    private int mTopSpace = 0;
    private int mItemSpace = 0;

    public PromoBizAdapter(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance(context);
        mItemSpace = (int) context.getResources().getDimension(R.dimen.view_page_space);
        mTopSpace = (int) context.getResources().getDimension(R.dimen.item_space);
    }

    /**
     * After this call the argument is empty, and the caller must call notifyDataSetChanged itself,
     * as PromoBizFrag does.
     */
    public void setList(ArrayList<PromoBiz> list) {
        mBizPromoList.clear();
        mBizPromoList.addAll(list);
        list.clear();
    }

    /**
     * Returns the adapter's own list field, so changes made through it show after the next
     * notifyDataSetChanged.
     */
    public ArrayList<PromoBiz> getList() {
        return mBizPromoList;
    }

    @Override
    public int getCount() {
        return mBizPromoList.size();
    }

    @Override
    public PromoBiz getItem(int position) {
        return mBizPromoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _Holder;
        if (null == convertView) {
            _Holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.promotion_biz_item, null);
            _Holder.tvBizName = (TextView) convertView.findViewById(R.id.tv_biz_name);
            _Holder.tvPromoDes = (TextView) convertView.findViewById(R.id.tv_promo_des);
            _Holder.tvPromo = (TextView) convertView.findViewById(R.id.tv_promo);
            _Holder.ivMainPic = (ImageView) convertView.findViewById(R.id.iv_main_pic);
            _Holder.layoutPromo = (RelativeLayout) convertView.findViewById(R.id.layout_promo);
            convertView.setTag(_Holder);
        } else {
            _Holder = (ViewHolder) convertView.getTag();
        }

        // The row root must be a RelativeLayout for this cast; the right padding is set to the
        // layout's left padding, so both sides keep that value.
        RelativeLayout _ItemView = (RelativeLayout) convertView;
        int _LeftSpace = _ItemView.getPaddingLeft();
        // With a single item, position 0 is also the last and the first branch wins, so that row
        // gets mTopSpace on top and no bottom padding; in a list of three, the rows get top and
        // bottom padding of (mTopSpace, 0), (mItemSpace, 0) and (mItemSpace, mItemSpace).
        if (position == 0) {
            // 第一个item仅仅设置顶部间距
            _ItemView.setPadding(_LeftSpace, mTopSpace, _LeftSpace, 0);
        } else if (position == mBizPromoList.size() - 1) {
            // 最后一个item设置上下间距
            _ItemView.setPadding(_LeftSpace, mItemSpace, _LeftSpace, mItemSpace);
        } else {
            _ItemView.setPadding(_LeftSpace, mItemSpace, _LeftSpace, 0);
        }

        final PromoBiz _Item = mBizPromoList.get(position);
        // The tag is set before displayImage so it is already on the view when the image is
        // requested.
        _Holder.ivMainPic.setTag(R.string.image_crop_inside, mContext.getString(R.string.image_crop_inside));
        mImageLoader.displayImage(_Item.pic, _Holder.ivMainPic, R.drawable.loading_img);

        _Holder.tvBizName.setText(_Item.sname);
        _Holder.tvPromoDes.setText(_Item.name);

        // Listeners are replaced on every bind so that a recycled row opens the item it currently
        // shows; _Item is final so these listeners can capture it.
        _Holder.tvBizName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _Intent = new Intent((Activity) mContext, WebViewActivity.class);
                _Intent.putExtra("show_url", _Item.store_url);
                _Intent.putExtra("title", "商家详情");
                mContext.startActivity(_Intent);
            }
        });

        // Only the promotion area records a Tongji event and opens coupon_url; the name and the
        // rest of the row open store_url.
        _Holder.layoutPromo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tongji.th_sjyh_01_1(mContext);
                Intent _Intent = new Intent((Activity) mContext, WebViewActivity.class);
                _Intent.putExtra("title", "优惠详情");
                _Intent.putExtra("show_url", _Item.coupon_url);
                mContext.startActivity(_Intent);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _Intent = new Intent((Activity) mContext, WebViewActivity.class);
                _Intent.putExtra("show_url", _Item.store_url);
                _Intent.putExtra("title", "商家详情");
                mContext.startActivity(_Intent);
            }
        });

        // The promotion label is sized to 1.3 times the discount drawable's intrinsic size, so a
        // 100 x 60 drawable gives 130 x 78; the existing params object is changed in place.
        if (SystemUtils.isMiPad()) {
            Drawable _Discount = mContext.getResources().getDrawable(R.drawable.img_discount_bg);
            RelativeLayout.LayoutParams _Params = (RelativeLayout.LayoutParams) _Holder.tvPromo.getLayoutParams();
            _Params.width = (int) (1.3 * _Discount.getIntrinsicWidth());
            _Params.height = (int) (1.3 * _Discount.getIntrinsicHeight());
        }
        return convertView;
    }

    /**
     * Row view references, cached in the row's tag by getView.
     */
    private class ViewHolder {
        public ImageView ivMainPic;
        public TextView tvBizName;// 商户名
        public TextView tvPromo;// 优惠折扣信息
        public TextView tvPromoDes;// 优惠介绍
        public RelativeLayout layoutPromo;
    }
}
