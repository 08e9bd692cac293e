/*
 * Appends a segment tagged 0x02 with the GBK bytes of _str unchanged, using the one-byte length
 * form after 0x42 up to 255 bytes and the two-byte form after 0x41 above that.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class ImageSegPacker
{
	private static final String ENCODE = "GBK";

	public static void packImage(String _str, SimpleBuffer _ret)
	{
		byte[] _bstr;
		try
		{
			_bstr = _str.getBytes(ENCODE);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		int len = _bstr.length;
		_ret.setByte((byte) 0x02);
		if (_bstr.length > 255)
		{
			_ret.setByte((byte) 0x41);
			_ret.setByte((byte) ((len >> 8) & 0xff));
			_ret.setByte((byte) (len & 0xff));
		}
		else
		{
			_ret.setByte((byte) 0x42);
			_ret.setByte((byte) len);
		}
		_ret.setBytes(_bstr);
	}
}
