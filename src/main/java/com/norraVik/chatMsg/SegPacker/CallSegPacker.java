/*
 * Appends a segment tagged 0x1b holding the GBK bytes of _str, preceded by a one-byte length after
 * 0x42 or, above 255 bytes, a two-byte high-then-low length after 0x41.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class CallSegPacker
{
	private static final String ENCODE = "GBK";

	public static void packCall(String _str, SimpleBuffer _ret)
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
		_ret.setByte((byte) 0x1b);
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
