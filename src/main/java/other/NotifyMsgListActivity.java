/*
 * Shows server notifications in a pull-to-refresh list that loads further pages on demand. getData
 * runs on a worker thread, requests the page after mLastId, parses it into mMsgList and sends an
 * outcome code to mHandler. On the main thread the handler ends the refresh or load-more
 * indicator, and dealData either replaces the adapter rows or appends the new page.
 * mListActionType, set by onRefresh and onLoadMore before each request, decides which.
 */
package other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import base.BaseActivity;

import bean.NotifyMsg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import org.json.JSONArray;
import org.json.JSONException;

import view.XListView;

import xlk.marry.business.R;

public class NotifyMsgListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = NotifyMsgListActivity.class.getSimpleName();

	/** 列表操作的类型 */
	private int mListActionType = LIST_REFRESH;

	/** 刷新 */
	private static final int LIST_REFRESH = 400;
	/** 加载更多 */
	private static final int LIST_LOADMORE = 500;

	/** 请求成功 */
	private static final int REQUEST_DATA_SUCCESS = 100;

	/** 服务器异常 */
	private static final int REQUEST_DATA_FAILED = 200;

	/** 加载至最后一页的推送消息 */
	private static final int LAST_PAGE = 300;
	
	private XListView xlvNofityMsg;
	/** 消息列表Adapter */
	private NotifyMsgAdapter mMsgAdapter;

	/** 默认一页的条数 */
	private String mOnePageNum = "20";
	/**
	 * Paging cursor the server returns with each page; blank means start from the newest page.
	 */
	private String mLastId;

	/** 通知消息集合 */
	private ArrayList<NotifyMsg> mMsgList = new ArrayList<NotifyMsg>();

	/** 网络访问器 */
	private HttpWork mHttpWork;

	private Gson mGson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_notify_msg_list);

		initView();
		mHttpWork = HttpWork.getInstance(this);
		mGson = new Gson();
		showProgress();
		getData();
	}
	
	private void initView(){
		setTitle("通知消息");
		
		xlvNofityMsg = (XListView) findViewById(R.id.xlv_notify_msg);
		xlvNofityMsg.setXListViewListener(this);
		xlvNofityMsg.setDivider(null);
	}
	
	/**
	 * 获取消息数据
	 */
	private void getData(){
		// Re-enabled before every request, so a refresh brings back load-more after LAST_PAGE
		// turned it off.
		xlvNofityMsg.setPullLoadEnable(true);
		new Thread(){

			@Override
			public void run() {
				HashMap<String, Object> _JsonMap = new HashMap<String, Object>();
				// With no cursor, last_id is left out and the server is asked for the newest page.
				if(!TextUtils.isEmpty(mLastId)){
					_JsonMap.put("last_id", mLastId);
				}
				// A fixed IMEI string and the page size "20" are sent with every request.
				_JsonMap.put("IMEI", "000000000000000");
				_JsonMap.put("limit", mOnePageNum);
				String _ReqJson = mGson.toJson(_JsonMap);
				MyLog.i(TAG, "_Reqjson>>" + _ReqJson);
				String _ResJson = mHttpWork.getCloudMessage(_ReqJson);
				MyLog.i(TAG, "_ResJson>>" + _ResJson);
				if (!TextUtils.isEmpty(_ResJson)) {
					String _Type = SystemUtils.ParseJson(_ResJson, "type");
					String _MsgListStr = SystemUtils.ParseJson(_ResJson, "message");
					if (!TextUtils.isEmpty(_MsgListStr)) {
						JSONArray _Array;
						try {
							_Array = new JSONArray(_MsgListStr);
							// mMsgList and the cursor change only when the page holds at least one
							// message. An empty array, a missing message field or text the JSON
							// parser rejects all report failure.
							if (_Array.length() > 0) {
								mMsgList.clear();
								mMsgList = mGson.fromJson(_MsgListStr, new TypeToken<ArrayList<NotifyMsg>>() {}.getType());
								mLastId = SystemUtils.ParseJson(_ResJson, "last_id");
								// Type "2" means more pages may follow and "3" means this is the
								// last page. Any other type reports failure, even though the page
								// was already stored.
								if (_Type.equals("2")) {											// 成功
									mHandler.sendEmptyMessage(REQUEST_DATA_SUCCESS);
								} else if (_Type.equals("3")) {										// 有消息，且本次结束
									mHandler.sendEmptyMessage(LAST_PAGE);
								} else {															// 返回错误或错误原因
									mHandler.sendEmptyMessage(REQUEST_DATA_FAILED);
								}
							} else {
								mHandler.sendEmptyMessage(REQUEST_DATA_FAILED);
							}
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(REQUEST_DATA_FAILED);
							e.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(REQUEST_DATA_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(REQUEST_DATA_FAILED);
				}
			}
		}.start();
	}
	
	@Override
	public void onRefresh() {
		mListActionType = LIST_REFRESH;
		// Clearing the cursor makes the next request start again from the newest messages.
		mLastId = "";
		getData();
	}

	@Override
	public void onLoadMore() {
		mListActionType = LIST_LOADMORE;
		getData();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the progress view and the list's refresh or load-more
			// indicator are cleared whatever the result.
			removeProgress();
			if (mListActionType == LIST_LOADMORE) {
				xlvNofityMsg.stopLoadMore();
			} else if (mListActionType == LIST_REFRESH) {
				xlvNofityMsg.stopRefresh();
			}
			switch (msg.what) {
				case REQUEST_DATA_SUCCESS:						
					dealData();
					break;

				case REQUEST_DATA_FAILED:		
					// mMsgList keeps the last good page, so the empty view appears only if nothing
					// has loaded yet. Otherwise a toast reports the error and the list stays as it
					// is.
					if (mMsgList.isEmpty()) {
						showEmptyView("暂无通知消息");
					} else {
						Toast.makeText(NotifyMsgListActivity.this, "服务器异常，请稍候重试", Toast.LENGTH_LONG).show();
					}
					break;
					
				case LAST_PAGE:				// 获取到最后一页通知消息
					dealData();
					xlvNofityMsg.setPullLoadEnable(false);		// 设置不可加载更多
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * 处理数据
	 */
	private void dealData() {
		// Created when the first data arrives and reused afterwards; it is attached to the list
		// only once.
		if (mMsgAdapter == null) {
			mMsgAdapter = new NotifyMsgAdapter(this);
		}
		if (mListActionType == LIST_LOADMORE) {
			mMsgAdapter.addMsgList(mMsgList);
		} else if (mListActionType == LIST_REFRESH) {
			mMsgAdapter.setMsgList(mMsgList);
		}
		if (xlvNofityMsg.getAdapter() == null) {
			xlvNofityMsg.setAdapter(mMsgAdapter);
		}
		mMsgAdapter.notifyDataSetChanged();
	}
}
