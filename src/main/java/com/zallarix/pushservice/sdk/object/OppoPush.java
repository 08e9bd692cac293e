/*
 * Push handler for devices where the mcssdk PushManager reports push support. Support requires a
 * context, a non-empty key and secret, and a successful isSupportPush call; any exception counts
 * as unsupported. The builder's context is kept so that check can run before any params exist.
 * Registration happens only in the main process, meaning the one whose name equals the package
 * name, and a ZallarixOppoCallback is handed to the push manager.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.zallarix.pushservice.sdk.ZallarixOppoCallback;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.List;

public class OppoPush extends IPushOpt {

    private static final String TAG = "OppoPush";

    /**
     * Captured at construction because isSupported takes no arguments; it is the same context the
     * Builder received.
     */
    private Context mContext = null;
    private String mAppKey = null;
    private String mAppSecret = null;

    OppoPush(Context context, String appKey, String appSecret) {
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    boolean isSupported() {

        if (mContext == null) {
            CCLog.w(TAG, "context should not be null");
            return false;
        }

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            CCLog.w(TAG, "invalid appKey or appSecret");
            return false;
        }

        try {
            if (!PushManager.isSupportPush(mContext)) {
                CCLog.w(TAG, "opush is not supported");
                return false;
            }

        } catch (Exception e) {
            CCLog.w(TAG, "error while checking isSupportPush, error: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam params) {

        // Returning here also ends the chain, so no later handler is tried.
        if (!isMainProcess(context)) {
            CCLog.w(TAG, "not running on main process.");
            return;
        }

        PushManager.getInstance().register(context, mAppKey, mAppSecret, new ZallarixOppoCallback(context));

    }

    /**
     * Finds the name of the running process whose pid matches this one and compares it with the
     * package name. If the lookup throws or no entry matches, the name stays null and the result
     * is false.
     */
    private static boolean isMainProcess(@NonNull Context context) {

        String mainProcessName = null;
        try {
            final int myPid = android.os.Process.myPid();
            final ActivityManager am = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);

            final List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo process: processList) {
                    // Entries with other pids leave the name unchanged.
                    mainProcessName = (process.pid == myPid ? process.processName : mainProcessName);
                }
            }

        } catch (Throwable e) {
            // treated as not being the main process
        }
        return android.text.TextUtils.equals(mainProcessName, context.getPackageName());
    }
}
