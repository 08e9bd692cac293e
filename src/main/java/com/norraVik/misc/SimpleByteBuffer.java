/*
 * Sequential binary encoder and decoder over a byte array with one cursor. Write mode grows the
 * array by doubling, and toByteArray returns only the bytes written. Read mode wraps a caller's
 * array, checks each read against its length and throws on overrun. Multi-byte reads are
 * big-endian. Strings are a two-byte big-endian length followed by UTF-8 bytes, so writeString and
 * readString pair up.
 */
package com.norraVik.misc;

import java.io.UnsupportedEncodingException;

/**
 * 简单的二进制数据管理器
 * <p/>
 * 使用方式
 * <p/>
 * 1，携带缓存数据构造时，该对象作为只读buffer
 * <p/>
 * 2，未携带缓存数据时构造时，写完数据后调用byte[] toByteArray()获取二进制数据
 */
public class SimpleByteBuffer {
    private static int DEFAULT_SIZE = 64;  // 默认的初始大小
    private static int MODE_WRITE = 0;    // 构造不带数据时，处于写模式
    private static int MODE_READ = 1;    // 构造带数据时，处于读模式

    private static String CHARSET;   // 转码格式


    private byte[] buffer = null;    // 缓存
    private int pos = 0;                  // 当前游标指向
    private int size = 0;                 // 缓存长度
    /**
     * Fixed at construction: write methods do nothing in read mode, and read methods throw in
     * write mode.
     */
    private int mode = MODE_WRITE;  // 模式

    static {
        CHARSET = "UTF-8";
    }

    /**
     * 以写模式构造缓存管理器
     */
    public SimpleByteBuffer() {
        this.buffer = new byte[DEFAULT_SIZE];
        this.size = buffer.length;
        reset();
        this.mode = MODE_WRITE;
    }

    /**
     * 以写模式构造缓存管理器
     */
    public SimpleByteBuffer(int size) {
        this.buffer = new byte[size];
        this.size = buffer.length;
        reset();
        this.mode = MODE_WRITE;
    }

    /**
     * 以读模式构造缓存管理器
     */
    public SimpleByteBuffer(byte[] buffer) {
        // The caller's array is used directly, so later changes to it show through reads.
        attachBuffer(buffer);
    }

    /**
     * 重置指针
     */
    private void reset() {
        this.pos = 0;
    }

    /**
     * 以读模式管理缓存
     */
    private void attachBuffer(byte[] buf) {
        this.buffer = buf;
        this.size = buffer.length;
        reset();
        this.mode = MODE_READ;
    }

    /**
     * 确保缓存大小。
     *
     * @param neededSize
     * @return true 确保容量失败(该对象只用于读取数据了) false 确保容量成功
     */
    private boolean ensureCapacity(int neededSize) {
        // Returning true tells each write method to drop its write, so writes on a read-mode
        // buffer are silently ignored.
        if (mode != MODE_WRITE) {    // 非写模式则返回true
            return true;
        }
        while (pos + neededSize > size) {    // 循环扩容
            // Doubles until the pending bytes fit, e.g. size 64, pos 62 and 4 more bytes grow to
            // 128; the max with 1 lets a zero-length buffer grow.
            byte[] newBuffer = new byte[Math.max(size * 2, 1)];
            for (int i = 0; i < buffer.length; i++) {
                newBuffer[i] = buffer[i];   // 拷贝数据
            }
            buffer = newBuffer;
            size = buffer.length;   // 扩容

        }
        return false;
    }

    /**
     * 只为写入模式所用
     */
    public byte[] toByteArray() {
        // Returns a trimmed copy of bytes 0..pos; capacity beyond the cursor is never included.
        if (mode != MODE_WRITE) {
            return null;  // 不是写入模式，buffer非法
        }

        byte[] validBuffer = new byte[pos];
        System.arraycopy(buffer, 0, validBuffer, 0, pos);

        return validBuffer;
    }

    /**
     * 写入4个字节
     */
    public void writeIntBigEndian(int data) {
        if (ensureCapacity(4)) {
            return;
        }

        // Most significant byte first, e.g. 0x01020304 is written as 01 02 03 04.
        buffer[pos] = (byte) (data >> 24 & 0XFF);
        buffer[pos + 1] = (byte) (data >> 16 & 0XFF);
        buffer[pos + 2] = (byte) (data >> 8 & 0XFF);
        buffer[pos + 3] = (byte) (data & 0XFF);
        pos += 4;
    }

