/*
 * Converts between hex strings and byte arrays, and between ints and 4-byte big-endian arrays.
 */
package com.norraVik.misc;

public class HexUtil {

    /**
     * An odd-length string gets its first digit alone as the first byte, so "abc" gives {0x0a,
     * 0xbc}; values above 7f wrap to negative bytes, and a character that is not hex throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        StringBuffer re = new StringBuffer(2);
        int cursor = 0;
        byte[] buf;
        if (hex.length() % 2 != 0) {
            buf = new byte[(hex.length() / 2 + 1)];
            re.insert(0, hex.charAt(0));
            buf[0] = (byte) Integer.parseInt(re.toString(), 16);
            re.delete(0, 1);
            cursor = 1;
        } else {
            buf = new byte[(hex.length() / 2)];
        }
        for (int i = cursor; i < hex.length(); i += 2) {
            re.insert(0, hex.charAt(i));
            re.insert(1, hex.charAt(i + 1));
            buf[cursor++] = (byte) Integer.parseInt(re.toString(), 16);
            re.delete(0, 2);
        }
        return buf;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexSB = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Pads single-digit values so every byte takes two lowercase digits: 5 gives "05" and
            // -1 gives "ff".
            if ((b & 0x0ff) < 16) {
                hexSB.append("0");
            }
            hexSB.append(Integer.toHexString(b & 0xFF));
        }
        return hexSB.toString();
    }

    public static int bytesToInt(byte[] bytes) {
        int addr = 0;
        // bytes[0] is the most significant byte, so {1, 2, 3, 4} gives 0x01020304; at least four
        // bytes are needed, and any beyond the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            addr = (int) (addr | ((long) (bytes[i] & 0xFF) << (3 - i) * 8));
        }
        return addr;
    }

    public static byte[] intToBytes(int addr) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((addr >> 24) & 0xFF);
        bytes[1] = (byte) ((addr >> 16) & 0xFF);
        bytes[2] = (byte) ((addr >> 8) & 0xFF);
        bytes[3] = (byte) (addr & 0xFF);
        return bytes;
    }
}
