/*
 * In non-debug builds it reports the app start through Tongji and reports any pending crash once.
 * In every build it then notifies the server through HttpWork.startApp on a background thread.
 */
package utils;

import android.content.Context;

import commons.MyLog;
import commons.PreferencesData;
import commons.Tongji;

import network.HttpWork;

/**
 * 启动App统计
 */
public class StartAppTongji {

    public StartAppTongji(final Context context) {
        if (!MyLog.isDebug()) {
            //启动app统计
            Tongji.AppStart(context);
            //是否有崩溃数据
            if (PreferencesData.getCrash(context)) {
                // The crash flag is cleared before the report is made, so a crash is counted only
                // once.
                PreferencesData.setCrash(context, false);
                //崩溃统计
                Tongji.AppCrash(context);
            }
        }
        //服务器
        new Thread() {
            public void run() {
                HttpWork.getInstance(context).startApp();
            }

        }.start();
    }
}
