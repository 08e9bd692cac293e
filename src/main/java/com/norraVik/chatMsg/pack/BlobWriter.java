/*
 * Serializes a text message into bytes as a style header segment (type byte 7) followed by a text
 * segment (type byte 18) that carries the UTF-8 text behind a length marker. encode creates a
 * buffer and hands it to write, which calls writeHeader before encoding the text. The header body
 * comes from activeStyle when it has text, otherwise from fallbackStyle, otherwise from a built-in
 * default block; both style fields are static state shared by every call.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TextStyleConfig;

import java.io.UnsupportedEncodingException;

public class BlobWriter
{
	public static TextStyleConfig fallbackStyle = null;
	public static TextStyleConfig activeStyle = null;
	
	public static byte[] encode(String msgOut)
	{
		SimpleByteBuffer buffer = new SimpleByteBuffer();
		write(msgOut, buffer);
		return buffer.toByteArray();
	}

	public static void write(String msgOut, SimpleByteBuffer buffer)
	{
		writeHeader(buffer);

		byte[] textBytes;
		try
		{
			textBytes = msgOut.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			// The header has already been written at this point, so this return leaves a header
			// with no text segment after it.
			return;
		}
		int txt_len = textBytes.length;
		buffer.writeByte((byte) 18);
		// Lengths over 255 get marker 65 plus two big-endian bytes, and shorter ones get 66 plus
		// one byte; for example, 300 bytes gives 65, 0x01, 0x2C and 10 bytes gives 66, 10.
		if (txt_len > 255)
		{
			buffer.writeByte((byte) 65);
			buffer.writeByte((byte) ((txt_len >> 8) & 0xFF));
			buffer.writeByte((byte) (txt_len & 0xFF));
		}
		else
		{
			buffer.writeByte((byte) 66);
			buffer.writeByte((byte) (txt_len));
		}
		buffer.writeBytes(textBytes);
	}
	
	private static void writeHeader(SimpleByteBuffer buffer)
	{
		byte[] fontFamily;
		try
		{
			fontFamily = "".getBytes("gbk");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return;
		}
		// This equals the number of bytes the default block writes after it: one family-length
		// byte, the family bytes, the byte 10 and four zero bytes.
		int pack_len = 5 + 1 + fontFamily.length;
		buffer.writeByte((byte) 7);
		buffer.writeByte((byte) 66);
		
		// activeStyle wins over fallbackStyle, and a style whose hasText() is false counts as
		// absent.
		if ( activeStyle != null && activeStyle.hasText() )
		{
		    activeStyle.writeTo(buffer);
		}
		else if ( fallbackStyle != null && fallbackStyle.hasText() )
		{
		    fallbackStyle.writeTo(buffer);
		}
		else
		{
		    buffer.writeByte((byte) pack_len);
	        buffer.writeByte((byte) fontFamily.length);
	        buffer.writeBytes(fontFamily);
	        buffer.writeByte((byte) 10);
	        buffer.writeBytes(new byte[4]);
		}
	}
}
