/*
 * Writes a tagged segment consisting of type byte 36, a length marker, one flag byte, and the
 * UTF-8 content behind a little-endian two-byte length.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

public class TagPacker
{
	public static void packTagged(int flag, String content, SimpleByteBuffer buffer)
	{
		try
		{
			buffer.writeByte((byte) 36);
			
			byte[] nameBytes = content.getBytes("UTF-8");
			// The 3 covers the flag byte and the two-byte length prefix; for example, 10 content
			// bytes give 13, which is written as 66, 13.
			int pack_len = 3 + nameBytes.length;
			if (pack_len > 0xFF)
			{
				buffer.writeByte((byte) 65);
				buffer.writeByte((byte) ((pack_len >> 8) & 0xFF));
				buffer.writeByte((byte) (pack_len & 0xFF));
			}
			else
			{
				buffer.writeByte((byte) 66);
				buffer.writeByte((byte) (pack_len));
			}
			
			// Only the low eight bits of flag are written.
			buffer.writeByte((byte) flag);
			buffer.writeShortLittleEndian(nameBytes.length);
			buffer.writeBytes(nameBytes);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