    /**
     * 写入一个字节
     */
    public void writeByte(byte data) {
        if (ensureCapacity(1)) {
            return;
        }

        buffer[pos] = data;
        pos += 1;
    }

    /**
     * 写入两个字节
     */
    public void writeShortBigEndian(int data) {
        if (ensureCapacity(2)) {
            return;
        }

        buffer[pos] = (byte) (data >> 8 & 0XFF);
        buffer[pos + 1] = (byte) (data & 0XFF);
        pos += 2;
    }

    public void writeShortLittleEndian(int data) {
        if (ensureCapacity(2)) {
            return;
        }

        buffer[pos] = (byte) (data & 0XFF);
        buffer[pos + 1] = (byte) (data >> 8 & 0XFF);
        pos += 2;
    }

    public void writeIntLittleEndian(int data) {
        if (ensureCapacity(4)) {
            return;
        }

        // Least significant byte first, e.g. 0x01020304 is written as 04 03 02 01.
        buffer[pos] = (byte) (data & 0XFF);
        buffer[pos + 1] = (byte) (data >> 8 & 0XFF);
        buffer[pos + 2] = (byte) (data >> 16 & 0XFF);
        buffer[pos + 3] = (byte) (data >> 24 & 0XFF);
        pos += 4;
    }

    /**
     * 写入bytes
     */
    public void writeBytes(byte[] bytes) {
        if (ensureCapacity(bytes.length)) {
            return;
        }

        System.arraycopy(bytes, 0, buffer, pos, bytes.length);
        pos += bytes.length;

    }

    /**
     * 写入字符串
     */
    public void writeString(String string) {
        byte[] bytes;
        try {
            bytes = string.getBytes(CHARSET);
            if (bytes == null) {
                return;    // 转码失败
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The prefix holds the UTF-8 byte count, not the character count, matching what readString
        // reads back.
        writeShortBigEndian(bytes.length);    // 写入字符长度
        writeBytes(bytes);                   // 写入字符串
    }

    /**
     * 读取检查
     */
    private void checkRead(int neededSize) {
        if (mode != MODE_READ) {
            Logger2.error("SimpleBuffer mode error");
            throw new RuntimeException();
        }
        // Each read needs enough bytes left; e.g. pos 6 with size 8 fails a 4-byte read.
        if (pos + neededSize > size) {
            Logger2.error("m_pos+_len>m_size(" + pos + "+" + neededSize + ">" + size + ")");

            throw new RuntimeException();
        }
    }


    public int readInt() {
        checkRead(4);

        int val = 0;

        // Rebuilds the value most significant byte first; masking with 0xFF stops sign extension,
        // so bytes 00 00 01 02 read as 258.
        val += ((buffer[pos + 3] & 0XFF));
        val += ((buffer[pos + 2] & 0XFF) << 8);
        val += ((buffer[pos + 1] & 0XFF) << 16);
        val += ((buffer[pos] & 0XFF) << 24);

        pos += 4;

        return val;
    }

    public byte readByte() {
        checkRead(1);

        byte val = 0;

        val = buffer[pos];
        pos += 1;

        return val;
    }

    public int readShort() {
        checkRead(2);

        int val = 0;

        // The result is unsigned, 0 to 65535.
        val += ((buffer[pos + 1] & 0XFF));
        val += ((buffer[pos] & 0XFF) << 8);

        pos += 2;

        return val;
    }

    /**
     * Returns a new array; reading zero bytes yields an empty array and leaves the cursor
     * unchanged.
     */
    public byte[] readBytes(int bytesNum) {
        byte[] bytes = new byte[bytesNum];

        checkRead(bytesNum);

        System.arraycopy(buffer, pos, bytes, 0, bytesNum);
        pos += bytesNum;

        return bytes;
    }

    public String readString() {
        // Consumes the two-byte length and then that many bytes, advancing past the whole string.
        int strlen = readShort();
        byte[] bytes = readBytes(strlen);

        String string;
        try {
            string = new String(bytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return string;
    }


}
