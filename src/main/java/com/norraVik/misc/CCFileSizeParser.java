/*
 * Static helpers that format a byte count for display and convert sizes to and from little-endian
 * byte arrays; the two array conversions mirror each other for eight-byte input.
 */
package com.norraVik.misc;

import java.text.DecimalFormat;

public class CCFileSizeParser {
    /**
     * 长整型转化为文件大小。
     *
     * @param _size 文件字节大小
     * @return size/1024 + KB, size/1024/1024 + MB 或其他
     */
    public static String parseLongSizeToString(long _size) {
        String ret;

        // Picks the largest binary unit whose value is at least 1 and formats it to two decimals:
        // 1536 gives "1.50KB" and 1023 gives "1023B". Negative sizes fall through to plain bytes.
        double tsize = (_size / 1073741824.0d);
        if (tsize >= 1) {
            String str = new DecimalFormat("0.00").format(tsize);
            ret = str + "GB";
        } else {
            tsize = (_size / 1048576.0d);
            if (tsize >= 1) {
                String str = new DecimalFormat("0.00").format(tsize);
                ret = str + "MB";
            } else {
                tsize = (_size / 1024.0d);
                if (tsize >= 1) {
                    String str = new DecimalFormat("0.00").format(tsize);
                    ret = str + "KB";
                } else {
                    ret = _size + "B";
                }
            }
        }

        return ret;
    }

    /**
     * 字节数组转化为长整型
     *
     * @param _size 文件大小的字节数组，低位在前
     * @return 返回长的大小，单位为字节
     */
    public static long parseBytesSizeToLong(byte[] _size) {
        long _num = 0;
        for (int _i = 0; _i < _size.length; _i++) {
            int _d = (_size[_i] & 0xff);    // 获得对应字节的无符号数值
            // Byte i weighs 256^i, e.g. {0x00, 0x04} gives 4 * 256 = 1024. The double product is
            // cast back to long by +=.
            _num += _d * (Math.pow(2, (_i * 8)));
        }
        return _num;
    }

    /**
     * 长整型转化为字节数组
     * @param _size 文件大小
     * @return byte[]
     */
    public static byte[] parseLongSizeToBytes(long _size) {
        byte[] _bytes = new byte[8];
        for (int _i = 7; _i >= 0; _i--) {
            // Byte i takes bits 8i to 8i+7, so 1024 yields bytes[1] = 4 and zeros elsewhere, the
            // layout parseBytesSizeToLong reads.
            _bytes[_i] = (byte) (_size >> (_i * 8) & 0xFF);
        }
        return _bytes;
    }
}
