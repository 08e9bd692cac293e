/*
 * Push handler that registers with the Meizu push service when both the app ID and key are
 * non-empty and the device brand is Meizu. It lists no permissions, so IPushOpt calls handlePush
 * directly without any prompt.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

class MeizuPush extends IPushOpt {

    private static final String TAG = "MeizuPush";
    private String mAppId = null;
    private String mAppKey = null;

    MeizuPush(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    boolean isSupported() {

        // Credentials are checked before the brand, so an empty ID or key skips this handler on
        // every device.
        if(TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            CCLog.w(TAG, "invalid appId or key.");
            return false;

        }else if (!isMeiZu()) {
            CCLog.i(TAG, "rom not supported.");
            return false;
        }

        return true;
    }

    private static boolean isMeiZu() {

        boolean isMzBrand = false;

        try {
            isMzBrand = MzSystemUtils.isBrandMeizu();

        }catch (Exception e) {
            CCLog.w(TAG, "error while checking supported, " + e.getMessage());
        }

        return isMzBrand;
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam params) {

        PushManager.register(context, mAppId, mAppKey);
    }


}
