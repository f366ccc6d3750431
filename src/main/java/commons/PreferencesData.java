/*
 * Stores app-wide settings in the private "preference_1" SharedPreferences file, with one static
 * setter and getter per value. Every setter writes through commit(). Every getter falls back to a
 * default when its key was never written: "" for strings, false for booleans and 0 for ints.
 */
package commons;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesData {
	/**
	 * The stored key is "isShowGuide_2", not the field name, so getShowGuide only sees a value
	 * written under that exact key.
	 */
	private static final String isShowGuide = "isShowGuide_2";
	private static final String update_time = "update_time";
	private static final String OldVerCode = "OldVerCode";
	private static final String NewVerCode = "NewVerCode";
	private static final String isCrash = "isCrash";
	private static final String showAd = "showAd";
	private static final String uid = "uid";

	/**
	 * The preferences are looked up from the context on each call; this class keeps no instance of
	 * its own.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("preference_1",
				Context.MODE_PRIVATE);
	}

	public static void setUid(Context context, String userId) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(uid, userId);
		// commit() writes synchronously, so the value is stored by the time this method returns.
		editor.commit();
	}

	public static String getUid(Context context) {
		// An unset uid comes back as "", not null.
		return getPreferences(context).getString(uid, "");
	}

	public static void setShowGuide(Context context, boolean isTrue) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(isShowGuide, isTrue);
		editor.commit();
	}

	public static boolean getShowGuide(Context context) {
		return getPreferences(context).getBoolean(isShowGuide, false);
	}

	public static void setUpdateTime(Context context, String time) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(update_time, time);
		editor.commit();
	}

	public static String getUpdateTime(Context context) {
		return getPreferences(context).getString(update_time, "");
	}

	public static void setOldVer(Context context, int verCode) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(OldVerCode, verCode);
		editor.commit();
	}

	public static int getOldVer(Context context) {
		// 0 means no version code has been stored yet.
		return getPreferences(context).getInt(OldVerCode, 0);
	}

	public static void setNewVer(Context context, int verCode) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(NewVerCode, verCode);
		editor.commit();
	}

	public static int getNewVer(Context context) {
		return getPreferences(context).getInt(NewVerCode, 0);
	}

	public static void setCrash(Context context, boolean is_crash) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(isCrash, is_crash);
		editor.commit();
	}

	public static boolean getCrash(Context context) {
		return getPreferences(context).getBoolean(isCrash, false);
	}

	/**
	 * The string passed as time is stored as given, without parsing.
	 */
	public static void setShowAd(Context context, String time) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(showAd, time);
		editor.commit();
	}

	public static String getShowAd(Context context) {
		return getPreferences(context).getString(showAd, "");
	}
}
