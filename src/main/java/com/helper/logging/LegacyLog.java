package com.helper.logging;

/**
 * Older logging backend that Logger2 can route to (useLegacyLog). Each level goes to the system
 * log under the given tag.
 */
public class LegacyLog {

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
