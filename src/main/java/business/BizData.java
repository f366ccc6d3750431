/*
 * Static helpers that store and read three strings in one private SharedPreferences file: the
 * user's selected conditions, the city list JSON and the located city. Each setter commits
 * synchronously, and each getter returns an empty string when nothing was saved. The conditions
 * and city-list methods are synchronized on the class, while the located-city pair is not.
 */
package business;

import android.content.Context;
import android.content.SharedPreferences;

public class BizData {

    /**
     * All values share the "preference_2" file.
     */
    private static SharedPreferences getPreferences(Context ctx) {

        return ctx.getSharedPreferences("preference_2", Context.MODE_PRIVATE);
    }

    // 用户选择的条件
    private static final String userSelectedInfo = "userSelectedInfo";

    public static synchronized void setUserSelectedInfo(Context ctx, String userSelectedInfoJson) {

        SharedPreferences local_perference = getPreferences(ctx);
        SharedPreferences.Editor editor = local_perference.edit();

        editor.putString(userSelectedInfo, userSelectedInfoJson);
        // commit writes to disk before it returns, so calling this on the main thread blocks that
        // thread for the write.
        editor.commit();
    }

    public static synchronized String getUserSelectedInfo(Context ctx) {

        SharedPreferences local_perference = getPreferences(ctx);
        return local_perference.getString(userSelectedInfo, "");
    }

    // 城市列表数据
    private static final String CityListJson = "CityListJson";

    public static synchronized void setCityListJson(Context ctx, String json) {

        SharedPreferences local_perference = getPreferences(ctx);
        SharedPreferences.Editor editor = local_perference.edit();

        editor.putString(CityListJson, json);
        editor.commit();
    }

    public static synchronized String getCityListJson(Context ctx) {

        SharedPreferences local_perference = getPreferences(ctx);
        return local_perference.getString(CityListJson, "");
    }

    // 百度定位当前城市
    private static final String bdLocalItem = "bdLocalItem";

    /**
     * num holds the located city as one string; this class leaves its format to the caller.
     */
    public static void setBdLocalItem(Context ctx, String num) {
        SharedPreferences local_perference = getPreferences(ctx);
        SharedPreferences.Editor editor = local_perference.edit();

        editor.putString(bdLocalItem, num);
        editor.commit();
    }

    public static String getBdLocalItem(Context ctx) {
        SharedPreferences local_perference = getPreferences(ctx);
        return local_perference.getString(bdLocalItem, "");
    }

}
