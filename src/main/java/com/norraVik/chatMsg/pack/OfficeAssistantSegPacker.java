/*
 * Writes a non-empty string as a segment: leading byte 99, the shared length header (2 plus the
 * default-charset byte count), then writeString. Empty or null input is logged and skipped.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

class OfficeAssistantSegPacker
{
	public static void packOfficeAssistant(String str, SimpleByteBuffer buffer)
	{
		if (TextUtils.isEmpty(str))
		{
			Logger2.info("officeAssistant", "OfficeAssistantSegPacker, str is empty.");
			return;
		}

		buffer.writeByte((byte) 99);

		byte[] b = str.getBytes();
		int len = 2 + b.length;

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

		buffer.writeString(str);
	}
}
