package com.zallarix.statisticscollectorlib.util;

import android.util.Base64;

/**
 * Bytes of Base64 text; line breaks and spaces in the text are ignored.
 */
public class Base64Decoder {

    public static byte[] decodeToBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
