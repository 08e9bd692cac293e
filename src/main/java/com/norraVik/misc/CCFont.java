/*
 * Represents a chat text font (name, size, flag and RGB colour) and converts it to and from a
 * compact byte form. The constructor parses a name-length byte, the GBK name and five single-byte
 * fields. packFont writes the same fields preceded by an extra total-length byte. A static
 * temporary font, set through initTmpFont and shared with TextSegPacker.TMP_FONT, lets other code
 * use a chosen font until clearInitFont resets both.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.chatMsg.SegPacker.TextSegPacker;

import java.io.UnsupportedEncodingException;

public class CCFont {
    /**
     * Shared by initTmpFont, clearInitFont and packTmpFont; initTmpFont reuses the same object
     * instead of creating a new one each call.
     */
    private static CCFont m_tmpFont = null;

    private int m_size = 0;                    // 字体大小
    private int m_flag = 0;
    private int m_color_red = 0;    // color值
    private int m_color_green = 0;
    private int m_color_blue = 0;

    private String m_name = null;        // 字型

    public CCFont(byte[] _data) {
        if (_data == null)
            return;
        // With null data or 6 bytes or fewer, every field keeps its default and the name stays
        // null, so isValid returns false.
        if (_data.length <= 6)
            return;
        int _length = _data[0];    // 字体名称长度
        // The layout needs 1 + L + 5 bytes; for a 5-byte name, fewer than 11 bytes leaves the font
        // unparsed.
        if ((_length + 6) > _data.length)
            return;

        byte[] _name = new byte[_length];
        for (int i = 0; i < _length; i++) {
            _name[i] = _data[1 + i];
        }
        try {
            // The name is read here as GBK, matching how packFont encodes it.
            m_name = new String(_name, "gbk");    // 字型名称
        } catch (UnsupportedEncodingException _e) {
            _e.printStackTrace();
            m_name = null;
        }

        // Bytes are signed, so values above 127 are stored as negatives; packFont casts them back
        // to byte, which keeps the original bits.
        this.m_size = _data[_length + 1];            // 字体大小
        this.m_flag = _data[_length + 2];
        this.m_color_red = _data[_length + 3];    // color值
        this.m_color_green = _data[_length + 4];
        this.m_color_blue = _data[_length + 5];
    }


    public static void initTmpFont(String _name, int _size, int[] _rgb) {
        if (m_tmpFont == null)
            m_tmpFont = new CCFont(null);
        m_tmpFont.m_name = _name;
        m_tmpFont.m_size = _size;
        m_tmpFont.m_color_red = _rgb[0];
        m_tmpFont.m_color_green = _rgb[1];
        m_tmpFont.m_color_blue = _rgb[2];
        // Publishing the same object means later initTmpFont calls change the font TextSegPacker
        // already holds.
        TextSegPacker.TMP_FONT = m_tmpFont;
    }

    public static void clearInitFont() {
        m_tmpFont = null;
        TextSegPacker.TMP_FONT = null;
    }

    public boolean packFont(SimpleBuffer _ret) {
        if (m_name == null)
            return false;

        boolean _pack = true;
        try {
            byte[] _arr = m_name.getBytes("gbk");
            // The leading byte counts the bytes after it: the length byte, the name and five
            // fields, i.e. 6 + name length, so a four-byte name gives 10.
            _ret.setByte((byte) (6 + _arr.length));
            _ret.setByte((byte) (_arr.length));
            _ret.setBytes(_arr);
            _ret.setByte((byte) m_size);
            _ret.setByte((byte) m_flag);
            _ret.setByte((byte) m_color_red);
            _ret.setByte((byte) m_color_green);
            _ret.setByte((byte) m_color_blue);
        } catch (UnsupportedEncodingException _e) {
            _e.printStackTrace();
            _pack = false;
        }

        return _pack;
    }

    private static boolean packTmpFont(SimpleBuffer _ret) {
        if (m_tmpFont == null)
            return false;

        boolean _pack = true;
        try {
            CCLog.i("CCFont, 测试, packTmpFont, name=" + m_tmpFont.m_name);
            byte[] _arr = m_tmpFont.m_name.getBytes("gbk");
            _ret.setByte((byte) (6 + _arr.length));
            _ret.setByte((byte) (_arr.length));
            _ret.setBytes(_arr);
            _ret.setByte((byte) m_tmpFont.m_size);
            _ret.setByte((byte) m_tmpFont.m_flag);
            _ret.setByte((byte) m_tmpFont.m_color_red);
            _ret.setByte((byte) m_tmpFont.m_color_green);
            _ret.setByte((byte) m_tmpFont.m_color_blue);
        } catch (UnsupportedEncodingException _e) {
            _e.printStackTrace();
            _pack = false;
        }

        return _pack;
    }


    /**
     * False when parsing failed or the data was too short.
     */
    public boolean isValid() {
        return (m_name != null);
    }

    /**
     * Bytes are printed as signed decimals.
     */
    public static void print(byte[] _arr) {
        String _data = "";
        for (int _i = 0; _i < _arr.length; _i++) {
            _data += " " + _arr[_i];
        }
        CCLog.d("字体设置 ： print ： " + _data);
    }

    public void print() {
        CCLog.d("字体设置 ： 输出 》》" + " font=" + m_name
                + " size=" + m_size
                + " flag=" + m_flag
                + " color=[" + m_color_red + "," + m_color_green + "," + m_color_blue + "]");
    }
}
