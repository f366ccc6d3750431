/*
 * Toggles a hotel item's favorite state on the server and reports the outcome to the caller's
 * Handler. favoriteShop shows a progress dialog on the calling thread, then a worker thread
 * serializes the item with Gson and posts it through HttpWork. The result reaches the caller's
 * Handler as Value.NO_NET, Value.SUCCESS with the updated item, or Value.FAIL. On success the
 * item's isFavorite flag is flipped and sendFavoriteBroadcast sends a "FAVORITES_ACTION" intent.
 * The private handler dismisses the dialog, so the helper must be constructed on a thread with a
 * Looper.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import bean.HotelItem;

import com.google.gson.Gson;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyProgress;

import network.HttpWork;

public class FavoriteHelper {
	private HttpWork mHttpWork;
	private Handler mHandler;
	private Activity activity;
	private MyProgress myProgress;
	private Gson gson = new Gson();
	/**
	 * DISSMIS is the only message code the private handler reacts to.
	 */
	private final int DISSMIS = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DISSMIS:
				myProgress.dismiss();
				break;
			}
		}
	};

	/**
	 * 收藏商家以及其他地方
	 * 
	 * @param myActivity
	 * @param handler
	 */
	public FavoriteHelper(Activity myActivity, Handler handler) {
		this.activity = myActivity;
		myProgress = new MyProgress(this.activity);
		mHttpWork = HttpWork.getInstance(this.activity);

		this.mHandler = handler;
	}

	/**
	 * 收藏
	 * 
	 * @param hotelItem
	 */
	public void favoriteShop(final HotelItem hotelItem) {
		// The current uid is stamped on the item before it is serialized, so the request carries
		// the logged-in user.
		hotelItem.uid = PreferencesData.getUid(this.activity);
		myProgress.showProgress();
		if (hotelItem.isFavorite == 0) {
			myProgress.setText("\u6b63\u5728\u6536\u85cf");
		} else {
			myProgress.setText("\u6b63\u5728\u53d6\u6d88\u6536\u85cf");
		}
		new Thread() {
			public void run() {
				// to_favorite is the requested target state: isFavorite 0 asks for 1, and any
				// other value asks for 0.
				if (hotelItem.isFavorite == 0) {
					hotelItem.to_favorite = 1;
				} else {
					hotelItem.to_favorite = 0;
				}
				String jsonStr = gson.toJson(hotelItem);
				String result = mHttpWork.favoriteShop(jsonStr);
				MyLog.v("tag_3", "\u6536\u85cf jsonStr = " + jsonStr);
				MyLog.v("tag_3", "\u6536\u85cf result= " + result);
				// A null response is treated as no network, and the dialog is still dismissed.
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
					handler.sendEmptyMessage(DISSMIS);
				} else {
					String type = SystemUtils.ParseJson(result, "type");

					// Only type "2" is success, and only then is isFavorite flipped locally. Types
					// "1" and "0" send FAIL; any other type sends nothing to mHandler but still
					// closes the dialog.
					if (type.equals("2")) {
						if (hotelItem.isFavorite == 0) {
							hotelItem.isFavorite = 1;
						} else {
							hotelItem.isFavorite = 0;
						}
						sendFavoriteBroadcast(hotelItem);
						Message msg = Message.obtain();
						msg.what = Value.SUCCESS;
						msg.obj = hotelItem;
						mHandler.sendMessage(msg);
					} else if (type.equals("1")) {
						mHandler.sendEmptyMessage(Value.FAIL);
					} else if (type.equals("0")) {
						mHandler.sendEmptyMessage(Value.FAIL);
					}
					handler.sendEmptyMessage(DISSMIS);
				}
			};
		}.start();
	}

	/**
	 * 通过广播发送收藏信息
	 * 
	 * @param infoItem
	 */
	public void sendFavoriteBroadcast(HotelItem infoItem) {
		// isFavorite is always sent. sid is added for item_type 1 and gid for item_type 3; any
		// other type carries neither id.
		Intent mIntent = new Intent("FAVORITES_ACTION");
		mIntent.putExtra("isFavorite", infoItem.isFavorite);
		if (infoItem.item_type == 1) {
			mIntent.putExtra("sid", infoItem.sid);
		} else if (infoItem.item_type == 3) {
			mIntent.putExtra("gid", infoItem.gid);
		}
		activity.sendBroadcast(mIntent);
	}
}
