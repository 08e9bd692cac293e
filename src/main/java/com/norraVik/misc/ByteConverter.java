/*
 * Static helpers that convert between hex text, byte arrays and 32-bit values in big- and
 * little-endian order, plus byte-wise comparisons of strings and arrays; no state is shared
 * between them.
 */
package com.norraVik.misc;

public class ByteConverter {

	public static byte[] hexStringToByte(String _str)
    {
    	StringBuffer _buf = new StringBuffer(2);
    	byte[] _ret = null;
    	int _retIdx = 0;
    	int _idx = 0;
    	// An odd-length string gets a leading zero nibble: the first character alone becomes byte
    	// 0, so "abc" gives {0x0a, 0xbc}. An empty string gives an empty array, and a non-hex
    	// character throws NumberFormatException.
    	if( (_str.length() % 2) != 0 )   //奇数的时候，第一个补0
    	{
    		_ret = new byte[_str.length()/2 + 1];
    		_buf.insert(0, _str.charAt(0));	
    		_ret[0] = (byte)Integer.parseInt(_buf.toString(), 16);
    		_buf.delete(0,1);
    		_retIdx = 1;
    		_idx = 1;
    	}else
    	{
    		
    		_ret = new byte[_str.length()/2];
    		_retIdx = 0;
    		_idx = 0;
    	}
    	for(; _idx<_str.length(); _idx+=2)
    	{	
    		// Each pass parses two characters and then empties the buffer, e.g. "1f" becomes 31.
    		_buf.insert(0, _str.charAt(_idx));	
    		_buf.insert(1, _str.charAt(_idx+1));
			_ret[_retIdx] = (byte)Integer.parseInt(_buf.toString(), 16);    
			_retIdx++;
			_buf.delete(0, 2);
    	}
    	return _ret;
    }
    
    public static String byteArrToHexString(byte[] _arr)
    {
    	StringBuilder _hex = new StringBuilder(_arr.length*2);
    	for( byte b: _arr)
    	{
    		// Pads values below 0x10 so every byte yields two lowercase digits, e.g. {0x0a,
    		// (byte)0xff} gives "0aff".
    		if( (b&0xff)<0x10)
    		{
    			_hex.append("0");
    		}
    		_hex.append(Integer.toHexString(b&0xff));
    	}
    	return _hex.toString();
    }
    
    /**
     * 将byte[] 前4个字节转换为整型    大端模式
     * @param _b 原字节
     * @return
     */
    public static int byte4ToInt(byte[] _b)
    {
    	int _tmpc = 0x00000000;
    	long _tmp = 0;
    	for(int i=0; i<4; i++)
    	{
    		_tmp = _b[i]&0x00000000000000FF;
    		// Byte i lands at bit (3-i)*8, so {0x12,0x34,0x56,0x78} gives 0x12345678. The compound
    		// assignment narrows to int, so a first byte of 0xff makes the result negative.
    		_tmpc |= _tmp<<((3-i)*8);
    	}
    	return _tmpc;
    }
    
    /**
     * 将数组前面4个字节转换成整型，高位在后
     * @param _arr
     * @return
     */
    public static int byte4ToIntLowFront(byte[] _arr)
    {
    	int _ret = 0;
    	int _tmp = 0;
    	for(int i = 0; i < 4; i++)
    	{
    		_tmp = (int) _arr[i];
    		_tmp = _tmp&0x00000000000000FF;
    		// Byte i goes to bit i*8, the reverse of byte4ToInt: {0x78,0x56,0x34,0x12} gives
    		// 0x12345678. The shifted values never overlap, so adding equals OR.
    		_ret += _tmp<<(i*8);
    	}
    	return _ret;
    }
    
    
    
    /**
     * 将byte[] 前4个字节转换为长整型  大端模式
     * @param _b 原字节
     * @return
     */
    public static long byte4ToLong(byte[] _b)
    {
    	long _tmpc = 0L;
    	long _tmp = 0L;
    	for(int i=0; i< 4; i++)
    	{
    		_tmp = _b[i]&0x00000000000000FF;
    		// Same layout as byte4ToInt but kept in a long, so {0xff,0,0,0} gives 4278190080
    		// instead of a negative int.
    		_tmpc |= (_tmp<<((3-i)*8));
    	}
    	return _tmpc;
    }
    
    /**
     * 将整型转换为 byte[4] 大端模式
     * @param num
     * @return
     */
    public static byte[] intToByte4(int num)
    {
        byte _byteArr[] = 
        {
        	(byte)((num>>24) & 0xff) ,
        	(byte)((num>>16) & 0xff),
        	(byte)((num>>8) & 0xff),
        	(byte)(num & 0xff)
        };
        return _byteArr;
    }
    
    /**
     * 翻转数组
     * @param _arr
     * @return
     */
    public static byte[] reverseByteArr(byte[] _arr)
    {
    	byte[] _ret = new byte[_arr.length];
    	for(int i=0; i<_arr.length; i++)
    	{
    		// Fills a new array; the input is left as it was.
    		_ret[i] = _arr[_arr.length-i-1];
    	}
    	return _ret;
    }
    

    /**
     * Compares the default-charset bytes as signed values, so bytes from 0x80 up sort below ASCII,
     * and returns only -1, 0 or 1. A proper prefix sorts first, so "ab" against "abc" gives -1.
     */
    public static int strcmp(String _s1, String _s2)
    {
    	byte[] _b1 = _s1.getBytes();
    	byte[] _b2 = _s2.getBytes();
    	int _len = 0;
    	if(_b1.length>_b2.length)
    	{
    		_len = _b2.length;
    	}else
    	{
    		_len = _b1.length;
    	}
    	for(int i=0; i<_len; i++)
    	{
    		if( _b1[i]>_b2[i])
    		{
    			return 1;
    		}else if( _b1[i]<_b2[i])
    		{
    			return -1;
    		}
    	}
    	if(_b1.length>_b2.length)
    	{
    		return 1;
    	}else if(_b1.length<_b2.length)
    	{
    		return -1;
    	}else
    	{
    		return 0;
    	}
    	
    }
    
	/**
	 * @Description: 判断两个字节数组是否相等<br />
	 * @param _barr1 第一个字节数组<br />
	 * @param _barr2 第二个字节数组<br />
	 */ 
	public static boolean byteArrCmp(byte[] _barr1, byte[] _barr2)
	{
		// True only when the lengths match and every byte is equal; two empty arrays compare
		// equal.
		boolean _ret = false;
		int _size = _barr1.length;
		if(_size == _barr2.length)
		{
			for(int i=0; i<_size; i++)
			{
				if( _barr1[i]!= _barr2[i])
				{
					return _ret;
				}
			}
			_ret = true;
		}
		return _ret;
	}

	
}
