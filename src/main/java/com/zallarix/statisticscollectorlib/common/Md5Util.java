/*
 * Hashes strings with MD5 and renders the digest as lowercase hex. md5String encodes the text as
 * UTF-8, digests it through md5Bytes and formats it through toHexString, returning null if either
 * step fails.
 */
package com.zallarix.statisticscollectorlib.common;

import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能：字符串md5加密
 */
public class Md5Util {
    /**
     * md5编码
     *
     * @param b
     * @return
     */
    public static byte[] md5Bytes(byte[] b) {
        // Stays null if the MD5 algorithm is unavailable.
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(b);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError("SCMD5 md5 byte : " + e.toString());
        }
        return digest;
    }

    /**
     * md5编码
     *
     * @param s
     * @return
     */
    public static String md5String(String s) {
        byte[] digest = null;
        try {
            digest = md5Bytes(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError("SCMD5 md5 String : " + e.toString());
        }
        if (digest != null) {
            return toHexString(digest);
        }
        // Null when encoding or hashing failed, so callers must check the result.
        return null;
    }

    /**
     * md5byte数组转换成字符串
     *
     * @param b
     * @return
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Pads one-digit values: byte 0x0a gives 0a rather than a, and byte -1 masks to 255
            // and gives ff. A 16-byte digest therefore always yields 32 characters.
            if ((b[i] & 0xff) < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(b[i] & 0xff));
        }
        return sb.toString();
    }

}
