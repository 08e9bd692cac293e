/*
 * Compares the debug flag sent with a service-config broadcast against PushSettings.DEBUG and asks
 * the push service to stop when they differ.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class ServiceConfigReceiver extends BroadcastReceiver {
    private ZallarixPushService mPushService;

    public ServiceConfigReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaulting to the current DEBUG value means a broadcast without the extra never counts
        // as a change.
        boolean debugMode = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE", PushSettings.DEBUG);
        CCLog.i("SerConfig onReceive, debugMode " + PushSettings.DEBUG + " -> " + debugMode);
        //模式有改变，停止服务
        if (debugMode != PushSettings.DEBUG) {
            mPushService.shouldStopSelf(context.getPackageName());
        }
    }
}
