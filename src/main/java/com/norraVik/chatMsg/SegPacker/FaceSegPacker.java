/*
 * Appends a face segment tagged 0x02. _str is wrapped between a fixed path prefix and a
 * terminating NUL, GBK-encoded, and given a one-byte length after 0x42 or a two-byte length after
 * 0x41.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class FaceSegPacker
{
	private static String START_TEXT = "image\\EMOTION\\默认\\";
	private static final String ENCODE = "GBK";

	public static void packFace(String _str, SimpleBuffer _ret)
	{
		_str = START_TEXT + _str + "\0";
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
