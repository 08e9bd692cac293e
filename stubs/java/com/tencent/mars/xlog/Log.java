// Stand-in for Tencent mars xlog's Log (com.tencent.mars.xlog), which no repository serves and
// whose appender is native. Lines go to android.util.Log and, once XLogManager.initXLog has opened
// a log file, are appended to that file as plain text.
package com.tencent.mars.xlog;

public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        XLogManager.write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        XLogManager.write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        XLogManager.write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        XLogManager.write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        XLogManager.write("E", tag, msg);
    }

    /** Writes buffered lines to the log file; isSync is accepted for the xlog signature. */
    public static void appenderFlush(boolean isSync) {
        XLogManager.flush();
    }
}
