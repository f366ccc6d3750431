/*
 * IntentService that fetches a file with DownLoad and installs it when the Intent's "param" extra
 * is "download". onHandleIntent runs on the service's worker thread and passes DownLoad an inline
 * DownloadProgress callback. Using msg.what, that callback updates the notification, installs the
 * file and stops the service, or reports a failure and stops the service. The other lifecycle
 * overrides only log and then delegate to IntentService.
 */
package base;

import Interface.DownloadProgress;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import java.io.IOException;

import network.DownLoad;

/**
 * 下载并安装apk的IntentService
 */
public class MyIntentService extends IntentService {

    /**
     * Created for each download request and read inside the callback, which needs it to update or
     * cancel the notification.
     */
    private DownLoad downLoad;

    public MyIntentService() {
        // The name given to super labels the IntentService worker thread.
        super("MyIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.v("tag_3", "Service onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        MyLog.v("tag_3", "Service onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        MyLog.v("tag_3", "Service onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.v("tag_3", "Service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        MyLog.v("tag_3", "Service setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 下载apk，安装apk
        String getIntent = intent.getExtras().getString("param");
        // Any other param value does nothing; missing extras, or a missing param, throws
        // NullPointerException here.
        if (getIntent.equals("download")) {
            downLoad = new DownLoad(MyIntentService.this);
            DownloadProgress downloadProgress = new DownloadProgress() {
                @Override
                public void setProgress(Message msg) {
                    // 下载
                    Bundle bundle = msg.getData();
                    // Each status is matched on msg.what; a Message with any other what value is
                    // ignored.
                    if (msg.what == Value.DOWNLOAD_ING) {
                        // 当前下载进度
                        downLoad.downLoadNotify(MyIntentService.this,
                                bundle.getInt("progress"));
                    }
                    // 下载成功
                    else if (msg.what == Value.DOWNLOAD_FINISH) {
                        downLoad.cancelNotify(downLoad.DOWN_NOTIFY_ID);
                        // The install uses the "path" string from the same Message's bundle, so
                        // whoever sends DOWNLOAD_FINISH must put the saved file path there.
                        SystemUtils.installApk(MyIntentService.this,
                                bundle.getString("path"));
                        stopSelf();
                    }
                    // 下载错误
                    else if (msg.what == Value.SUDDEN_BREAK_NET) {
                        downLoad.suddenBreadNet();
                        stopSelf();
                    }
                }
            };
            // url comes from the same extras as param and goes to downFile unchecked, so a missing
            // url reaches DownLoad as null.
            String url = intent.getExtras().getString("url");
            try {
                // An IOException sends no 502 message; the service stops once the queue is empty,
                // the progress notification is removed, the user is told that the download failed,
                // and the flag is cleared so that the update can be offered again.
                downLoad.downFile(url, downloadProgress);
            } catch (IOException e) {
                e.printStackTrace();
                downLoad.suddenBreadNet();
                Value.isDownLoading = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        MyLog.v("tag_3", "Service onDestroy");
        super.onDestroy();
    }
}
