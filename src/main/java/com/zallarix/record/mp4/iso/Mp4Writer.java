/*
 * Writes unsigned integers, fixed-point numbers, ISO 639 language codes and zero-terminated
 * strings into a ByteBuffer at its current position. The 8-, 16- and 24-bit writers emit bytes
 * from high to low themselves, while writeUInt32 and writeUInt64 follow the buffer's byte order.
 */
package com.zallarix.record.mp4.iso;

import java.nio.ByteBuffer;

public final class Mp4Writer {
    public static void writeUInt64(ByteBuffer byteBuffer, long l) {
        byteBuffer.putLong(l);
    }

    public static void writeUInt32(ByteBuffer byteBuffer, long l) {
        // Keeps the low 32 bits: 0xFFFFFFFFL becomes int -1 and is written as four 0xFF bytes.
        byteBuffer.putInt((int) l);
    }

    public static void writeUInt24(ByteBuffer byteBuffer, int i) {
        // 0x123456 is written as 0x1234 via writeUInt16, then 0x56.
        i = i & 0xFFFFFF;
        writeUInt16(byteBuffer, i >> 8);
        writeUInt8(byteBuffer, i);
    }

    public static void writeUInt16(ByteBuffer byteBuffer, int i) {
        i = i & 0xFFFF;
        writeUInt8(byteBuffer, i >> 8);
        writeUInt8(byteBuffer, i & 0xff);
    }

    public static void writeUInt8(ByteBuffer byteBuffer, int i) {
        byteBuffer.put((byte) (i & 0xFF));
    }

    public static void writeFixed16_16(ByteBuffer byteBuffer, double v) {
        // Scales by 2^16 and truncates toward zero: 1.5 becomes 0x00018000, written as 00 01 80
        // 00.
        int i = (int) (v * 65536.0);
        byteBuffer.put((byte) ((i & 0xff000000) >> 24));
        byteBuffer.put((byte) ((i & 0x00ff0000) >> 16));
        byteBuffer.put((byte) ((i & 0x0000ff00) >> 8));
        byteBuffer.put((byte) ((i & 0x000000ff)));
    }


    public static void writeFixed2_30(ByteBuffer byteBuffer, double v) {
        // Scales by 2^30, so 1.0 becomes 0x40000000.
        int i = (int) (v * ((long) 1 << 30));
        byteBuffer.put((byte) ((i & 0xff000000) >> 24));
        byteBuffer.put((byte) ((i & 0x00ff0000) >> 16));
        byteBuffer.put((byte) ((i & 0x0000ff00) >> 8));
        byteBuffer.put((byte) ((i & 0x000000ff)));
    }

    public static void writeFixed8_8(ByteBuffer byteBuffer, double v) {
        // Scales by 256, so 1.0 is written as 01 00.
        short i = (short) (v * 256);
        byteBuffer.put((byte) ((i & 0xff00) >> 8));
        byteBuffer.put((byte) ((i & 0x00ff)));
    }

    public static void writeIso639(ByteBuffer byteBuffer, String language) {
        // The length check counts bytes encoded in the platform charset, not characters.
        if (language.getBytes().length != 3) {
            throw new IllegalArgumentException("\"" + language + "\" language string isn't exactly 3 characters long!");
        }

        // Pack the three characters, each relative to 0x60, into 5 bits apiece.
        int bits = 0;
        for (int i = 0; i < 3; i++) {
            // The shifts are 10, 5 and 0 bits: "eng" gives (5<<10)+(14<<5)+7 = 0x15C7.
            bits += (language.getBytes()[i] - 0x60) << (2 - i) * 5;
        }
        writeUInt16(byteBuffer, bits);
    }

    public static void writeZeroTerminatedString(ByteBuffer byteBuffer, String greeting) {
        byteBuffer.put(Strings.toBytes(greeting));
        // The terminating zero byte follows whatever bytes Strings.toBytes returns.
        writeUInt8(byteBuffer, 0);
    }
}
