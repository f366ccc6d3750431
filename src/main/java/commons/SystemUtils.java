/*
 * Static helpers used by other classes: reading one JSON field, MD5 hashing, dp and rounding
 * conversions, date formatting, a phone-number check, a reflective call into the statistics class,
 * and installing or reading apk files. The methods share no state. ParseJson, MD5 and
 * dynInvokMethod log any failure through MyLog and return an empty or no-op result instead of
 * throwing.
 */
package commons;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import bean.ApkItem;

public class SystemUtils {
	private static final String TAG = "SystemUtils";

	/**
	 * 取JSON顶层key的值: 字符串和数字原样, 对象和数组为其JSON文本. 没有这个key, 值为null或JSON有误时返回"".
	 */
	public static String ParseJson(String json, String key) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.isNull(key)) {
				result = jsonObject.getString(key);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "ParseJson>>" + e);
		}
		return result;
	}

	/**
	 * MD5, 32位小写十六进制.
	 */
	public static String MD5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0..255, so -1 gives "ff" and not "ffffffff".
				// A one-digit value such as 0x0a gets a leading zero, which keeps every byte at
				// two characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "MD5>>" + e);
		}
		// If getInstance or getBytes fails, nothing has been appended yet, so the result is an
		// empty string.
		return sb.toString();
	}

	/**
	 * 是否小米平板.
	 */
	public static boolean isMiPad() {
		return Build.MODEL.toUpperCase().startsWith("MI PAD");
	}

	/**
	 * dip转为像素.
	 */
	public static float dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds to the nearest pixel once the caller casts to int. For example, 7dp
		// at density 1.5 gives 10.5 + 0.5 = 11.0, which casts to 11.
		return dpValue * scale + 0.5f;
	}

	/**
	 * 四舍五入保留scale位小数, 如 ("6.25", 1) 得 "6.3".
	 */
	public static String siSheWuRu(String value, int scale) {
		// new BigDecimal throws NumberFormatException for text that is not a number. ROUND_HALF_UP
		// rounds a trailing 5 away from zero, so "-6.25" gives "-6.3".
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * 四舍五入保留scale位小数.
	 */
	public static double siSheWuRu(float value, int scale) {
		// Going through String.valueOf keeps the float's short decimal form. 2.675f becomes
		// "2.675" and rounds to 2.68 at scale 2. Building the BigDecimal from the float's binary
		// value would give 2.67499995... and round to 2.67.
		return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 反射调用统计方法 Tongji.&lt;methodName&gt;(Context); 任何错误 (如没有这个方法) 都只记日志.
	 */
	public static void dynInvokMethod(String methodName, Context context) {
		try {
			Class<?> tongji = Class.forName("commons.Tongji");
			Method method = tongji.getMethod(methodName, Context.class);
			// A null target works only for a static method. A missing class or method, or an
			// exception thrown inside the method, is caught as Throwable.
			method.invoke(null, context);
		} catch (Throwable e) {
			MyLog.e(TAG, "dynInvokMethod>>" + methodName + ">>" + e);
		}
	}

	/**
	 * 字符串列表按字母顺序排序 (就地).
	 */
	public static void sortStrList(ArrayList<String> list) {
		Collections.sort(list);
	}

	/**
	 * 两个字母是否相同 (不分大小写).
	 */
	public static boolean match(String str1, String str2) {
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * 毫秒时间按pattern格式化, 如 "yyyy-MM-dd".
	 */
	public static String longToString(long time, String pattern) {
		// A new formatter is made on each call. It uses the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(time));
	}

	/**
	 * 是否手机号: 1开头的11位数字, 第二位3-9.
	 */
	public static boolean isMobileNO(String mobiles) {
		// "13812345678" matches. "12812345678" fails on the second digit. Spaces, a leading "+86"
		// or any other non-digit also fail.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 安装apk; 也会从Service调用, 所以用新的任务栈.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 读取apk文件的版本; 读不出时返回null.
	 */
	public static ApkItem getApkInfor(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		// GET_ACTIVITIES is requested, but only versionCode is copied. A file the package manager
		// cannot parse gives null here.
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}
		ApkItem item = new ApkItem();
		item.versionCode = info.versionCode;
		return item;
	}
}
