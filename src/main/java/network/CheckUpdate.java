/*
 * Runs one update check. initUpdate either stops at once or queries the server on a background
 * thread. The thread reports its outcome to mHandler, which belongs to the Looper of the thread
 * that built this object. There it shows the dialog and relays the result to msgHandler.
 * newVerCode and downUrl are written on the worker thread before SHOW_DOWN_DIALOG is sent, and are
 * read later by the dialog's button.
 */
package network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.util.HashMap;

import utils.NewOldVer;

/**
 * 检查更新：向服务器询问最新版本（check_update），默认每天最多检查一次；有新版本时弹框提示，
 * 已下载的安装包直接安装，否则交给MyIntentService下载。
 * The message handler, when set, gets Value.SHOW_DOWN_DIALOG once the dialog is shown, and
 * Value.HAVE_NO_UPDATE on every other outcome.
 */
public class CheckUpdate {

	private Context mContext;
	private Handler msgHandler = null;
	private boolean checkEveryDay = true;
	private Gson gson = new Gson();

	private String newVerCode = null;
	private String downUrl = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Value.SHOW_DOWN_DIALOG) {
				// The screen may have closed while the request ran.
				if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
					sendMsg(Value.HAVE_NO_UPDATE);
				} else {
					showUpdateDialog();
					sendMsg(Value.SHOW_DOWN_DIALOG);
				}
			} else if (msg.what == Value.HAVE_NO_UPDATE) {
				sendMsg(Value.HAVE_NO_UPDATE);
			}
		}
	};

	public CheckUpdate(Context context) {
		mContext = context;
	}

	public void setMsgHandler(Handler handler) {
		msgHandler = handler;
	}

	/**
	 * false checks whenever asked (the About screen's button); true, the default, at most once a
	 * day.
	 */
	public void setCheckEveryDay(boolean isCheckEveryDay) {
		checkEveryDay = isCheckEveryDay;
	}

	public void initUpdate() {
		// Today is formatted as yyyy-MM-dd in the default time zone and compared with the saved
		// date of the last answered check.
		final String today = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
		// A package being downloaded already is the update; no second offer.
		if (Value.isDownLoading || (checkEveryDay && today.equals(PreferencesData.getUpdateTime(mContext)))) {
			// Even this early exit goes through mHandler, so the caller always hears back through
			// a posted message and never within initUpdate itself.
			mHandler.sendEmptyMessage(Value.HAVE_NO_UPDATE);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// + "" turns the int version code into a String, giving a body such as
		// {"ver_code":"12","pkg_name":...}.
		map.put("ver_code", NewOldVer.getVerCode(mContext) + "");
		map.put("pkg_name", mContext.getPackageName());
		final String jsonStr = gson.toJson(map);
		new Thread() {
			@Override
			public void run() {
				String result = HttpWork.getInstance(mContext).checkUpdate(jsonStr);
				MyLog.v("tag_2", "检查更新result = " + result);
				// A null result saves no date, so with the daily limit on, a later call on the
				// same day asks again.
				if (result == null) {
					mHandler.sendEmptyMessage(Value.HAVE_NO_UPDATE);
					return;
				}
				// Saved for any reply, including one with no update, so the daily limit counts
				// answered checks only.
				PreferencesData.setUpdateTime(mContext, today);
				String ver_code = SystemUtils.ParseJson(result, "ver_code");
				String url = SystemUtils.ParseJson(result, "url");
				// All three must hold: type "2", a ver_code above the installed one, and a
				// non-empty url. For example, "13" against an installed 12 passes, while "12" or
				// "abc" does not.
				if ("2".equals(SystemUtils.ParseJson(result, "type")) && isNewer(ver_code)
						&& !TextUtils.isEmpty(url)) {
					newVerCode = ver_code;
					downUrl = url;
					mHandler.sendEmptyMessage(Value.SHOW_DOWN_DIALOG);
				} else {
					mHandler.sendEmptyMessage(Value.HAVE_NO_UPDATE);
				}
			}
		}.start();
	}

	/**
	 * A missing field comes back from ParseJson as "", which fails parseInt and counts as not
	 * newer.
	 */
	private boolean isNewer(String ver_code) {
		try {
			return Integer.parseInt(ver_code) > NewOldVer.getVerCode(mContext);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void showUpdateDialog() {
		final MyDialog dialog = new MyDialog(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("发现新版本，是否现在更新？");
		dialog.setLeftButton("现在更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DownLoad downLoad = new DownLoad(mContext);
				// A saved apk for newVerCode is installed straight away. Otherwise a download
				// already running only gets a toast, so no second download starts.
				if (downLoad.exists(newVerCode)) {
					SystemUtils.installApk(mContext, downLoad.getApkPath());
				} else if (Value.isDownLoading) {
					Toast.makeText(mContext, "正在下载更新包", Toast.LENGTH_SHORT).show();
				} else {
					downLoad.startDown(downUrl);
				}
			}
		});
		dialog.setRightButton("以后再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void sendMsg(int what) {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(what);
		}
	}
}
