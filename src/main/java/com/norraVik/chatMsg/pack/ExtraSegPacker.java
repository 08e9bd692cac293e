/*
 * Writes an extended text message into a shared buffer: the marker bytes 28 and 66, a default
 * header segment of type 7, a text segment of type 18 with a big-endian length marker, and then a
 * segment of type 29 that repeats the text behind a little-endian two-byte length. The style
 * fields that BlobWriter reads play no part here.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.Logger2;

import java.io.UnsupportedEncodingException;

class ExtraSegPacker
{
	public static void packExtended(String msgOut,
	        SimpleByteBuffer buffer)
	{
		buffer.writeByte((byte) 28);
		buffer.writeByte((byte) 66);
		
		byte[] tags = { };
		buffer.writeBytes(tags);
		
		writeHeader(buffer);

		byte[] textBytes;
		try
		{
			textBytes = msgOut.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return;
		}
		int txt_len = textBytes.length;
		buffer.writeByte((byte) 18);
		if (textBytes.length > 255)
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
		
		buffer.writeByte((byte) 29);
		buffer.writeByte((byte) 66);
		
		// The cast keeps only the low byte of the sum; for example, 300 + 13 = 313 becomes 57.
		int txt_len_plus_13 = (byte) (txt_len + 13);
		buffer.writeByte((byte) (txt_len_plus_13));
		
		byte[] nameBytes = {  };
		buffer.writeBytes(nameBytes);
		
		buffer.writeByte((byte) 40);
		buffer.writeBytes(nameBytes);
		
		buffer.writeByte((byte) 40);
		buffer.writeBytes(nameBytes);
		
		// The length here is little-endian, unlike the big-endian marker above; for example, 300
		// is written as 0x2C, 0x01.
		buffer.writeByte((byte) (txt_len & 0xFF));
		buffer.writeByte((byte) ( (txt_len >> 8) & 0xFF));
		
		buffer.writeBytes(textBytes);
		
		Logger2.debug("" + msgOut + "" + txt_len + "" + (byte)(txt_len & 0x0F) + ", " + (byte)((txt_len >> 8) & 0xFF));
	}

	/**
	 * Always writes the default header block and never consults a style, and it writes nothing at
	 * all if the charset lookup throws.
	 */
	private static void writeHeader(SimpleByteBuffer buffer)
	{
		byte[] fontFamily;
		try
		{
			fontFamily = "".getBytes("");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return;
		}
		int pack_len = 5 + 1 + fontFamily.length;
		buffer.writeByte((byte) 7);
		buffer.writeByte((byte) 66);
        buffer.writeByte((byte) pack_len);
        buffer.writeByte((byte) fontFamily.length);
        buffer.writeBytes(fontFamily);
        buffer.writeByte((byte) 10);
        buffer.writeBytes(new byte[0]);
	}
}
