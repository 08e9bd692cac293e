/*
 * Writes a location string as a segment: leading byte -53, the shared length header (2 plus the
 * default-charset byte count), then writeString. Any exception is silently dropped.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

class LocationSegPacker extends BasePacker
{
	public static void packLocation(String loc, SimpleByteBuffer buffer)
	{
		try
		{
			buffer.writeByte((byte) -53);
			byte[] b = loc.getBytes();
			int lenAll = 2 + b.length;
			// Logs the computed length at error level on every call.
			Logger2.error("packLocation len:" + lenAll);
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
			buffer.writeString(loc);
		}
		catch (Exception e)
		{
		}
	}
}
