/*
 * Static logging front end that sends each message to up to two sinks: the xlog `Log` when
 * `sIsLog` is set, and `android.util.Log` (logcat) when `sDebugMode` is set. The two flags are
 * checked separately, so a message can reach both sinks, one, or neither. The one-argument
 * overloads use `DEFAULT_TAG`. `initXLog` sets up xlog file output on external storage once for
 * the life of the class.
 */
package com.zallarix.pushservice.sdk.misc;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.XLogManager;

import zallarix.com.permissionmodule.PermissionRequest;

import java.io.File;

public class CCLog {
    private static final String TAG = CCLog.class.getSimpleName();
    /**
     * Public and mutable, so callers can switch xlog output on or off at runtime; it starts on.
     */
    public static boolean sIsLog = true;
    /**
     * Starts off; when set, messages are also mirrored to logcat.
     */
    public static boolean sDebugMode = false;
    private static final String DEFAULT_TAG = "ZallarixPush";
    /**
     * Set before the permission check in `initXLog`. If the first call runs without storage
     * permission, file logging stays off and later calls do not retry.
     */
    private static boolean hasInitXlog = false;

    /**
     * The tag parameter hides the class field `TAG`, so the caller's tag is the one logged.
     */
    public static void d(String TAG, String debugMsg) {
        if (sIsLog) {
            Log.d(TAG, debugMsg);
        }
        if (sDebugMode) {
            android.util.Log.d(TAG, debugMsg);
        }
    }

    public static void i(String TAG, String InfoMsg) {
        if (sIsLog) {
            Log.i(TAG, InfoMsg);
        }
        if (sDebugMode) {
            android.util.Log.i(TAG, InfoMsg);
        }
    }

    public static void e(String TAG, String ErrorMsg) {
        if (sIsLog) {
            Log.e(TAG, ErrorMsg);
        }
        if (sDebugMode) {
            android.util.Log.e(TAG, ErrorMsg);
        }
    }

    public static void w(String TAG, String WarnMsg) {
        if (sIsLog) {
            Log.w(TAG, WarnMsg);
        }
        if (sDebugMode) {
            android.util.Log.w(TAG, WarnMsg);
        }
    }

    public static void v(String TAG, String verboseMsg) {
        if (sIsLog) {
            Log.v(TAG, verboseMsg);
        }
        if (sDebugMode) {
            android.util.Log.v(TAG, verboseMsg);
        }
    }

    /**
     * Same routing as the tagged overloads, with the fixed `DEFAULT_TAG`.
     */
    public static void d(String debugMsg) {
        if (sIsLog) {
            Log.d(DEFAULT_TAG, debugMsg);
        }
        if (sDebugMode) {
            android.util.Log.d(DEFAULT_TAG, debugMsg);
        }
    }

    public static void i(String InfoMsg) {
        if (sIsLog) {
            Log.i(DEFAULT_TAG, InfoMsg);
        }
        if (sDebugMode) {
            android.util.Log.i(DEFAULT_TAG, InfoMsg);
        }
    }

    public static void e(String ErrorMsg) {
        if (sIsLog) {
            Log.e(DEFAULT_TAG, ErrorMsg);
        }
        if (sDebugMode) {
            android.util.Log.e(DEFAULT_TAG, ErrorMsg);
        }
    }

    public static void w(String WarnMsg) {
        if (sIsLog) {
            Log.w(DEFAULT_TAG, WarnMsg);
        }
        if (sDebugMode) {
            android.util.Log.w(DEFAULT_TAG, WarnMsg);
        }
    }

    public static void v(String verboseMsg) {
        if (sIsLog) {
            Log.v(DEFAULT_TAG, verboseMsg);
        }
        if (sDebugMode) {
            android.util.Log.v(DEFAULT_TAG, verboseMsg);
        }
    }

    /**
     * 初始化日志系统
     */
    public static void initXLog(Context context,String processName) {
        if(!hasInitXlog) {
            hasInitXlog = true;
            // The process name becomes a file-name suffix. For example, "remote" gives
            // "pushLog_<pkg>_remote", and null gives "pushLog_<pkg>" with no underscore.
            if(processName == null){
                processName = "";
            }else{
                processName = "_" + processName;
            }
            String pkg = context.getPackageName();
            // xlog is set up only when write-storage permission is already granted; otherwise
            // nothing is set up.
            if (PermissionRequest.allGranted(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                String path = Environment.getExternalStorageDirectory().getPath();
                // Logs go to <external storage>/zallarix/push/logs/, with the trailing separator
                // included.
                XLogManager.initXLog(false, path + File.separator + "zallarix" + File.separator + "push" + File.separator + "logs" + File .separator, "pushLog_" + pkg + processName, null);
            }
        }
    }

    /**
     * Convenience form for the case with no process suffix.
     */
    public static void initXLog(Context context) {
        initXLog(context,null);
    }
}
