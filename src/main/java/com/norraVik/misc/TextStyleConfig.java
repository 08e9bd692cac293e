/*
 * The constructor parses bytes laid out as [len][text][size][flags][r][g][b]. writeTo emits one
 * extra leading byte, data.length + 6, before that same layout, so a reader must drop that byte
 * before calling the constructor. setCurrent mutates one shared instance and hands it to
 * BlobWriter.
 */
package com.norraVik.misc;

import com.norraVik.chatMsg.pack.BlobWriter;

import java.io.UnsupportedEncodingException;

/**
 * Text style record holding text, size index, flags and RGB. The static current instance is
 * mirrored into BlobWriter.activeStyle by setCurrent and clearCurrent.
 */
public class TextStyleConfig {
    private static TextStyleConfig current = null;

    private String text = null;
    private int sizeIndex = 0;
    private int flags = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;

    /**
     * Layout read: [len][len bytes of GBK text][size][flags][r][g][b]. Data of 6 bytes or fewer,
     * or data too short for len, leaves every field at its default, with text null.
     */
    public TextStyleConfig(byte[] data) {
        if (data != null && data.length > 6) {
            int len = data[0] & 0xFF;
            // For len 3 the data must hold at least 9 bytes: one length byte, three text bytes and
            // five style bytes.
            if (len + 6 <= data.length) {
                byte[] textBuffer = new byte[len];
                for (int i = 0; i < len; ++i) {
                    textBuffer[i] = data[i + 1];
                }
                try {
                    text = new String(textBuffer, "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    text = null;
                }
                // Stored as signed bytes, so 200 becomes -56. writeTo casts each value back to the
                // same byte.
                sizeIndex = data[len + 1];
                flags = data[len + 2];
                red = data[len + 3];
                green = data[len + 4];
                blue = data[len + 5];
            }
        }
    }

    public static float fontSizeOf(int sizeIndex) {
        switch (sizeIndex) {
            case 0:
                return 20;
            case 1:
                return 17;
            case 2:
                return 12;
            default:
                return 14;
        }
    }

    public static void setCurrent(String text, int sizeIdx, int[] colorRgb) {
        // flags is not set here, so it is 0 on a new instance or keeps the previous instance's
        // value. colorRgb needs at least three entries.
        if (current == null) {
            current = new TextStyleConfig(null);
        }
        current.text = text;
        current.sizeIndex = sizeIdx;
        current.red = colorRgb[0];
        current.green = colorRgb[1];
        current.blue = colorRgb[2];


        // BlobWriter holds this same object, so later setCurrent calls change its style in place.
        BlobWriter.activeStyle = current;
    }

    public static void clearCurrent() {
        current = null;

        BlobWriter.activeStyle = null;
    }

    public boolean writeTo(SimpleByteBuffer buffer) {
        boolean result = false;
        if (text != null) {
            try {
                // "ab" encodes to two GBK bytes and produces 8, 2, 'a', 'b', then the five style
                // bytes, nine bytes in all. If getBytes throws, nothing has been written and false
                // is returned.
                byte[] data = text.getBytes("gbk");
                buffer.writeByte((byte) (data.length + 6));
                buffer.writeByte((byte) (data.length));
                buffer.writeBytes(data);

                buffer.writeByte((byte) sizeIndex);
                buffer.writeByte((byte) flags);
                buffer.writeByte((byte) red);
                buffer.writeByte((byte) green);
                buffer.writeByte((byte) blue);

                result = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasText() {
        return text != null;
    }
}
