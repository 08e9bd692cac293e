/*
 * Serializes values into a growable byte array, or reads them back from a supplied array, using
 * one cursor, m_pos, for both. The no-arg and size constructors start in write mode: each set
 * method grows the array as needed and advances the cursor, and getBuffer returns the bytes
 * written so far. The byte-array constructor or initByBuffer switches to read mode, where get
 * methods consume bytes in the order they were written and throw RuntimeException past the end.
 * Set calls in read mode are silently skipped, and get calls in write mode throw.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import java.io.UnsupportedEncodingException;

/*非线程安全
 * 
 */
public class SimpleBuffer
{
	private static int SIZE = 64;
	private static int MODE_SERIALIZE = 0;
	private static int MODE_UNSERIALIZE = 1;	
	private static String ENCODE = "UTF-8";

	private byte[] m_byteBuffer = null;
	private int m_pos = 0;
	private int m_size = 0;
	private int m_mode = MODE_SERIALIZE;
	public SimpleBuffer()
	{
		m_byteBuffer = new byte[SIZE];
		m_size = m_byteBuffer.length;
		this.resetPos();
		m_mode = MODE_SERIALIZE;
	}
	public SimpleBuffer(int _size)
	{
		m_byteBuffer = new byte[_size];
		m_size = m_byteBuffer.length;
		this.resetPos();
		m_mode = MODE_SERIALIZE;
	}
	public SimpleBuffer(byte[] _buffer)
	{
		this.initByBuffer(_buffer);
	}
	public void resetPos()
	{
		m_pos = 0;
	}
	public void initByBuffer(byte[] _buffer)
	{
		// The caller's array is used directly, not copied, so later changes to it are seen by the
		// reads.
		m_byteBuffer = _buffer;
		m_size = m_byteBuffer.length;
		this.resetPos();
		m_mode = MODE_UNSERIALIZE;
	}
	//******************************************************************************
	private boolean checkSizeAndModeErr(int _len)
	{
		boolean _ret = false;
		if(m_mode != MODE_SERIALIZE)
			_ret = true;
		//直接循环 扩容，直到容纳
		else
		{		
			// Doubles until the write fits: with 64 bytes and m_pos at 62, a 4-byte write needs
			// 66, so the array grows once to 128. Math.max keeps a zero-size buffer from doubling
			// to zero forever.
			while(m_pos+_len>m_size)
			{
				byte[] _byteBuffer = new byte[Math.max(m_size*2, 1)];
				System.arraycopy(m_byteBuffer, 0, _byteBuffer, 0, m_byteBuffer.length);
				m_byteBuffer = _byteBuffer;
				m_size = m_byteBuffer.length;
			}
		}
		return _ret;
	}
	public byte[] getBuffer()
	{
		byte[] _ret = null;
		if(m_mode != MODE_SERIALIZE)
			_ret = null;
		else
		{
			// Copies only the m_pos bytes written, not the spare capacity.
			_ret = new byte[m_pos];
			System.arraycopy(m_byteBuffer, 0, _ret, 0, m_pos);
		}
		return _ret;
	}
	public void setInt(int _in)
	{
		if(this.checkSizeAndModeErr(4))
			return;
		// Big-endian, with the most significant byte first; getInt reads it back the same way.
		m_byteBuffer[m_pos] = (byte)((_in>>24)&0xFF);
		m_byteBuffer[m_pos+1] = (byte)((_in>>16)&0xFF);
		m_byteBuffer[m_pos+2] = (byte)((_in>>8)&0xFF);
		m_byteBuffer[m_pos+3] = (byte)(_in&0xFF);
		m_pos += 4;
	}
	public void setByte(byte _in)
	{
		if(this.checkSizeAndModeErr(1))
			return;
		m_byteBuffer[m_pos] = _in;
		m_pos++;
	}	
	public void setLowHalfInt(int _in)
	{
		if(this.checkSizeAndModeErr(2))
			return;
		// Only the low 16 bits are written, high byte first, matching getLowHalfInt.
		m_byteBuffer[m_pos] = (byte)((_in>>8)&0xFF);
		m_byteBuffer[m_pos+1] = (byte)(_in&0xFF);
		m_pos += 2;
	}
	public void setReverseHalfInt(int _in)
	{
		if(this.checkSizeAndModeErr(2))
			return;
		// Little-endian counterpart of setLowHalfInt; none of the get methods here reads the
		// reverse forms.
		m_byteBuffer[m_pos] = (byte)(_in&0xFF);
		m_byteBuffer[m_pos+1] = (byte)((_in>>8)&0xFF);
		m_pos += 2;
	}
	public void setReverseInt(int _in)
	{
		if(this.checkSizeAndModeErr(4))
			return;
		m_byteBuffer[m_pos] = (byte)(_in&0xFF);
		m_byteBuffer[m_pos+1] = (byte)((_in>>8)&0xFF);
		m_byteBuffer[m_pos+2] = (byte)((_in>>16)&0xFF);
		m_byteBuffer[m_pos+3] = (byte)((_in>>24)&0xFF);
		m_pos += 4;
	}
	public void setBytes(byte[] _in)
	{
		if(this.checkSizeAndModeErr(_in.length))
			return;
		System.arraycopy(_in, 0, m_byteBuffer, m_pos, _in.length);
		m_pos += _in.length;
	}
	public void setString(String _str)
	{
		byte[] _in;
		try
		{
			_in = _str.getBytes(ENCODE);
			if(_in == null)
				return;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}		
		// A string is a 2-byte big-endian byte count followed by UTF-8 bytes, the layout getString
		// expects; "ab" becomes 00 02 61 62.
		this.setLowHalfInt(_in.length);
		this.setBytes(_in);
	}
	//******************************************************************************
	private void checkPosAndMode(int _len)
	{
		if(m_mode != MODE_UNSERIALIZE)
		{
			CCLog.e("SimpleBuffer mode error");
			throw new RuntimeException();
		}
		if(m_pos+_len>m_size)
		{
			CCLog.e("m_pos+_len>m_size("+m_pos+"+"+_len+">"+m_size+")");
			throw new RuntimeException();
		}
	}
	public int getInt()
	{
		this.checkPosAndMode(4);
		int _ret = m_byteBuffer[m_pos+3]&0xFF;
		_ret += ((m_byteBuffer[m_pos+2]&0xFF)<<8);
		_ret += ((m_byteBuffer[m_pos+1]&0xFF)<<16);
		_ret += ((m_byteBuffer[m_pos]&0xFF)<<24);
		m_pos += 4;
		return _ret;
	}
	public byte getByte()
	{
		this.checkPosAndMode(1);
		byte _ret = m_byteBuffer[m_pos];
		m_pos++;
		return _ret;
	}
	public int getLowHalfInt()
	{
		this.checkPosAndMode(2);
		// The result is unsigned, 0 to 65535, because both bytes are masked with 0xFF.
		int _ret = m_byteBuffer[m_pos+1]&0xFF;
		_ret += ((m_byteBuffer[m_pos]&0xFF)<<8);
		m_pos += 2;
		return _ret;
	}
	public byte[] getBytes(int _len)
	{
		byte[] _ret = new byte[_len];
		this.checkPosAndMode(_len);
		System.arraycopy(m_byteBuffer, m_pos, _ret, 0, _len);
		m_pos += _len;		
		return _ret;
	}
	public String getString()
	{
		int _len = this.getLowHalfInt();
		byte[] _buf = this.getBytes(_len);
		String _ret = null;
		try
		{
			_ret = new String( _buf, ENCODE);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return _ret;
	}
}
