/*
 * Routes the recorder's log messages either to android.util.Log or to XLog, which prints to logcat
 * and to a file. XLog is configured only inside initLog, which also writes a header with version,
 * timestamp and device details. Each method that takes a tag puts it in brackets in front of the
 * message, and RecordLog.tag is used as the logcat tag.
 */
package com.zallarix.record.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.DefaultFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordLog {

    /**
     * Read on every call, so changing it switches the output; when true, initLog skips the XLog
     * setup.
     */
    public static boolean useAndroidLog = false;
    public static String tag = "VideoRecoder";
    /**
     * Default directory under external storage, used when initLog gets a null or empty directory.
     */
    private static final String logDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/dymediasdk/recordlib";
    
    public static void initLog(String version, String logdir, String filename) {

        // Taken once, so the default file name and the Date header line share the same value.
        String timestamp = currentTimestamp();

        // XLog is set up with level Integer.MIN_VALUE, so every level passes, and it prints both
        // to logcat and to one fixed-name file in logdir.
        if (!useAndroidLog) {

            if (logdir == null || logdir.length() == 0) {
                logdir = logDir;
            }

            if (filename == null || filename.length() == 0) {
                // The default name is RC_ followed by the yyyyMMdd_HHmmss timestamp and .txt.
                filename = "RC_" + timestamp + ".txt";
            }

            // 初始化
            XLog.init(new LogConfiguration.Builder()
                    .logLevel(Integer.MIN_VALUE)
                    .tag(tag)
                    .build(), new AndroidPrinter(),
                    new FilePrinter.Builder(new File(logdir)
                            .getPath())
                            .fileNameGenerator(new ChangelessFileNameGenerator(filename))
                            .flattener(new DefaultFlattener())
                            .build());
        }

        // The header goes through logInfo, so it follows whichever output useAndroidLog selects.
        logInfo("============================VideoRecoder Launch============================");
        logInfo("Version:" + version);
        logInfo("Date:" + timestamp);
        logInfo("OS version:" + Build.VERSION.RELEASE + "_"
                + Build.VERSION.SDK_INT);
        logInfo("Vendor:" + android.os.Build.MANUFACTURER);
        logInfo("Model:" + android.os.Build.MODEL);
        logInfo("CPU ABI:" + android.os.Build.CPU_ABI);
        logInfo("===========================================================================");
    }

    public static void logInfo(String msg) {

        if (useAndroidLog) {
            Log.i(tag, msg);
        } else {
            XLog.i(msg);
        }
    }

    /**
     * Delegates to the one-argument logInfo, so with android.util.Log the caller's tag appears
     * only in the message text, while RecordLog.tag is the logcat tag.
     */
    public static void logInfo(String tag, String msg) {

        logInfo("[" + tag + "]" + ">>" + msg);
    }

    public static void logDebug(String tag, String msg) {

        msg = "[" + tag + "]" + ">>" + msg;
        if (useAndroidLog) {
            Log.d(RecordLog.tag, msg);
        } else {
            XLog.d(msg);
        }
    }

    public static void logWarn(String tag, String msg) {

        msg = "[" + tag + "]" + ">>" + msg;
        if (useAndroidLog) {
            Log.w(RecordLog.tag, msg);
        } else {
            XLog.w(msg);
        }
    }

    public static void logWarnWithThrowable(String tag, String msg,
                                            Throwable t) {

        msg = "[" + tag + "]" + ">>" + msg;
        if (useAndroidLog) {
            Log.w(RecordLog.tag, msg, t);
        } else {
            XLog.w(msg, t);
        }
    }

    public static void logError(String tag, String msg) {

        msg = "[" + tag + "]" + ">>" + msg;
        if (useAndroidLog) {
            Log.e(RecordLog.tag, msg);
        } else {
            XLog.e(msg);
        }
    }

    /**
     * Creates a new formatter on each call and uses local time. The separator is inserted into the
     * pattern itself, so any letters in it are read as format symbols; with "_" the result has the
     * form yyyyMMdd_HHmmss.
     */
    public static String formatTimestamp(String separator) {

        long time = System.currentTimeMillis();
        Date curDate = new Date(time);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"
                + separator + "HHmmss");
        return formatter.format(curDate);
    }

    public static String currentTimestamp() {

        return formatTimestamp("_");
    }
}
