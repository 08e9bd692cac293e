/*
 * Converts ints and longs to and from byte arrays in little- and big-endian order, and reads or
 * sets single bits in a byte. The little-endian pair handles widths of 1, 2 or 4 bytes, and the
 * big-endian int variants delegate to the long versions.
 */
package com.zallarix.video.util;

public class ByteUtils {

    /**
     * Any len other than 1 or 2 writes four bytes, so the array needs room up to offset+3.
     * Example: n=0x1234 with len 2 stores 0x34 and then 0x12.
     */
    public static void writeLittleEndian(int n, byte[] bytes, int offset, int len) {
        if (len == 1) {
            bytes[offset] = (byte) (n & 0x000000FF);

        } else if (len == 2) {
            bytes[offset] = (byte) (n & 0x000000FF);
            bytes[offset + 1] = (byte) ((n & 0x0000FF00) >> 8);
        } else {
            bytes[offset] = (byte) (n & 0x000000FF);
            bytes[offset + 1] = (byte) ((n & 0x0000FF00) >> 8);
            bytes[offset + 2] = (byte) ((n & 0x00FF0000) >> 16);
            bytes[offset + 3] = (byte) ((n & 0xFF000000) >> 24);

        }
    }

    public static int readLittleEndian(byte[] data, int offset, int len) {
        int val = 0;
        if (len == 1) {
            val = data[offset] & 0x000000FF;
        } else if (len == 2) {
            // Masking after each shift removes the sign extension a negative byte carries, so
            // bytes 0x34, 0x12 give 0x1234 rather than a negative value.
            val = (data[offset] & 0x000000FF) | (data[offset + 1] << 8 & 0x0000FF00);
        } else {
            val = (data[offset] & 0x000000FF) | (data[offset + 1] << 8 & 0x0000FF00)
                    | (data[offset + 2] << 16 & 0x00FF0000) | (data[offset + 3] << 24 & 0xFF000000);
        }

        return val;

    }

    public static long readBigEndian(byte[] data, int offset, int len) {
        long n = 0;
        // Each step shifts the total left one byte and adds the next byte as unsigned; with offset
        // 0 and len 2, bytes 0x01, 0x02 give 258.
        for (int i = offset; i < len; i++) {
            n <<= 8;
            n += data[i] & 0xFF;
        }
        return n;

    }

    public static void writeBigEndian(long value, byte[] res, int offset, int len) {
        // Fills from index len-1 down to offset, so the lowest byte lands at the highest index:
        // 258 with offset 0 and len 2 stores 0x01, 0x02.
        for (int j = len - 1; j >= offset; j--) {
            long n = value % 256;
            res[j] = (byte) n;
            value >>= 8;
        }
    }

    public static int readBigEndianInt(byte[] data, int offset, int len) {
        return (int) readBigEndian(data, offset, len);
    }

    public static void writeBigEndianInt(int n, byte[] data, int offset, int len) {
        writeBigEndian((long) n, data, offset, len);
    }

    /**
     * 判断 data代表的二进制数的第bitIndex(位)是否为1
     * 
     * @param data 字节值
     * @param bitIndex 位
     * @return 是否为1
     */
    public static boolean isBitSet(byte data, int bitIndex) {
        int bit = (data >> bitIndex) & 1;
        return bit == 1;
    }

    /**
     * 将data代表的二进制数的第bitIndex(位)设置为val
     * 
     * @param val 设置位的值
     * @param data 字节值
     * @param bitIndex 位
     * @return 设置后的字节值
     */
    public static byte setBit(boolean val, byte data, int bitIndex) {
        byte bit = (byte) (1 << bitIndex);
        if (val) {
            data = (byte) (data | bit);
        } else {
            // Setting the bit and then XOR-ing it clears it whatever its old state: 0101 with
            // bitIndex 2 becomes 0101, then 0001.
            data = (byte) ((data | bit) ^ bit);
        }
        return data;
    }
}
