/*
 * Encodes a parsed card string as a binary segment: leading byte -101, a length header, an entry
 * count of 1, version byte 2, the card id and one UTF-16LE string. packChatRecord hands version-2
 * cards to this method.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.chatMsg.tag.BusinessCardCache;
import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

class ForwardSegPacker
{
	/**
	 * Writes a version-2 card holding only the id and one string. That string is taken from
	 * getCompany() (the 4th card field).
	 */
	public static void packForward(String str, SimpleByteBuffer buffer)
	{
		BusinessCardCache.BusinessCardData businessCardData = new BusinessCardCache.BusinessCardData();
		businessCardData.parse(str);

		int id = businessCardData.getCardId();
		String name = businessCardData.getCompany();

		byte[] nameArr = null;
		int len = 0;
		try
		{
			// If encoding fails, the method returns before anything is written to the buffer.
			nameArr = name.getBytes("UTF-16LE");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}

		// There are 9 fixed bytes (count short, version byte, id int, char-count short) plus the
		// text bytes. For example, "AB" encodes to 4 bytes, so len is 13 and the header is 66, 13.
		len = 4 + 2 + 2 + 1 + nameArr.length;

		buffer.writeByte((byte) -101);
		if (len > 255)
		{
			buffer.writeByte((byte) 65);
			buffer.writeByte((byte) ((len >> 8) & 0xFF));
			buffer.writeByte((byte) (len & 0xFF));
		}
		else
		{
			buffer.writeByte((byte) 66);
			buffer.writeByte((byte) (len & 0xFF));
		}

		buffer.writeShortLittleEndian(1);
		buffer.writeByte((byte) 2);
		buffer.writeIntLittleEndian(id);
		// This count is in UTF-16 code units, which is half the byte length.
		buffer.writeShortLittleEndian(nameArr.length / 2);
		buffer.writeBytes(nameArr);

	}
}
