/*
 * Appends GBK-encoded text behind marker byte 100, using the same 'A'/'B' length prefix as
 * GbkTagPacker.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

class GbkTextPacker {

	// format:[100][A/B][length][data]
	public static void pack(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		byte [] dataBuf = null;
		try {
			dataBuf = strForDispAfterTagsBeRemoved.getBytes("GBK");
		} catch(UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}

		int textLength = dataBuf.length;

		pack.writeByte((byte)100);
		// A 255-byte string still takes the one-byte 'B' form; 256 bytes switches to 'A' with
		// bytes 0x01 0x00. If GBK is unavailable nothing is written.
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
