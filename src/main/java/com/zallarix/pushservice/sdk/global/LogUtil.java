/*
 * Writes a message to the Android log at error level, tagged with this class's name, and only
 * while PushSettings.CUSTOM is true.
 */
package com.zallarix.pushservice.sdk.global;

import android.util.Log;

public class LogUtil {

    private static String TAG = LogUtil.class.getName();

    public static void printLog(String log) {
        if (PushSettings.CUSTOM) {
            Log.e(TAG, log);
        }
    }
}
