/*
 * Oppo push SDK callback that binds the token from a successful registration as a device id with
 * suffix "_4", through ZallarixPushProxy.onBindApplicationSuccess. It uses the context given at
 * construction. All other callbacks only log under the OppoPush tag.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.coloros.mcssdk.callback.PushAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;

public class ZallarixOppoCallback extends PushAdapter {
    private static final String TAG = "OppoPush";
    /**
     * Kept from the constructor because onRegister receives no context of its own.
     */
    private Context mContext = null;

    public ZallarixOppoCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRegister(int code, String s) {
        // Code 0 is success and s is the token; any other code is a failure, and s is logged as
        // its message.
        if (code == 0) {
            log("register success, token: " + s);
            BoundApplicationInfo info = new BoundApplicationInfo();
            info.deviceId = s + "_4";
            ZallarixPushProxy.onBindApplicationSuccess(info, this.mContext);
            return;
        }
        log("register fail, code: " + code + ", msg: " + s);
    }

    @Override
    public void onUnRegister(int code) {
        log("on unregister.");
    }

    @Override
    public void onGetPushStatus(int code, int code1) {
        log("push status is got, code: " + code + ", status: " + code1);
    }

    @Override
    public void onGetNotificationStatus(int code, int code1) {
        log("notification status is got, code: " + code + ", status: " + code1);
    }

    private static void log(@NonNull String s) {
        CCLog.i(TAG, s);
    }
}
