/*
 * Packs a tagged UTF-8 record: LinkMessage.splitFields supplies a numeric tag and content, written
 * after marker 0x1a and an 'A'/'B' length prefix as little-endian fixed fields.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TextStyleConfig;

import java.io.UnsupportedEncodingException;

class Utf8TextPacker {

	public static TextStyleConfig logger = null;

	public static void pack(String weAppRaw, SimpleByteBuffer packet) {
		String [] fields = LinkMessage.splitFields(weAppRaw);

		// fields[0] must be an integer or parseInt throws NumberFormatException.
		int weAppTag = Integer.parseInt(fields[0]);
		String weAppContent = fields[1];

		byte [] dataBuf = null;
		try {
			dataBuf = weAppContent.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		// 13 counts the fixed bytes written after the prefix: one type byte, a 2-byte short, two
		// 4-byte ints and the 2-byte content length. So 10 content bytes give 23 and take the 'B'
		// form.
		int totalLength = 13 + dataBuf.length;

		packet.writeByte((byte) 0x1a); // tag identifier
		// The 'A'/'B' choice follows totalLength, so the header can always hold it.
		if(totalLength > 255) {
			packet.writeByte((byte) 'A');
			packet.writeByte((byte)((totalLength >> 8) & 0xff));
			packet.writeByte((byte)(totalLength & 0xff));
		} else {
			packet.writeByte((byte) 'B');
			packet.writeByte((byte)totalLength);
		}

		packet.writeByte((byte) 3);

		packet.writeShortLittleEndian(1);

		packet.writeIntLittleEndian(1);

		packet.writeIntLittleEndian(weAppTag);

		// content length followed by the content
		packet.writeShortLittleEndian(dataBuf.length);
		packet.writeBytes(dataBuf);
	}
}
