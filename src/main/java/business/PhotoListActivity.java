/*
 * Shows the photos of one cheap item, passed in as the "item" extra, as a vertical list of
 * full-width images. onCreate binds the list view and then starts getData, whose background thread
 * posts the item's gid and sid as JSON, copies the returned photo_list into mPhotosUrlArray and
 * signals mHandler. On the main thread the handler removes the progress view and either attaches
 * SimpleImgListAdapter over the URL array or shows a retry view that calls getData again. The
 * worker fills mPhotosUrlArray before sending the success message, which is how the handler finds
 * a filled array.
 */
package business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import base.BaseActivity;

import bean.CheapItem;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageLoader;
import commons.MyLog;
import commons.SystemUtils;

import java.util.HashMap;

import network.HttpWork;

import org.json.JSONArray;

import xlk.marry.business.R;

/**
 * 特价目录中的看图页面
 * 
 */
public class PhotoListActivity extends BaseActivity {
    private static final String TAG = PhotoListActivity.class.getSimpleName();
    private static final int LOAD_DATA_SUCCESS = 100;
    private static final int LOAD_DATA_FAILED = 200;

    private CheapItem mCheapItem;
    private String[] mPhotosUrlArray;// 图片地址数组
    private SimpleImgListAdapter mAdapter;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_photo_list);
        setTitle(getResources().getString(R.string.cheap_top_3_text));
        // Must be set before getData runs, because the worker thread reads its gid and sid.
        mCheapItem = (CheapItem) getIntent().getSerializableExtra("item");
        // initView comes before getData because the handler later attaches the adapter to
        // mListView.
        initView();
        getData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_photo_list);
        mListView.setDividerHeight(0);
    }

    /**
     * 下载网络数据
     */
    private void getData() {
        showProgress();
        // The request runs off the main thread, and each branch below ends by sending one message
        // to mHandler, which also removes the progress view shown above.
        new Thread() {
            @Override
            public void run() {
                HttpWork _Work = new HttpWork(PhotoListActivity.this);
                Gson _Gson = new Gson();
                HashMap<String, Object> _RequsetMap = new HashMap<String, Object>();
                _RequsetMap.put("gid", mCheapItem.gid);
                _RequsetMap.put("sid", mCheapItem.sid);
                String _ReqJson = _Gson.toJson(_RequsetMap);
                MyLog.i(TAG, "ReqJson>>" + _ReqJson);
                String _Res = _Work.getLatestPromoDetailsPhotos(_ReqJson);
                MyLog.i(TAG, "ResJson>>" + _Res);
                if (!TextUtils.isEmpty(_Res)) {
                    String _Type = SystemUtils.ParseJson(_Res, "type");
                    // Only a type of "2" leads to parsing; an empty or different type counts as
                    // failure, and so does an empty or unparsable photo_list.
                    if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
                        try {
                            JSONArray _Array = new JSONArray(SystemUtils.ParseJson(_Res, "photo_list"));
                            if (_Array.length() > 0) {
                                // The array is filled completely before the success message is
                                // queued.
                                mPhotosUrlArray = new String[_Array.length()];
                                for (int i = 0; i < _Array.length(); i++) {
                                    mPhotosUrlArray[i] = _Array.getString(i);
                                }
                                mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                        }
                    } else {
                        mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }
        }.start();
    }

    /**
     * 更新ui
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeProgress();
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // The adapter is built only on the first success; a later success leaves the
                    // existing adapter and its array in place.
                    if (mAdapter == null) {
                        mAdapter = new SimpleImgListAdapter(mPhotosUrlArray);
                        mListView.setAdapter(mAdapter);
                    }
                    break;
                case LOAD_DATA_FAILED:
                    // Clicking the retry view restarts the whole download, including a new
                    // progress view.
                    showNoNetView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData();
                        }
                    }, getResources().getString(R.string.refresh));
                    break;
            }
        }
    };

    /**
     * Per-row cache of the image view, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    class ImgHolder {
        private ImageView ivPhoto;
    }

    /**
     * Wraps a fixed URL array; the count and items come straight from it, and the id of a row is
     * its position.
     */
    private class SimpleImgListAdapter extends BaseAdapter {
        private String[] mPhotosUrl;

        public SimpleImgListAdapter(String[] pPhotosUrlArray) {
            this.mPhotosUrl = pPhotosUrlArray;
        }

        @Override
        public int getCount() {
            return mPhotosUrl.length;
        }

        @Override
        public Object getItem(int position) {
            return mPhotosUrl[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImgHolder _Holder;
            if (convertView == null) {
                _Holder = new ImgHolder();
                convertView = View.inflate(PhotoListActivity.this, R.layout.simple_photo_item, null);
                _Holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_simple_photo);
                convertView.setTag(_Holder);
            } else {
                _Holder = (ImgHolder) convertView.getTag();
            }

            // Loads the row's URL into the possibly recycled ImageView, with the loading drawable
            // shown in the meantime.
            ImageLoader.getInstance(PhotoListActivity.this).displayImage(mPhotosUrl[position], _Holder.ivPhoto,
                    R.drawable.loading_img);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _Holder.ivPhoto.getLayoutParams();
            // A negative width is the match_parent or wrap_content constant; the first time a
            // row's params are seen they become an explicit screen width, and because the same
            // params object is changed in place, later binds of that view skip this branch.
            if (params.width < 0) {// 填充满屏幕
                params.width = Constants.screenWidth;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // Other rows get the margin reset to 0 because a recycled view may have been the last
            // row; with 5 URLs only position 4 gets the item_space margin.
            if (position == mPhotosUrl.length - 1) {// 最后一项,增加下边距
                params.bottomMargin =
                        (int) PhotoListActivity.this.getResources().getDimension(R.dimen.item_space);
            } else {
                params.bottomMargin = 0;
            }
            return convertView;
        }

    }
}
