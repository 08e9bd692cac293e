/*
 * Writes non-null text as a segment: leading byte -104, the shared length header, then a
 * little-endian short holding the UTF-8 byte count, then the bytes.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

class Utf8SegPacker
{
	public static void packUtf8Text(String sb, SimpleByteBuffer buffer)
	{
		if (sb != null)
		{
			buffer.writeByte((byte) -104);

			byte[] b = null;
			try
			{
				b = sb.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			// The extra 2 covers that short. For example, "hé" is 3 bytes, giving header 66, 5
			// followed by count 3.
			int lenAll = b.length + 2;
			if (lenAll > 255)
			{
				buffer.writeByte((byte) 65);
				buffer.writeByte((byte) ((lenAll >> 8) & 0xFF));
				buffer.writeByte((byte) (lenAll & 0xFF));
			}
			else
			{
				buffer.writeByte((byte) 66);
				buffer.writeByte((byte) (lenAll & 0xFF));
			}
			int tempLen = b.length;
			buffer.writeShortLittleEndian(tempLen);
			buffer.writeBytes(b);
		}
	}
}
