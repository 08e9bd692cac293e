/*
 * Starts a push connection retry on connectivity change, screen-on or the retry alarm broadcast.
 * The first two also reset the wake-up retry interval.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

    public ConnectionChangeReceiver(ZallarixPushService mPushService){
        this.mPushService = mPushService;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()){
            case ConnectivityManager.CONNECTIVITY_ACTION:
                PushSettings.resetWakeUpNetworkRetryInterval();
                CCLog.i("Network retry by internet connectivity change.");
                break;
            case Intent.ACTION_SCREEN_ON:
                PushSettings.resetWakeUpNetworkRetryInterval();
                CCLog.i("Network retry by screen on.");
                break;
            // The alarm-driven retry leaves the wake-up retry interval as it is.
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                CCLog.i("Network retry by AlarmManager.");
                break;
        }

        // Any other action also falls through to the retry, after the switch.
        mPushService.mPushConnectionManager.retryConnection();
    }
}
