/*
 * Base class for readers of little-endian binary record files. It gives subclasses length-checked
 * reads of a 4-byte int and of a string stored as a 2-byte length followed by UTF-8 bytes.
 * Subclasses fill the package-visible items list, and getItems() returns it as is, null when
 * nothing was stored.
 */
package com.norraVik.offlinefile.parser.binary;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

/**
 * 记录二进制文件格式的解析器
 * 解析器包含一些基本的读取方法
 */

public abstract class BinaryParser {
    private int version = 0;            //版本号
    LinkedList<OfflineFileItem> items = null;

    BinaryParser(int version) {
    }

    /** 返回解析内容 */
    public LinkedList<OfflineFileItem> getItems() {
        return items;
    }

    /**
     * 从输入流中读取4字节的int
     */
    int readInt(BufferedInputStream inputStream) throws Exception {
        byte[] bytes = new byte[4];
        // A single read call must return all four bytes; a short read or end of stream (-1)
        // throws.
        int length = inputStream.read(bytes, 0, 4);
        if (length != 4) {
            throw new Exception("read int error");
        }

        return bytesToInt(bytes);
    }

    /**
     * 从输入流中读取2字节的short
     */
    private int readShort(BufferedInputStream inputStream) throws Exception {
        byte[] bytes = new byte[2];
        int length = inputStream.read(bytes, 0, 2);
        if (length != 2) {
            throw new Exception("read half int error");
        }

        return bytesToShort(bytes);
    }

    /**
     * 从输入流中读取utf8编码的字符串
     * 即先读2字节长度，再读实际字符串数据
     */
    String readString(BufferedInputStream inputStream) throws Exception {
        // The length is unsigned, from 0 to 65535; a length of 0 reads nothing and yields an empty
        // string.
        int strLength = readShort(inputStream);
        byte[] bytes = new byte[strLength];
        int length = inputStream.read(bytes, 0, strLength);
        if (length != strLength) {
            throw new Exception("read utf8 string error");
        }

        return decodeUtf8(bytes);
    }

    // ============ 内部方法 ============

    /** 4字节转int(little ending) */
    private int bytesToInt(byte[] buf) {
        // Byte 0 is the least significant, so bytes 01 02 00 00 give 0x0201 = 513.
        return buf[0] & 0xFF | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
    }

    /** 2字节转int(little ending) */
    private int bytesToShort(byte[] buf) {
        return buf[0] & 0xFF | (buf[1] & 0xFF) << 8;
    }

    /** utf8 string解码 */
    private String decodeUtf8(byte[] buf) {
        String fileName = "";
        try {
            fileName = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        // CRLF becomes two spaces and each NUL becomes one space, so these replacements keep the
        // character count unchanged.
        return fileName.replaceAll("\r\n", "  ").replaceAll("\000", " ");
    }
}
