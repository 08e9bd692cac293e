/*
 * Forwards info, debug and error messages to a callback supplied by the host, held in one static
 * field. Until setLogCallback is given a non-null callback, every call is dropped. Passing null
 * turns logging off again.
 */
package com.zallarix.sdk.contact.util;

import com.zallarix.sdk.contact.ContactSDKLogCallback;

public class SdkLog {

    private static ContactSDKLogCallback logCallback;

    public static void setLogCallback(ContactSDKLogCallback logCallback) {
        SdkLog.logCallback = logCallback;
    }

    public static void logInfo(String tag, String information) {
        if (logCallback != null) {
            logCallback.i(tag, information);
        }
    }

    public static void logDebug(String tag, String debugInformation) {
        if (logCallback != null) {
            logCallback.d(tag, debugInformation);
        }
    }

    public static void logError(String tag, String errorInformation) {
        if (logCallback != null) {
            logCallback.e(tag, errorInformation);
        }
    }

    public static void logErrorWithThrowable(String tag, String errorInformation, Throwable throwable) {
        if (logCallback != null) {
            logCallback.e(tag, errorInformation, throwable);
        }
    }
}
