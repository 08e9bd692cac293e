/*
 * Push handler for EMUI devices. It counts as supported when any of three system properties is
 * present, and falls back to Rom.isEmui if reading them throws. Once chosen, it asks the Huawei
 * push agent for a token and enables either notification or normal message delivery, depending on
 * the flag given at construction. It lists phone-state and storage permissions for the one-time
 * prompt in IPushOpt.
 */
package com.zallarix.pushservice.sdk.object;

import android.Manifest;
import android.content.Context;

import com.zallarix.pushservice.sdk.global.BuildProperties;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.misc.Rom;
import com.huawei.android.pushagent.api.PushManager;

class HuaweiPush extends IPushOpt {

    private static final String TAG = "HuaweiPush";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * True enables notification messages and false enables normal messages; only one of the two is
     * switched on per registration.
     */
    private boolean mEnableHwNotifyMsg = false;

    HuaweiPush(boolean enableHwNotifyMsg) {
        mEnableHwNotifyMsg = enableHwNotifyMsg;
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    boolean isSupported() {
        if(!isEMUI()) {
            CCLog.i(TAG, "huawei property is not found.");
            return false;
        }

        return true;
    }

    private static boolean isEMUI() {

        boolean isEMUI = false;
        try {
            final BuildProperties prop = BuildProperties.newInstance();
            final String versionCode = prop.getProperty(KEY_EMUI_VERSION_CODE, null);
            final String version = prop.getProperty(KEY_EMUI_VERSION, null);
            final String sysVersion = prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null);

            // Logs only when at least one property is found, so non-EMUI devices add nothing here.
            if (versionCode != null || version != null || sysVersion != null) {
                CCLog.i(TAG, "versionCode: " + versionCode + ", version: "
                        + version + ", sysVersion: " + sysVersion);
            }

            // A single non-null property is enough; for example, a device reporting only
            // ro.build.version.emui counts as EMUI.
            isEMUI = (versionCode != null || version != null || sysVersion != null);
        } catch (Exception e) {
            CCLog.w("check emui property fail, " + e.getMessage());
            // When reading the properties fails, the result comes from Rom.isEmui rather than
            // defaulting to false.
            isEMUI = Rom.isEmui();
        }

        return isEMUI;
    }

    @Override
    String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    void handlePush(Context context, PushParam params) {

        // The token request runs in both cases; the flag only picks which message type is enabled.
        PushManager.requestToken(context);
        if(mEnableHwNotifyMsg) {
            PushManager.enableReceiveNotifyMsg(context, true);
        }else {
            PushManager.enableReceiveNormalMsg(context, true);
        }

    }
}
