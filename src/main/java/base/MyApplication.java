/*
 * Application subclass whose onCreate runs once per process start to set up crash handling,
 * analytics debug mode, the screen size and push registration. CrashHandler is installed only when
 * MyLog.isDebug() is false, and MobclickAgent's debug mode follows that same flag. The default
 * display's width and height are then copied into static Constants fields, and RegisterMiPush is
 * started last.
 */
package base;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import commons.Constants;
import commons.CrashHandler;
import commons.MyLog;

import push.RegisterMiPush;

/**
 * MyApplication
 */
public class MyApplication extends Application {

    public void onCreate() {

        super.onCreate();

        if (!MyLog.isDebug()) {

            CrashHandler _CrashHandler = CrashHandler.getInstance();
            _CrashHandler.init(this);
        }

        MobclickAgent.setDebugMode(MyLog.isDebug());
        getDisplayMetrics();

        // 初始化小米推送
        RegisterMiPush miPush = new RegisterMiPush(this);
        miPush.initMiPush();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    private void getDisplayMetrics() {

        Display _Display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Constants.screenWidth = _Display.getWidth();// 获取屏幕宽度
        Constants.screenHeight = _Display.getHeight();// 获取屏幕高度
    }
}
