/*
 * Base for parsers of folder-content files. The protected readers pull little-endian integers and
 * length-prefixed GBK, UTF-8 or UTF-16 strings from m_in, one field after another in stream order.
 * getListData returns m_listData, which is null until assigned. m_in must be set before any reader
 * runs.
 */
package com.norraVik.offlinefile.parser.folderContentParser;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public abstract class BaseFolderContentParser {
    private int m_version = 0;
    protected LinkedList<FileItemHolder> m_listData = null;
    protected BufferedInputStream m_in = null;

    protected BaseFolderContentParser(int _version) {
        m_version = _version;
    }

    public LinkedList<FileItemHolder> getListData() {
        return m_listData;
    }

    public abstract boolean parseFile(String _filePath);

    protected int readInt() throws Exception {
        byte[] _data = new byte[4];
        // A single read call must return all four bytes. A short read, including end of stream
        // (-1), throws rather than yielding a partial value.
        int _realLen = m_in.read(_data, 0, _data.length);
        if (_realLen != _data.length) {
            throw new Exception("read int error");
        }

        return getReverseInt(_data);
    }

    protected int readHalfInt() throws Exception {
        byte[] _data = new byte[2];
        int _realLen = m_in.read(_data, 0, _data.length);
        if (_realLen != _data.length) {
            throw new Exception("read half int error");
        }

        return getLowhalfIntII(_data);
    }

    protected String readGBKString() throws Exception {
        // Strings carry a two-byte little-endian length prefix, so lengths run from 0 to 65535. A
        // zero length yields an empty string.
        int _lengthOfString = this.readHalfInt();
        byte[] _data = new byte[_lengthOfString];
        int _realLen = m_in.read(_data, 0, _data.length);
        if (_realLen != _data.length) {
            throw new Exception("read gbk string error");
        }

        return this.getStringII(_data);
    }

    protected String readUtf8String() throws Exception {
        int _lengthOfString = this.readHalfInt();
        byte[] _data = new byte[_lengthOfString];
        int _realLen = m_in.read(_data, 0, _data.length);
        if (_realLen != _data.length) {
            throw new Exception("read utf8 string error");
        }

        return this.getStringIIUTF8(_data);
    }

    protected String readUnicodeString() throws Exception {
        int _lengthOfString = this.readHalfInt();
        // Here the prefix counts UTF-16 units, so twice that many bytes are read.
        byte[] _data = new byte[_lengthOfString * 2];
        int _realLen = m_in.read(_data, 0, _data.length);
        if (_realLen != _data.length) {
            throw new Exception("read unicode string error");
        }

        return this.getStringUnicode(_data);
    }

    /**
     * The first byte is least significant, e.g. {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The
     * masks keep sign extension of negative bytes out of the higher bits.
     */
    protected int getReverseInt(byte[] _tmp) {
        int value = 0;
        value = (_tmp[0] & 0xFF);
        value += ((_tmp[1] << 8) & 0xFF00);
        value += ((_tmp[2] << 16) & 0xFF0000);
        value += ((_tmp[3] << 24) & 0xFF000000);
        return value;
    }

    /**
     * 返回的高位地址，为高位的数值，低位地址为低位数值
     *
     * @param _data
     */
    protected int getLowhalfIntII(byte[] _data) {
        // The result is never negative, since {0xFF, 0xFF} gives 65535.
        int _num = _data[0] & 0xFF;
        _num += ((_data[1] << 8) & 0xFF00);
        return _num;
    }

    protected String getStringUnicode(byte[] _tmp) {
        String _str = "";
        try {
            byte _b;
            // Each byte pair is swapped in place, turning little-endian UTF-16 into the big-endian
            // order that UTF-16 decoding assumes without a byte-order mark. This modifies the
            // caller's array.
            for (int _i = 0; _i < _tmp.length; _i += 2) {
                _b = _tmp[_i];
                _tmp[_i] = _tmp[_i + 1];
                _tmp[_i + 1] = _b;
            }
            _str = new String(_tmp, "unicode");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Line breaks become two spaces and NUL characters single spaces, which keeps the name on
        // one line.
        _str = _str.replaceAll("\r\n", "  ");
        _str = _str.replaceAll("\0", " ");
        return _str;
    }

    /**
     * 读到的文本格式为GBK，所以在这里要用这个编码来解析
     */
    protected String getStringII(byte[] _tmp) {
        String _str = "";
        try {
            _str = new String(_tmp, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        // Unlike the other decoders, this one strips only trailing CRLF pairs, repeatedly, and
        // keeps interior breaks.
        while (_str.endsWith("\r\n")) {
            _str = _str.substring(0, _str.length() - 2);
        }

        return _str;
    }

    private String getStringIIUTF8(byte[] _tmp) {
        String _str = "";
        try {
            _str = new String(_tmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        _str = _str.replaceAll("\r\n", "  ");
        _str = _str.replaceAll("\0", " ");
        return _str;
    }
}
