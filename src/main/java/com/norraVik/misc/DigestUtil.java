/*
 * Computes MD5 and SHA-1 digests of byte arrays, strings and files and renders them as hexadecimal
 * text. The string and byte-array entry points share digestMd5 and pass its 16-byte result to
 * HexUtil.bytesToHex, while md5File and hashFile stream a file through a MessageDigest in
 * fixed-size chunks. md5Hex16 and toHexUpper do their own hex formatting instead of using HexUtil.
 * Failures are printed rather than thrown, so callers get a marker value: an empty string from
 * md5File and md5Hex16, and null from md5String, md5Bytes and hashFile.
 */
package com.norraVik.misc;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 *
 */
public class DigestUtil {

    /**
     * 对字节数组进行MD5摘要
     * 
     * @param bytes 被摘要的字节数组
     * 
     * @return 摘要结果字节数组
     */
    private static byte[] digestMd5(byte[] bytes) {
        // Stays null if the MD5 algorithm is unavailable, and the public wrappers turn that into a
        // null result.
        byte[] resultBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            resultBytes = md.digest();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * 对文件进行MD5摘要
     * 
     * @param sFile 要计算的文件
     * @return 摘要的16进制字符串，文件无效或出错时为空串
     */
    public static String md5File(File sFile) {
        RandomAccessFile raf = null;
        String md5String = "";
        // Files are read in 1 MiB (1,048,576-byte) chunks, so memory use stays fixed whatever the
        // file size.
        int BUFSIZE = 1024 * 1024;
        byte[] buffer = new byte[BUFSIZE];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null, missing or directory argument skips hashing and leaves the empty-string
            // result.
            if (sFile != null && sFile.exists() && sFile.isFile()) {
                raf = new RandomAccessFile(sFile, "r");
                int len;
                while ((len = raf.read(buffer)) != -1) {
                    // Only the first len bytes are fed, because the final read usually fills the
                    // buffer only partly.
                    md.update(buffer, 0, len);
                }
                byte[] resultByte = md.digest(); // 输出得到的是一个长度为16的byte数组
                md5String = HexUtil.bytesToHex(resultByte);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        finally {
            // Closing happens in finally so the file handle is released after both success and
            // read failure.
            try {
                if (raf != null) {
                    raf.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5String;
    }


    /**
     * 对字符串进行MD5摘要
     * 
     * @param origString 被加密字符串
     * 
     * @return 摘要结果字符串
     */
    public static String md5String(String origString) {
        byte[] bytes = null;
        try {
            // Encodes as UTF-8 explicitly, so the same text always yields the same digest
            // regardless of the device's default charset.
            bytes = origString.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        String MD5String = null;
        byte data[] = digestMd5(bytes);
        if (data != null) {
            MD5String = HexUtil.bytesToHex(data);
        }
        return MD5String;
    }

    /**
     * 对字节数组进行MD5摘要
     * 
     * @param bytes 被摘要的字节数组
     * @return 摘要结果字符串，失败时为null
     */
    public static String md5Bytes(byte[] bytes) {
        String MD5String = null;
        byte data[] = digestMd5(bytes);
        if (data != null) {
            MD5String = HexUtil.bytesToHex(data);
        }
        return MD5String;
    }

    /**
     * 对字符串进行MD5摘要，取中间16位
     * 
     * @param s 被加密字符串
     * 
     * @return 摘要结果字符串
     */
    public static String md5Hex16(String s) {
        String re_md5 = "";
        String tmp = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() here uses the platform default charset, unlike md5String, so for
            // non-ASCII input the two methods can hash different bytes.
            md5.update(s.getBytes());
            byte b[] = md5.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Java bytes are signed, and adding 256 maps them into 0..255: for example, -102
                // becomes 154, which prints as 9a.
                if (i < 0) {
                    i += 256;
                }
                // Pads single-digit values so each byte contributes exactly two lowercase hex
                // digits, giving 32 characters in total.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }

            tmp = buf.toString();
            // Characters 8 to 23 of the 32-character hex string, which are digest bytes 4 through
            // 11, form the 16-character result.
            re_md5 = buf.toString().substring(8, 24);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
     * 计算文件编码，可自定义使用sha1或md5
     * 
     * @param f
     *            要计算的文件
     * @param useSha1
     *            true,则使用sha1, 否则md5
     * @return 大写16进制哈希字符串，出错时为null
     */
    public static String hashFile(File f, boolean useSha1) {
        FileInputStream fs = null;
        MessageDigest digest = null;
        String sha1 = null;
        try {
            fs = new FileInputStream(f);
            String funalg = (useSha1) ? "SHA-1" : "MD5";
            digest = MessageDigest.getInstance(funalg);
            byte[] buffer = new byte[50 * 1024];
            int len;
            // Reads 50 KB chunks until read returns -1 at end of file, and each chunk updates the
            // digest with only the bytes actually read.
            while ((len = fs.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            // The result is 40 uppercase hex characters for SHA-1 or 32 for MD5.
            sha1 = toHexUpper(digest.digest());
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            // An OutOfMemoryError is caught and logged so the method returns null instead of
            // propagating it.
            Log.e("getFileSha1->OOM###", e.toString());
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (null != fs) {
                try {
                    fs.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sha1;
    }

    // 字节数组转大写16进制字符串
    private static String toHexUpper(byte[] data) {
        StringBuffer sb = new StringBuffer();
        String stmp = null;
        // Each byte yields two uppercase hex digits. 0x00 and 0xFF are written directly and
        // produce the same text the general path would.
        for (byte tmpByte : data) {
            if (tmpByte == 0x00) {
                sb.append("00");
            }
            else if (tmpByte == (byte) 0xFF) {
                sb.append("FF");
            }
            else {
                // Integer.toHexString sign-extends negative bytes, so (byte) 0x9A gives FFFFFF9A
                // and only the last two characters are kept. Positive values below 0x10, such as
                // 5, give one digit and get a leading zero.
                stmp = Integer.toHexString(tmpByte).toUpperCase();
                if (stmp.length() == 8) {
                    stmp = stmp.substring(6, 8);
                }
                else if (stmp.length() < 2) {
                    stmp = "0" + stmp;
                }

                sb.append(stmp);
            }
        }

        return sb.toString();
    }

}
