package com.norraVik.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

/**
 * Target of the legacy MQTT keep-alive alarm that CCPush.registerAlarmManager sets (first after
 * 8 s, then about once a minute). Each tick makes sure the background service is up, so the
 * push connection it owns can be re-made.
 *
 * GCM devices never set the alarm, and the receiver is not declared in the manifest, so it only
 * fires for an explicit PendingIntent from CCPush.
 */
public class CCBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CoService.getInstance() != null) {
            return;
        }
        CCLog.i("CCBroadcastReceiver: service not running, starting it");
        try {
            context.startService(new Intent(context, CoService.class));
        } catch (RuntimeException e) {
            // Background start limits (Android 8+) reject this when the app is not in front.
            CCLog.e("CCBroadcastReceiver: start failed, " + e);
        }
    }
}
