/*
 * Registers the app with the Mi Push service using a fixed app id and key, but only in the app's
 * main process. The main process is the running process whose pid is ours and whose name equals
 * the package name.
 */
package push;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class RegisterMiPush {

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";//小米推送
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private Context mContext;

    public RegisterMiPush(Context context) {
        this.mContext = context;
    }

    /**
     * 小米推送注册
     */
    public void initMiPush() {
        if (shouldInit()) {
            MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
        }
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        // Secondary processes have names like package:suffix, so they fail the equals check and
        // skip registration. Registration is also skipped when the process list has no matching
        // entry.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
