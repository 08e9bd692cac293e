/*
 * Reversibly scrambles byte arrays and strings, with no shared state. encodeBytes adds the low
 * byte of a key to each even-indexed byte and flips the top bit of each odd-indexed byte.
 * decodeBytes subtracts the same key byte and flips the same bits, so decoding with the same key
 * restores the input. maskString and unmaskString XOR each char with 7, which undoes itself.
 */
package com.zallarix.statisticscollectorlib.util;

public class ByteScrambler {

    public static byte[] encodeBytes(byte[] inputData, long key) {
        // The output has the input's length, so an empty input gives an empty array.
        byte[] outputData = new byte[inputData.length];

        for (int i = 0; i < inputData.length; ++i) {
            if (i % 2 == 0) {
                // Only the low 8 bits of the key count, and the sum wraps: byte 0x7F plus key 1
                // becomes 0x80 (-128).
                outputData[i] = addKey(inputData[i], key);
            } else {
                outputData[i] = flipHighBit(inputData[i]);
            }
        }

        return outputData;
    }

    public static byte[] decodeBytes(byte[] inputData, long key) {
        byte[] outputData = new byte[inputData.length];

        for (int i = 0; i < inputData.length; ++i) {
            if (i % 2 == 0) {
                // Wraps the same way as addKey, so -128 minus key 1 gives back 0x7F.
                outputData[i] = subtractKey(inputData[i], key);
            } else {
                outputData[i] = flipHighBit(inputData[i]);
            }
        }

        return outputData;
    }

    public static byte flipHighBit(byte b) {
        // XOR with 0x80 toggles only the sign bit, and doing it twice restores the byte, so both
        // directions share this step.
        b = (byte) (b ^ 0x80);
        return b;
    }

    public static byte addKey(byte b, long key) {
        return (byte) (b + (byte) key);
    }

    public static byte subtractKey(byte b, long key) {
        return (byte) (b - (byte) key);
    }

    public static String maskString(String text) {
        String r = null;

        if (text == null) {
            r = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < text.length(); ++n) {
                int c = text.charAt(n);
                // Only the three low bits change: 'a' (0x61) becomes 'f' (0x66) and back again.
                c = c ^ 7;
                sb.append((char) c);
            }
            r = sb.toString();
        }

        return r;
    }

    public static String unmaskString(String text) {
        String r = null;

        if (text == null) {
            r = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < text.length(); ++n) {
                int c = text.charAt(n);
                c = c ^ 7;
                sb.append((char) c);
            }
            r = sb.toString();
        }

        return r;
    }
}
