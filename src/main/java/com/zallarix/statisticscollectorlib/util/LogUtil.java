/*
 * Sends messages to the Android log at error, debug or info level, all under one tag so the
 * library's output can be filtered together.
 */
package com.zallarix.statisticscollectorlib.util;

import android.util.Log;

public class LogUtil {
    private static String LOG_TAG = "StatisticsCollector";

    public static void logError(String log) {
        Log.e(LOG_TAG, log);
    }

    public static void logDebug(String log) {
        Log.d(LOG_TAG, log);
    }

    public static void logDebugPair(String key, String value) {
        // Written as "key : value".
        Log.d(LOG_TAG, key + " : " + value);
    }

    public static void logInfo(String log) {
        Log.i(LOG_TAG, log);
    }
}
