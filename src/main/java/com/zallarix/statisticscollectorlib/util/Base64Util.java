package com.zallarix.statisticscollectorlib.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line. Null gives null.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
