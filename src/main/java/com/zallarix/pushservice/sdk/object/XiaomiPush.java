/*
 * Push handler that registers with MiPush when an app ID and key are given and the device is made
 * by Xiaomi or runs MIUI. It lists the phone-state permission for the one-time prompt in IPushOpt.
 * Registration is skipped outside the main process, which is found by matching this process's pid
 * and the package name in the running-process list.
 */
package com.zallarix.pushservice.sdk.object;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.misc.Rom;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class XiaomiPush extends IPushOpt {

    private static final String TAG = "XiaoMiPush";
    private String mAppId = null;
    private String mAppKey = null;

    XiaomiPush(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    boolean isSupported() {

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            CCLog.w(TAG, "invalid appId or appKey");
            return false;
        }

        // This is an exact, case-sensitive match, and a mismatch is not final. Rom.isMiui is
        // checked next, so a MIUI device reporting another manufacturer string still passes.
        if(!Build.MANUFACTURER .equals( "Xiaomi")) {
            CCLog.i(TAG, "manufacture not match, " + Build.MANUFACTURER);

            if (!Rom.isMiui()) {
                CCLog.i(TAG, "getProperty not match");
                return false;
            }
        }

        return true;
    }

    @Override
    String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    void handlePush(Context context, PushParam params) {

        // Skipping here ends the chain without trying any later handler.
        if (!shouldInit(context)) {
            CCLog.w(TAG, "not running on main process, pass.");
            return;
        }

        MiPushClient.registerPush(context, mAppId, mAppKey);
    }

    /**
     * Returns true only when an entry has this pid and the package name as its process name, so a
     * secondary process such as one named with a ":push" suffix returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        final List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        final String mainProcessName = context.getPackageName();

        final int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info: processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

}
