/*
 * Sends info and error messages to the Android log under the shared tag "upload_log".
 */
package com.zallarix.cc.uploadloglib.util;

import android.util.Log;

public class LogUtil {

    public static void logInfo(String msg) {
            Log.i("upload_log", msg);
    }

    public static void logError(String msg) {
        Log.e("upload_log", msg);
    }
}
