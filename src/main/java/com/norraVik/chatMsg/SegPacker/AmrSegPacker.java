/*
 * Appends one segment to _ret: tag byte 0x64, then the GBK bytes of _str, with a one-byte length
 * after 0x42 or, above 255 bytes, a two-byte high-then-low length after 0x41.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class AmrSegPacker
{
    private static final String ENCODE = "GBK";
    public static void packAmr(String _str, SimpleBuffer _ret)
    {
        byte[] _bstr;
        try
        {
            _bstr = _str.getBytes(ENCODE);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return;
        }
        int len = _bstr.length;
        _ret.setByte((byte)0x64);
        // Example: 256 bytes give 0x41 0x01 0x00, while 255 bytes still give 0x42 0xff.
        if(_bstr.length >255)
        {
            _ret.setByte((byte)0x41);
            _ret.setByte((byte)((len>>8)&0xff));
            _ret.setByte((byte)(len&0xff));
        }
        else
        {
            _ret.setByte((byte)0x42);
            _ret.setByte((byte)len);
        }
        _ret.setBytes(_bstr);
    }
}
