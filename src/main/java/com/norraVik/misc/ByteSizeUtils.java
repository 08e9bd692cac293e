/*
 * Formats byte counts as readable sizes and converts between long values and little-endian 8-byte
 * arrays. longToBytes and bytesToLong reverse each other.
 */
package com.norraVik.misc;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ByteSizeUtils {
    public static String formatSize(long byteSize) {
        return formatSizeWithPattern(byteSize, "0.00");
    }

    /**
     * Picks the largest 1024-based unit the size reaches. 1536 gives 1.5, shown as "1.50KB" with
     * the default pattern. Anything under 1024, negatives included, prints raw, as in "1023B".
     */
    public static String formatSizeWithPattern(long byteSize, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        df.setRoundingMode(RoundingMode.HALF_UP);       // 四舍五入

        double oneGB = 1024.0 * 1024.0 * 1024.0;
        double oneMB = 1024.0 * 1024.0;
        double oneKB = 1024;

        String size;

        if (byteSize / oneGB >= 1.0) {
            size = df.format(byteSize / oneGB) + "GB";
        } else if (byteSize / oneMB >= 1.0) {
            size = df.format(byteSize / oneMB) + "MB";
        } else if (byteSize / oneKB >= 1.0) {
            size = df.format(byteSize / oneKB) + "KB";
        } else {
            size = byteSize + "B";
        }

        return size;
    }

    /**
     * Byte 0 is the least significant, so {0x01, 0x02} yields 0x0201, which is 513.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;

        for (int i = 0; i < bytes.length; i++) {
            int shift = 8;
            int value = bytes[i] & 0xff;

            result += ((long) value) << (i * shift);
        }

        return result;
    }

    public static byte[] longToBytes(long i) {
        byte[] tmp = new byte[8];
        for (int j = 7; j >= 0; --j) {
            tmp[j] = (byte) ((i >> (j * 8)) & 0xFF);
        }


        return tmp;
    }


}
