/*
 * Stores image details as a nine-element JSON array and packs such an array into segment type -97.
 * toJsonRecord builds the array, and packImage reads it back through parseJsonRecord, treating
 * slots 2 to 5 as numbers, slot 7 as a transfer state and slot 8 as text passed through
 * OfflineMsgData.fromBase64. It then writes a length marker and a fixed sequence of little-endian
 * numbers, UTF-8 strings and UTF-16LE strings.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.offlinefile.OfflineMsgData;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ImagePacker
{
	/**
	 * Returns null for empty input, malformed JSON, which is caught and printed, or an array whose
	 * length is not exactly 9.
	 */
	private static String[] parseJsonRecord(String str)
	{
		String[] retStrings = null;

		if (!TextUtils.isEmpty(str))
		{
			try
			{
				JSONArray fields = new JSONArray(str);
				String[] ret = new String[9];

				if (fields.length() == 9)
				{
					for (int i = 0; i < 9; ++i)
						ret[i] = fields.optString(i);

					retStrings = ret;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return retStrings;
	}

	public static String toJsonRecord(String origUrl, String normalUrl,
						   String smallUrl, String bigUrl, String fileName, String fileSizeStr, String token,
						   boolean isTransfered, String cPktUID)
	{
		String ret = "";
		
		try
		{
			JSONArray jsonimg = new JSONArray();
			jsonimg.put(0, origUrl);
			jsonimg.put(1, normalUrl);
			jsonimg.put(2, smallUrl);
			jsonimg.put(3, bigUrl);
			jsonimg.put(4, fileName);
			jsonimg.put(5, fileSizeStr);
			jsonimg.put(6, token);
			// Putting index 8 before index 7 makes JSONArray pad slot 7 with null, which the next
			// line then overwrites, so the array always ends with nine slots and the flag is
			// stored as 1 or 0.
			jsonimg.put(8, cPktUID);
			jsonimg.put(7, isTransfered ? 1 : 0);
			ret = jsonimg.toString();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}

	public static void packImage(String str, SimpleByteBuffer buffer)
	{
		String[] strs = parseJsonRecord(str);
		Logger2.info("webFile~", "webFilePacker, chatmsg, packWebFile, str=" + str + " info=" + Arrays.toString(strs));
		
		// Nothing is written for an unparseable record, and the caller gets no signal.
		if (strs == null)
			return;

		// Any failure to parse a number, decode slot 8 or encode text is caught and only logged.
		try
		{
			byte[] srcBytesUni = strs[0].getBytes("UnicodeLittle");
			byte[] srcBytesUTF8 = strs[0].getBytes("UTF-8");
			byte[] normalUrlBytes = strs[1].getBytes("UTF-8");
			
			int width = Integer.parseInt(strs[2]);
			int height = Integer.parseInt(strs[3]);
			long fileSize = Long.parseLong(strs[4]);
			int duration = Integer.parseInt(strs[5]);
			byte[] token = strs[6].getBytes("UTF-8");
			int transferState = Integer.parseInt(strs[7]);
			
			String cPktUID = OfflineMsgData.fromBase64(strs[8]);
			// drop the byte order mark written by the UnicodeLittle encoder
			byte[] srcNameBytes = Arrays.copyOfRange(srcBytesUni, 2, srcBytesUni.length);

			String sizeStr = ByteSizeUtils.formatSize(fileSize);
			byte[] srcSize = sizeStr.getBytes("UnicodeLittle");
			
			// The fixed terms add up to 54 bytes, and the lengths of the variable fields are added
			// on top of that.
			int pack_len = (5 * 2 + 1 * 2 + 2 * 2 + 4 + 8 + 4 + 4 + 8 + 4 + 4 + 2 + normalUrlBytes.length
					+ token.length + srcSize.length + srcNameBytes.length + srcBytesUTF8.length + cPktUID.getBytes("UTF-8").length);
			// the type byte goes out only once every field has been read
			buffer.writeByte((byte) -97);
			if (pack_len > 255)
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

			buffer.writeIntLittleEndian(5);
			buffer.writeShortLittleEndian(0);

			buffer.writeShortLittleEndian(normalUrlBytes.length);
			buffer.writeBytes(normalUrlBytes);
			buffer.writeIntLittleEndian(height);
			buffer.writeBytes(ByteSizeUtils.longToBytes(fileSize));

			// This prefix counts UTF-16 units rather than bytes, so it is half the byte length,
			// and the name prefix below works the same way.
			buffer.writeShortLittleEndian(srcSize.length / 2);
			buffer.writeBytes(srcSize);

			buffer.writeShortLittleEndian(token.length);
			buffer.writeBytes(token);

			buffer.writeShortLittleEndian(srcNameBytes.length / 2);
			buffer.writeBytes(srcNameBytes);

			buffer.writeShortLittleEndian(0);

			buffer.writeIntLittleEndian(width);

			buffer.writeBytes(ByteSizeUtils.longToBytes(0));
			buffer.writeIntLittleEndian(height);

			buffer.writeIntLittleEndian(duration);

			// Only the low eight bits of the transfer state are kept.
			buffer.writeByte((byte) transferState);
			buffer.writeByte((byte) 1);

			buffer.writeShortLittleEndian(srcBytesUTF8.length);
			buffer.writeBytes(srcBytesUTF8);                     								

			buffer.writeShortLittleEndian(cPktUID.getBytes("UTF-8").length);
			buffer.writeBytes(cPktUID.getBytes("UTF-8"));               


		} catch (Exception e)
		{
			Logger2.debug("webFilePacker, chatmsg, packerror="+ e.getMessage());
		}

	}
	
}
