/*
 * Writes a text segment opened by a 0x1c byte and followed by a 0x1d block that repeats the same
 * UTF-8 text. Unlike TextSegPacker, the style written here ignores the shared fonts.
 */
package com.norraVik.chatMsg.SegPacker;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class UnnotifyTextSegPacker {
	private static final String ENCODE = "UTF-8";
	
	public static void packText(String _str,  SimpleBuffer _ret){
		_ret.setByte((byte)0x1c);
		_ret.setByte((byte)0x42);
		_ret.setBytes(new byte[]{});
		
		packStyle(_ret);
		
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
		// len is reused below, so the text bytes appear twice with two different length encodings.
		int len = _bstr.length;
		_ret.setByte((byte)0x12);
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
		
			_ret.setByte((byte)0x1d);
			
			// The 0x1d length counts 13 fixed bytes plus the text; e.g. 300 text bytes gives 313,
			// written 41 01 39.
			int _lenForMouseHoverData = 8+5+len;
			if(_lenForMouseHoverData > 255)
			{
				_ret.setByte((byte)0x41);
				_ret.setByte((byte)((_lenForMouseHoverData >> 8)&0xff));
				_ret.setByte((byte)(_lenForMouseHoverData&0xff));
			}
			else
			{
				_ret.setByte((byte)0x42);
				_ret.setByte((byte)_lenForMouseHoverData);
			}
			_ret.setBytes(new byte[]{});
			_ret.setByte((byte)0x28);
			_ret.setBytes(new byte[]{});
			_ret.setByte((byte)0x28);
			
			_ret.setBytes(new byte[]{});
			// Here the length goes low byte first, unlike the big-endian headers above: 300 is
			// written 2C 01.
			_ret.setByte((byte)(len&0xff));
			_ret.setByte((byte)(len>>8&0xff));
			_ret.setBytes(_bstr);
			
		CCLog.d(""+_str+""+len+""+(byte)(len&0xf)+", "+(byte)(len>>8&0xff));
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
		
		_ret.setByte((byte)length);
		_ret.setByte((byte)(_bstr.length));
		_ret.setBytes(_bstr);
		_ret.setByte((byte)0x0A);
			// Unlike TextSegPacker's default style, no zero style bytes follow the 0x0A.
			byte[] _style = new byte[]{}; 
			_ret.setBytes(_style);
	}
}
