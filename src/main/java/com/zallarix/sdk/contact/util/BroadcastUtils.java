/*
 * Sends broadcasts that carry only an action, and registers or unregisters a receiver for one or
 * more actions. sendAppBroadcast uses a stored application context, while every other method uses
 * the context passed in.
 */
package com.zallarix.sdk.contact.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.xutils.x;

public class BroadcastUtils {
    /**
     * Read once when the class is first loaded, so xUtils must be initialized before any use of
     * this class.
     */
    static Context appContext = x.app();

    public static void sendBroadcast(Context context,String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static void sendAppBroadcast(String action) {
        Intent intent = new Intent(action);
        appContext.sendBroadcast(intent);
    }

    /**
     * All actions go into one filter for one receiver. Pair each call with unregisterReceiver on
     * the same context.
     */
    public static void registerReceiverForActions(Context context,BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    public static void registerReceiverForAction(Context context,BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context,BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
