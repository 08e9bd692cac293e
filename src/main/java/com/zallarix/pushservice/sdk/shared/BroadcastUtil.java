package com.zallarix.pushservice.sdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.misc.CCLog;

/**
 * 广播工具. A broadcast to another package does not reach it while that app is stopped, so
 * requests to the push service and responses to applications go through a started service of the
 * target package (RequestService / ResponseService), which sends the broadcast again inside its
 * own package with the action carried in "BROADCAST_ACTION".
 */
public class BroadcastUtil {

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * Sends the intent to the push service side of intent.getPackage() (this package when none).
     */
    public static void sendBroadcastRequestAsService(Context context, Intent intent) {
        sendBroadcastAsService(context, intent, RequestService.class.getName());
    }

    /**
     * Sends the intent to the application side of intent.getPackage() (this package when none).
     */
    public static void sendBroadcastResponseAsService(Context context, Intent intent) {
        sendBroadcastAsService(context, intent, ResponseService.class.getName());
    }

    private static void sendBroadcastAsService(Context context, Intent intent, String serviceClass) {
        String pkg = intent.getPackage() != null ? intent.getPackage() : context.getPackageName();
        Intent service = new Intent();
        service.setComponent(new ComponentName(pkg, serviceClass));
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.putExtra("BROADCAST_ACTION", intent.getAction());
        try {
            if (context.startService(service) != null) {
                return;
            }
            CCLog.w("BroadcastUtil, no " + serviceClass + " in " + pkg + ", send broadcast directly.");
        } catch (Exception e) {
            // Background start not allowed: the plain broadcast still reaches a running app.
            CCLog.w("BroadcastUtil, startService fail, " + e.getMessage());
        }
        sendBroadcast(context, intent);
    }
}
