/*
 * Writes a plain text segment into a caller's buffer, always preceded by a style segment chosen
 * from the two static fonts.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.CCFont;
import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class TextSegPacker {
	private static final String ENCODE = "UTF-8";
	
	/**
	 * Shared across all callers; packStyle prefers a valid TMP_FONT, then a valid USER_FONT,
	 * before falling back to default style bytes.
	 */
	public static CCFont USER_FONT = null;
	public static CCFont TMP_FONT = null;
	
	public static void packText(String _str,  SimpleBuffer _ret){
		packStyle(_ret);
		
		byte[] _bstr;
		try
		{
			// UTF-8 support is required of every Java runtime, so this catch is not reached in
			// practice.
			_bstr = _str.getBytes(ENCODE);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		int len = _bstr.length;
		_ret.setByte((byte)0x12);
		// The text length header uses 0x41 and two big-endian bytes above 255 bytes, otherwise
		// 0x42 and one byte.
		if(_bstr.length > 255)
		{
			_ret.setByte((byte)0x41);
			_ret.setByte((byte)((len >> 8)&0xff));
			_ret.setByte((byte)(len&0xff));
		}
		else
		{
			_ret.setByte((byte)0x42);
			_ret.setByte((byte)len);
		}
		_ret.setBytes(_bstr);
	}
	
	private static void packStyle(SimpleBuffer _ret)
	{
		String _font = "";
		byte[] _bstr;
		try
		{
			_bstr = _font.getBytes("");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		int length = _bstr.length+6;
		
		_ret.setByte((byte)7);
		_ret.setByte((byte)0x42);
		
		if(TMP_FONT != null && TMP_FONT.isValid())
		    TMP_FONT.packFont(_ret);
		else if (USER_FONT != null && USER_FONT.isValid())
		    USER_FONT.packFont(_ret);
        else
        {
            _ret.setByte((byte)length);
            _ret.setByte((byte)(_bstr.length));
            _ret.setBytes(_bstr);
            _ret.setByte((byte)0x0A);
            byte[] _style = new byte[4];
            _ret.setBytes(_style);
        }
	}
}
