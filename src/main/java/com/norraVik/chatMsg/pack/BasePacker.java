/*
 * Builds and splits "@!#type&json#!@" text tags, and writes the variable-width length header that
 * the binary segment packers use.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

public class BasePacker
{
	public static String buildTaggedMsg(int type, String jsonStr)
	{
		return "@!#" + type + "&" + jsonStr + "#!@";
	}

	/**
	 * Splits at the first '&' only and keeps the markers, so "@!#17&{}#!@" gives "@!#17" and
	 * "{}#!@"; returns null when there is no '&'.
	 */
	public static String[] splitTaggedMsg(String src)
	{
		int i = src.indexOf("&");
		if (i < 0)
		{
			return null;
		}

		String[] msg = new String[2];
		msg[0] = src.substring(0, i);
		msg[1] = src.substring(i + 1);

		return msg;
	}
	
	/**
	 * A length over 255 is written as byte 65 plus two big-endian bytes, so it must fit in 16
	 * bits; any other length is written as byte 66 plus one byte.
	 */
	public static void writeLengthHeader(SimpleByteBuffer buffer, int lenAll)
	{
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
	}
}
