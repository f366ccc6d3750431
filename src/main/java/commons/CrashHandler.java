/*
 * Singleton uncaught-exception handler. init installs it and keeps the previous default handler.
 * Each crash sets the PreferencesData crash flag, logs the exception, then forwards to that
 * handler so normal crash handling still runs.
 */
package commons;

import android.content.Context;

/**
 * 未捕获异常处理: 记下发生过崩溃 (下次启动时由StartAppTongji上报), 再交给系统默认的处理.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Stops a second init from storing this handler as its own default, which would make
		// uncaughtException call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PreferencesData.setCrash(mContext, true);
		MyLog.e(TAG, "uncaughtException>>" + ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
