/*
 * Shows a paged, pull-to-refresh list of store promotions for the city in the user's saved
 * selection. getData sends the city code, a cursor and a page size from a background thread. A
 * page that comes back is merged into mAllPromoLIst on the main thread by a posted Runnable, and a
 * status message then lets mHandler stop the list's refresh or load-more state and hand a copy of
 * the merged list to PromoBizAdapter. onRefresh clears the cursor so that the next page replaces
 * the list, while onLoadMore keeps it so that pages are appended. A broadcast receiver, registered
 * in onCreate and removed in onDestroy, starts a refresh when its action arrives.
 */
package business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import bean.PromoBiz;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import org.json.JSONArray;

import view.XListView;

import xlk.marry.business.R;

/**
 * 商家优惠界面
 * 
 */
public class PromoBizFrag extends BaseFragment implements XListView.IXListViewListener {
    private static final String TAG = PromoBizFrag.class.getSimpleName();

    private Gson mGson = new Gson();
    private XListView mListView;
    /**
     * Page size sent as limit, and also the merged-list size below which loading more is turned
     * off.
     */
    private int ONE_PAGE_NUM = 20;
    /**
     * An empty value requests the first page. After a page arrives, it holds the server cursor, or
     * "-1" when the server returns none or "null".
     */
    private String mLastCouponid = "";
    private PromoBizAdapter mAdapter;
    private HttpWork mHttpWork;

    /**
     * Values for mActionType, followed by a message code for a server reply that has no data.
     */
    private final int ACTION_RELOAD = 10;
    private final int ACTION_GETMORE = 20;
    private final int HAVE_NO_DATA = 1000;

