/*
 * Listens for the close-system-dialogs broadcast and calls the listener when its "reason" extra is
 * "homekey". The caller must register this receiver itself, for example with
 * BroadcastUtils.registerReceiverForAction and ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.zallarix.sdk.contact.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * home键广播
 */
public class HomeEventReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = HomeEventReceiver.class.getSimpleName();

    /**
     * May be null, in which case the event is only logged.
     */
    private OnHomeKeyListener listener;

    public HomeEventReceiver(OnHomeKeyListener l) {
        listener = l;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SdkLog.logDebug(LOG_TAG, "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");
            SdkLog.logDebug(LOG_TAG, "reason: " + reason);
            // The constant comes first, so a missing reason simply fails the match, and any other
            // reason is ignored.
            if ("homekey".equals(reason)) {
                //表示按了home键,程序到了后台
                if (listener != null) {
                    listener.onHomeKeyPressed();
                }
            }
        }
    }

    public static interface OnHomeKeyListener {
        void onHomeKeyPressed();
    }

}
