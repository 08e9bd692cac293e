/*
 * Builds outgoing packets in a growable byte array through a ByteBuffer over it, and length
 * follows the write position after every write. beginPacket writes a fixed header with a
 * placeholder length, and finalizePacket later overwrites that placeholder with the final byte
 * count. sendToJni encrypts the bytes in place through a CCJNI shared by every instance, at most
 * once per beginPacket. Integers and string length prefixes are big-endian.
 */
package com.norraVik.net;

import com.norraVik.jni.CCJNI;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WriteBuffer 
{
	private byte[] buffer;
	private byte[] shortBuf;

	private ByteBuffer byteBuffer;
	private int capacity;
	private int length;

	/**
	 * Shared by every instance and created on first use by getJni. The constructor calls getJni,
	 * so jni is set once any WriteBuffer exists.
	 */
	private static CCJNI jni = null;
	private boolean sent = false;

	public static CCJNI getJni()
	{
		if( jni == null )
			jni = new CCJNI();
		return jni;
	}
	
	private void ensureCapacity(int needLen)
	{
		// Doubles until the request fits: starting from 512 with length 0, a need of 600 gives
		// 1024. The new ByteBuffer is moved back to length so writing continues where it stopped.
		while (capacity - length < needLen)
		{
			byte[] newBuffer = new byte[capacity*2];
			System.arraycopy(buffer, 0, newBuffer, 0, capacity);
			capacity *= 2;

			buffer = newBuffer;
			byteBuffer = ByteBuffer.wrap(buffer);
			((Buffer) byteBuffer).position(length);
		}
	}

	public WriteBuffer()
	{
		WriteBuffer.getJni();

		capacity = 512;
		buffer = new byte[capacity];
		shortBuf = new byte[2];
		byteBuffer = ByteBuffer.wrap(buffer);
		length = 0;
		pendingHeader = false;
	}

	public void reset()
	{
		// Reuses the current array, which may already have grown, so the capacity stays the same.
		byteBuffer = ByteBuffer.wrap(buffer);
		((Buffer) byteBuffer).position(0);
		length = 0;
		pendingHeader = false;
	}

	public int getCommand()
	{
		return this.command;
	}

	private int command;
	private boolean pendingHeader;
	
	public void beginPacket(int cmd, int sessionID, int seq)
	{
		command = cmd;
		
		// The 13-byte header is: a 2-byte length placeholder, a 2-byte command, a 4-byte session
		// id (0 for commands 0x0200 and 0x0199), a 4-byte sequence number and a zero byte.
		writeShort(0);
		writeShort(cmd);

		
		if( cmd == 0x0200 || cmd == 0x0199 )
			writeInt(0);
		else
			writeInt(sessionID);
		
		writeInt(seq);
		writeByte((byte)0x0);
		
		pendingHeader = true;
		this.sent = false;
	}
	
	public void finalizePacket()
	{
		if( pendingHeader )
		{
			// length is set to 0 so that ensureCapacity sees room and neither grows the array nor
			// moves the position before the 2 bytes are written at offset 0. The total includes
			// the header: 13 header bytes plus 7 payload bytes write 20.
			int lenBackup = this.length;
			this.length = 0;
			((Buffer) byteBuffer).position(0);
			writeShort(lenBackup);
			this.length = lenBackup;
			
			// The position is then moved back to the end, so later writes append rather than
			// overwrite.
			pendingHeader = false;
		}
		((Buffer) byteBuffer).position(length);

	}
	
	public void sendToJni()
	{
		// The sent flag prevents a second encryption until the next beginPacket.
		if(jni == null || sent) return;

		jni.encryptRange(buffer, 0, length);
		sent = true;
	}

	//返回流长度
	public int getLength()
	{
		return length;
	}
	//获取包含所有字节的数组
	public byte[] getBuffer()
	{
		// Returns the live array, not a copy. Only the first getLength() bytes are packet data.
		return buffer;
	}
	//写入一个字节
	public void writeByte(byte b)
	{
		ensureCapacity(1);
		byteBuffer.put(b);
		length = byteBuffer.position();
	}

	//写入字节数组
	public void writeBytes(byte[] b)
	{
		ensureCapacity(b.length);
		byteBuffer.put(b);
		length = byteBuffer.position();
	}

	//写整形数字，大端
	public void writeInt(int n)
	{
		ensureCapacity(4);
		byteBuffer.putInt(n);
		length = byteBuffer.position();
	}

	//写短整形数字，大端
	public void writeShort(int n)
	{
		ensureCapacity(2);
		shortBuf[0] = (byte)((n >> 8) & 0xFF);
		shortBuf[1] = (byte)(n & 0xFF);
		byteBuffer.put(shortBuf);
		length = byteBuffer.position();
	}

	//写字符串（以GBK编码字符）
	public void writeGbkString(String str)
	{
		// null is written as a zero length prefix, the same as an empty string.
		if( str == null)
		{
			writeShort( 0 );
			return;
		}

		byte[] b = null;
		try 
		{
			b = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}

		// The prefix holds the encoded byte count, high byte first: 300 bytes give 0x01 0x2C.
		ensureCapacity(b.length + 2);
		shortBuf[0] = (byte)((b.length >> 8) & 0xFF);
		shortBuf[1] = (byte)(b.length & 0xFF);
		byteBuffer.put(shortBuf);
		if( b.length != 0 )
			byteBuffer.put(b);
		length = byteBuffer.position();
	}
	
	//写字符串（以UTF-8编码字符）
	public void writeUtf8String(String str)
	{
		if( str == null )
		{
			writeShort( 0 );
			return;
		}
		
		byte[] b = null;
		try 
		{
			b = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		ensureCapacity(b.length + 2);
		shortBuf[0] = (byte)((b.length >> 8) & 0xFF);
		shortBuf[1] = (byte)(b.length & 0xFF);
		byteBuffer.put(shortBuf);
		if( b.length != 0 )
			byteBuffer.put(b);
		length = byteBuffer.position();
	}
	
	public byte[] getData()
	{
		return buffer;
	}

}