    /**
     * The gesture that started the current load; it is 0 for the initial load, so the handler then
     * stops neither the refresh indicator nor the load-more indicator.
     */
    private int mActionType = 0;
    /** Numbers each request; only the page of the latest one is kept. */
    private int mRequestCount = 0;
    /**
     * All pages received since the last refresh; it is written only inside the posted Runnable on
     * the handler's thread.
     */
    private ArrayList<PromoBiz> mAllPromoLIst = new ArrayList<PromoBiz>();// 全部优惠列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        registerBoradcastReceiver();
        mHttpWork = HttpWork.getInstance(getActivity());
        mAdapter = new PromoBizAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.promotion_xlist_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.lv_promotion);
        mListView.setXListViewListener(this);
        mListView.setDividerHeight(0);

        // The first load starts once the list view exists, because getData and the handler both
        // use mListView.
        showProgress();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        mListView.setPullLoadEnable(true);// 每次都要重新刷新底部加载更多状态
        // The request number and cursor are copied on the calling thread, and the worker and the
        // posted Runnable use these copies, so a later refresh that changes mLastCouponid cannot
        // change what this request sends or how its page is merged.
        final int _Request = ++mRequestCount;
        final String _SentCouponid = mLastCouponid;
        new Thread() {
            @Override
            public void run() {

                // The saved selection is JSON, and only its city_code is sent.
                String _UserInfo = BizData.getUserSelectedInfo(getActivity());
                HashMap<String, Object> _UserMap =
                        mGson.fromJson(_UserInfo, new TypeToken<HashMap<String, Object>>() {
                        }.getType());

                HashMap<String, Object> _JsonMap = new HashMap<String, Object>();
                _JsonMap.put("city_code", _UserMap.get("city_code"));
                _JsonMap.put("last_coupon_id", _SentCouponid);
                _JsonMap.put("limit", ONE_PAGE_NUM);
                String _JsonStr = mGson.toJson(_JsonMap);
                MyLog.i(TAG, "商家优惠JsonStr = " + _JsonStr);
                String _Result = mHttpWork.getBizPromotionList(_JsonStr);
                MyLog.i(TAG, "商家优惠Result = " + _Result);
                if (!TextUtils.isEmpty(_Result)) {
                    String _Type = SystemUtils.ParseJson(_Result, "type");
                    // A type of "2" with a non-empty coupon_list is a page, "1" means no data, any
                    // other type is an error, and an empty reply is treated as no network.
                    if (_Type.equals("2")) {
                        final String _LastCouponid = SystemUtils.ParseJson(_Result, "last_coupon_id");
                        String _ListStr = SystemUtils.ParseJson(_Result, "coupon_list");
                        try {
                            JSONArray _JsonArray = new JSONArray(_ListStr);
                            if (_JsonArray.length() > 0) {
                                final ArrayList<PromoBiz> _PagePromoLIst =
                                        mGson.fromJson(_ListStr, new TypeToken<ArrayList<PromoBiz>>() {
                                        }.getType());
                                // The shared list and cursor are changed on the main thread, where
                                // the handler reads them; a page from a request that a later one
                                // has replaced is dropped, and a page asked for with no cursor is
                                // the first one.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (_Request != mRequestCount) {
                                            return;
                                        }
                                        // A reply cursor of "87" is stored as it is, so the next
                                        // load more sends "87"; a missing or "null" cursor becomes
                                        // "-1", and because that value is not empty, a later load
                                        // more that sends it is not treated as a first page.
                                        mLastCouponid = TextUtils.isEmpty(_LastCouponid) || _LastCouponid.equals("null") ? "-1" : _LastCouponid;
                                        if (TextUtils.isEmpty(_SentCouponid)) {
                                            // 使用下拉刷新时候先清空list再加入数据，使用加载更多的时候不需要清空
                                            mAllPromoLIst.clear();
                                        }
                                        mAllPromoLIst.addAll(_PagePromoLIst);
                                    }
                                });
                                // This is queued after the Runnable on the same handler, so the
                                // merge has run by the time SUCCESS is handled; if the Runnable
                                // dropped a page from an older request, SUCCESS only shows the
                                // current list again.
                                mHandler.sendEmptyMessage(Value.SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(Value.ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(Value.ERROR);
                        }
                    } else if (_Type.equals("1")) {
                        // 这是没有数据的情况
                        mHandler.sendEmptyMessage(HAVE_NO_DATA);
                    } else {
                        // 这是错误的情况
                        mHandler.sendEmptyMessage(Value.ERROR);
                    }
                } else {
                    mHandler.sendEmptyMessage(Value.NO_NET);
                }
            }
        }.start();
    }

    /**
     * Created on the thread that constructs the fragment, so both the messages and the posted
     * Runnables run on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity is gone or finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            removeProgress();

            if (mActionType == ACTION_GETMORE) {
                mListView.stopLoadMore();
            } else if (mActionType == ACTION_RELOAD) {
                mListView.stopRefresh();
            }

            if (msg.what == Value.SUCCESS) {
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mAdapter);
                }
                // The check uses the merged list: a first page of 15 entries turns load more off,
                // but once the list holds 20 or more entries this test no longer turns it off.
                if (mAllPromoLIst.size() < ONE_PAGE_NUM) {
                    // 判断还剩几页,如果没了,就需要禁掉底部的自动加载更多按钮
                    mListView.setPullLoadEnable(false);
                }
                // A clone is passed because setList empties its argument, and mAllPromoLIst must
                // keep its entries for the next appended page.
                mAdapter.setList((ArrayList<PromoBiz>) mAllPromoLIst.clone());
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == HAVE_NO_DATA) {
                // An empty reply to load more only ends paging; on the first load or a refresh it
                // shows the empty view.
                if (mActionType != ACTION_GETMORE) {
                    showEmptyView(getResources().getString(R.string.have_no_promo));// 显示界面上的无数据信息
                } else {
                    mListView.setPullLoadEnable(false);
                }
            } else if (msg.what == Value.NO_NET) {
                // No network and error both turn off pull to refresh and load more; the next
                // getData turns load more back on, but not pull to refresh.
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(false);
                showEmptyView(getResources().getString(R.string.have_no_promo));// 显示无数据信息
            } else if (msg.what == Value.ERROR) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(false);
                showEmptyView(getResources().getString(R.string.have_no_promo));// 显示无数据信息
            }
        };
    };

    @Override
    public void onRefresh() {
        // An empty cursor marks the request as a first page, so its result replaces the list.
        mLastCouponid = "";
        mActionType = ACTION_RELOAD;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Keeps mLastCouponid, so the server continues from the last page's cursor.
        mActionType = ACTION_GETMORE;
        getData();
    }

    // 收藏参数丢失刷新列表
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_SYNC_COOKIES_FAVORITE");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String _Action = intent.getAction();
            // Every time this action is received, the list reloads from the first page.
            if (_Action.equals("ACTION_SYNC_COOKIES_FAVORITE")) {
                onRefresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }
}
