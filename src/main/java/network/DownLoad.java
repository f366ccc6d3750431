/*
 * Downloads an APK over a URLConnection into a fixed file under external storage, writing to a
 * .temp file and renaming it once the stream ends. While downFile copies bytes on the calling
 * thread, a Timer thread wakes every second and reads the shared volatile byte count and finished
 * flag. It reports progress, completion or a lost network to the DownloadProgress callback as
 * Messages. On finish or network loss, the timer clears Value.isDownLoading, cancels itself and
 * closes both streams. Other methods start the download through MyIntentService, check the version
 * of an existing APK and drive an ongoing progress notification.
 */
package network;

import Interface.DownloadProgress;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import base.MyIntentService;

import bean.ApkItem;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import xlk.marry.business.R;

/*
 * 文件下载
 * */
public class DownLoad {

	private String mFilePath;// 文件路径
	private String downLoadPath;
	private final String TEMP = ".temp";
	private Context mContext;
	/**
	 * Written only by the download loop and read by the timer thread; volatile so each tick sees
	 * the latest value.
	 */
	private volatile long downLoadFileSize = 0L;
	private volatile boolean downFinish = false;
	private Notification mDownNotification = null;
	public final int DOWN_NOTIFY_ID = 10;

	public DownLoad(Context context) {
		mContext = context;
		mFilePath = Environment.getExternalStorageDirectory().getPath() + "/baiheMarry" + "/download" + "/";// 默认下载地址;
		File file = new File(mFilePath);
		if (!file.exists()) {// 生成文件夹
			file.mkdirs();
		}
	}

	/**
	 * Deletes both the finished file and the partial file first, so each call starts from zero. A
	 * content length of zero or less closes the stream and throws IOException before anything is
	 * written.
	 */
	public void downFile(String httpUrl, DownloadProgress downloadProgress) throws IOException {
		Value.isDownLoading = true;
		downLoadPath = mFilePath + "lanrenjiehun.apk";
		new File(downLoadPath).delete();
		new File(downLoadPath + TEMP).delete();
		URL myURL = null;
		myURL = new URL(httpUrl);
		URLConnection conn = myURL.openConnection();
		conn.addRequestProperty("Referer", myURL.getHost());
		conn.setConnectTimeout(30000);
		conn.connect();
		final InputStream is = conn.getInputStream();
		final long FileSize = conn.getContentLength();
		MyLog.i("tag_2", "FileSize = " + FileSize);
		if (FileSize <= 0) {
			is.close();
			throw new IOException("下载失败");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		final FileOutputStream fos = new FileOutputStream(downLoadPath + TEMP);
		byte buf[] = new byte[1024];
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean isNet = NetTools.isNet(mContext);
				if (!downFinish && isNet) {
					Message msg = Message.obtain();
					msg.what = Value.DOWNLOAD_ING;
					Bundle bundle = new Bundle();
					bundle.putLong("current_size", downLoadFileSize);
					bundle.putLong("total_size", FileSize);
					// Percentage of bytes read: 512000 of 2048000 gives 25. FileSize is known to
					// be positive at this point.
					int progress = (int) (downLoadFileSize * 100f / FileSize * 1f);
					bundle.putInt("progress", progress);
					msg.setData(bundle);
					downloadProgress.setProgress(msg);
				} else {
					// Reached when the download has finished or the network is gone; in either
					// case the timer stops for good.
					if (downFinish) {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("path", downLoadPath);
						msg.setData(bundle);
						msg.what = Value.DOWNLOAD_FINISH;
						downloadProgress.setProgress(msg);
					}
					if (!isNet) {
						Message msg = Message.obtain();
						msg.what = Value.SUDDEN_BREAK_NET;
						downloadProgress.setProgress(msg);
					}
					Value.isDownLoading = false;
					this.cancel();// 停止定时器服务
					timer.cancel();
					// closeInput can run here as well as at the end of downFile, and any close
					// error is only logged.
					closeInput(is, fos);
				}
			}
		}, 0L, 1000);// 开启定时服务获取当前的下载进度

		try {
			// Reads in 1 KB chunks until end of stream, adding each count to the shared total that
			// the timer reports.
			for (int numread = is.read(buf); numread != -1; numread = is.read(buf)) {
				fos.write(buf, 0, numread);
				downLoadFileSize = downLoadFileSize + numread;
			}
		} catch (IOException e) {
			// On a read or write error, the timer is stopped so it schedules no further runs. The
			// streams are closed and the error passes to the caller.
			timer.cancel();
			closeInput(is, fos);
			throw e;
		}
		File file1 = new File(downLoadPath + TEMP);
		File file2 = new File(downLoadPath);
		file1.renameTo(file2);
		// Set only after the rename, so the path in the finish message refers to the complete
		// file.
		downFinish = true;
		closeInput(is, fos);
	}

	private void closeInput(InputStream is, FileOutputStream fos) {
		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
			Log.e("tag_2", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Hands the url to MyIntentService with param set to download; the service, not this call,
	 * performs the transfer.
	 */
	public void startDown(String url) {
		Intent intent = new Intent(mContext, MyIntentService.class);
		Bundle bundle = new Bundle();
		bundle.putString("param", "download");
		bundle.putString("url", url);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	/**
	 * True when the saved APK parses and its versionCode equals ver_code. ver_code is parsed only
	 * if an APK was found, and a non-numeric string then throws NumberFormatException.
	 */
	public boolean exists(String ver_code) {
		ApkItem apkItem = SystemUtils.getApkInfor(mContext, mFilePath + "lanrenjiehun.apk");
		return (apkItem != null && Integer.parseInt(ver_code) == apkItem.versionCode);
	}

	public String getApkPath() {
		return (mFilePath + "lanrenjiehun.apk");
	}

	public void destroy() {
	}

	/**
	 * Builds the notification on the first call. Afterwards it only updates the progress bar
	 * (maximum 100) and the text of the same RemoteViews, reposting under DOWN_NOTIFY_ID so the
	 * new one replaces the old.
	 */
	public void downLoadNotify(Context context, int progress) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = "正在下载：" + progress + "%";
		if (mDownNotification == null) {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.upload_pic_notify_view);
			mDownNotification = new Notification();
			mDownNotification.icon = R.drawable.logo_middle;
			mDownNotification.contentView = remoteView;
			mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mDownNotification.tickerText = text;
			mDownNotification.contentIntent = null;
			remoteView.setImageViewResource(R.id.notify_icon, R.drawable.logo_big);
			remoteView.setProgressBar(R.id.notify_progressbar, 100, progress, false);
			remoteView.setTextViewText(R.id.notify_textview, text);
			notificationManager.notify(DOWN_NOTIFY_ID, mDownNotification);
		} else {
			mDownNotification.contentView.setProgressBar(R.id.notify_progressbar, 100, progress, false);
			mDownNotification.contentView.setTextViewText(R.id.notify_textview, text);
			notificationManager.notify(DOWN_NOTIFY_ID, mDownNotification);
		}
	}

	public void cancelNotify(int ID) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(ID);
	}

	public void suddenBreadNet() {
		// Removes the progress notification, then shows the failure toast through the main looper,
		// because Toast needs a thread with a Looper.
		cancelNotify(DOWN_NOTIFY_ID);
		// 告诉用户下载失败（在下载线程或定时器线程上调用）
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
