/*
 * Writes info and error messages to the Android log under one fixed tag, joining a category label
 * and the text with a colon.
 */
package com.zallarix.videomodule.camera;

import android.util.Log;

/**
 * @description: 打印日志
 */

public class LogUtil {

    public static void logInfo(String explain, String info) {
        Log.i("zallarix_inc", explain + ":" + info);
    }

    public static void logMessage(String info) {
        Log.i("zallarix_inc", info);
    }

    public static void logError(String explain, String info) {
        Log.e("zallarix_inc", explain + ":" + info);
    }
}
