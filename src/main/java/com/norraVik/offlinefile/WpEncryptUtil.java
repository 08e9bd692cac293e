/*
 * Encrypts URL parameters with a key held by native code. setKey has to succeed before
 * encryptUrlParams can do anything: it parses a hex string and hands it to NetDiskJNI only when it
 * yields exactly eight bytes, and the static keyReady flag gates encryption. encryptUrlParams
 * joins "0|" and the parameters with "|", encrypts the UTF-8 bytes in place and returns Base64
 * text, or "" when no key is ready.
 */
package com.norraVik.offlinefile;

import android.text.TextUtils;
import android.util.Base64;

import com.norraVik.jni.NetDiskJNI;
import com.norraVik.misc.Logger2;

import java.io.UnsupportedEncodingException;

public class WpEncryptUtil {
    private static boolean keyReady = false;

    public static void setKey(String wpKey) {
        if (TextUtils.isEmpty(wpKey)) {
            return;
        }

        byte[] key = hexToBytes(wpKey);
        if (key == null) {
            return;
        }

        // An empty string returns early and keeps the earlier state, but a key of the wrong length
        // clears keyReady even if a valid key was set before. Sixteen hex characters give the
        // required eight bytes.
        keyReady = key.length == 8;
        if (keyReady) {
            Logger2.wtf("realTimeVoice ","测试 WPEncryptUrlParamsUtil(setKey) :before  keyByteLength="+ key.length);
            NetDiskJNI.setKey(key);
        }
    }

    private static byte[] hexToBytes(String hexString) {
        // An odd trailing character is ignored, and a pair that is not hex throws
        // NumberFormatException out of setKey.
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length() / 2; i++) {
            String subString = hexString.substring(i * 2, (i + 1) * 2);
            bytes[i] = (byte) Integer.parseInt(subString, 16);
        }

        return bytes;
    }

    public static String encryptUrlParams(String... params) {
        if (!keyReady) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Example: ("a", "b") becomes "0|a|b"; with no parameters the text is just "0|".
        builder.append("0|");

        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);

            if (i != params.length - 1) {
                builder.append("|");
            }
        }

        byte[] dataBytes = new byte[0];

        try {
            dataBytes = builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (dataBytes.length == 0) {
            return "";
        }

       Logger2.wtf("realTimeVoice ","测试 WPEncryptUrlParamsUtil(encryptUrlParams) : before dataBytesLength="+ dataBytes.length);

        // Encrypts the array in place without changing its length, so the Base64 step below
        // encodes the ciphertext. Base64.DEFAULT wraps long lines and ends with a newline.
        NetDiskJNI.encrypt(dataBytes, dataBytes.length);

        Logger2.wtf("realTimeVoice ","测试 WPEncryptUrlParamsUtil(encryptUrlParams) : after dataBytesLength="+ dataBytes.length);
        Logger2.wtf("realTimeVoice ","测试 WPEncryptUrlParamsUtil(encryptUrlParams) : encrypt done");
        return Base64.encodeToString(dataBytes, Base64.DEFAULT);
    }
}
