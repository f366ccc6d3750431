/*
 * Wraps android.util.Log so that v, d, i and e pass their tag and message on only when the DEBUG
 * constant is true. With it false, every call does nothing.
 */
package commons;

import android.util.Log;

/**
 * 日志: 只在调试版输出.
 */
public class MyLog {
	/** 调试开关; 发布版为false (此时不输出日志, 并安装崩溃处理和统计) */
	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
