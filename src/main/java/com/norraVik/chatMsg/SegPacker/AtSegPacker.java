/*
 * Writes an at-mention segment after tag 0x1a. ColorSpanData.getHashkeyAndName splits _str into a
 * numeric id and a display name, and the name's UTF-8 bytes follow a fixed header. A non-numeric
 * id throws NumberFormatException before anything is written.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.chatMsg.SpanData.ColorSpanData;
import com.norraVik.misc.CCFont;
import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class AtSegPacker
{
	private static final String ENCODE = "UTF-8";
	public static CCFont USER_FONT = null;

	public static void packAt(String _str, SimpleBuffer _ret)
	{

		String[] res = ColorSpanData.getHashkeyAndName(_str);
		int uid = Integer.parseInt(res[0]);
		_str = res[1];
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
		// 13 counts the fixed fields written below: 1 + 2 + 4 + 4 + 2 bytes.
		int len = 13 + _bstr.length;
		_ret.setByte((byte) 0x1a);
		if (len > 255)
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
		_ret.setByte((byte) 3);

		_ret.setReverseHalfInt(1);
		_ret.setReverseInt(1);
		_ret.setReverseInt(uid);
		_ret.setReverseHalfInt(_bstr.length);
		_ret.setBytes(_bstr);

	}
}
