package utils;

import android.content.Context;
import android.content.pm.PackageManager;

import commons.PreferencesData;

/**
 * App版本号，判断是否覆盖安装
 */
public class NewOldVer {

    private static String VerName = null;
    private static int VerCode = 0;
    private Context mContext;

    public NewOldVer(Context context) {
        mContext = context;
    }

    /**
     * The current code is saved as the new version and compared with the stored old one. If it is
     * greater, the old value is advanced. For example, old 5 and installed 6 returns true and
     * saves 6; the next call sees 6 against 6 and returns false.
     */
    public boolean checkInstall() {
        PreferencesData.setNewVer(mContext, getVerCode(mContext));
        int mOldVer = PreferencesData.getOldVer(mContext);
        int mNewVer = PreferencesData.getNewVer(mContext);
        boolean upadate = false;
        if (mNewVer > mOldVer) {
            PreferencesData.setOldVer(mContext, getVerCode(mContext));
            upadate = true;
        }
        return upadate;
    }

    public static int getVerCode(Context context) {
        // 0 doubles as "not loaded yet", so a failed lookup leaves it at 0 and the next call tries
        // again.
        if (VerCode == 0) {
            try {
                VerCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return VerCode;
    }

    public static String getVerName(Context context) {
        // null marks the name as not loaded, so a failed lookup is retried on the next call.
        if (VerName == null) {
            try {
                VerName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return VerName;
    }
}
