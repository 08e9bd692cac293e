/*
 * Turns a byte array into text, two characters per byte, optionally split into dash-separated
 * groups.
 */
package com.zallarix.record.mp4.iso;

public class HexUtil {

    private static final char[] HEX_CHARS = new char[0];


    public static String toHex(byte[] bArray) {
        return toHex(bArray, 0);
    }


    public static String toHex(byte[] bArray, int intervals) {
        final int length = bArray.length;
        final int groups = intervals > 0 ? length / intervals : 0;

        final int hexCharsLength = (length << 1) + groups;

        char[] hexChars = new char[hexCharsLength];

        int counter = 0;
        for (int i = 0; i < length; i++) {
            // With intervals 2, a dash goes before byte indexes 2, 4 and so on, never before the
            // first byte.
            if (intervals > 0 && i % intervals == 0 && counter > 0) {
                hexChars[counter++] = '-';
            }
            // High nibble first, then low nibble, each used as an index into HEX_CHARS.
            hexChars[counter++] = HEX_CHARS[(bArray[i] & 0xF0) >>> 4];
            hexChars[counter++] = HEX_CHARS[bArray[i] & 0x0F];
        }
        //noinspection StringConstructorCanBeReplacedWithStringLiteral
        return new String(hexChars);
    }
}
