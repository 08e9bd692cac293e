/*
 * Appends a GBK-encoded text segment behind marker byte 27, with a length prefix sized to the
 * data.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

class GbkTagPacker {

	// format:[27][A/B][length][data]
	public static void pack(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		byte [] dataBuf;
		try {
			dataBuf = strForDispAfterTagsBeRemoved.getBytes("GBK");
		} catch(UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}

		int textLength = dataBuf.length;

		pack.writeByte((byte)27);
		// Over 255 bytes uses 'A' and a two-byte big-endian length, so 300 becomes 0x01 0x2C;
		// otherwise 'B' and one byte. If GBK encoding fails nothing is written.
		if(dataBuf.length > 255) {
			pack.writeByte((byte) 'A');
			pack.writeByte((byte)((textLength >> 8) & 0xff));
			pack.writeByte((byte)(textLength & 0xff));
		} else {
			pack.writeByte((byte) 'B');
			pack.writeByte((byte)textLength);
		}
		pack.writeBytes(dataBuf);
	}
}
