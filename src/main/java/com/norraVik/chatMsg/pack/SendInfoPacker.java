/*
 * Writes a JSON string as a segment with leading byte -52, and builds the type-14 tag that carries
 * the sender id, receiver id, receiver type and sender name.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.misc.SimpleByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInfoPacker extends BasePacker
{
	public static void packJsonString(String json, SimpleByteBuffer buffer)
	{
		try
		{
			buffer.writeByte((byte) -52);

			byte[] b = json.getBytes();
			// The header length is 2 plus the default-charset byte count. Any exception is
			// ignored, and bytes already written stay in the buffer.
			int lenAll = 2 + b.length;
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
			buffer.writeString(json);
		}
		catch (Exception e)
		{
		}
	}

	public static String buildSendInfoMsg(int sendUid, int recid, int rectype, String sName)
	{
		JSONObject sendInfo = new JSONObject();
		try
		{
			sendInfo.put("sendId", sendUid);
			sendInfo.put("recId", recid);
			sendInfo.put("recType", rectype);
			sendInfo.put("sendName", sName);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		// After a JSONException, the keys put so far are still returned.
		return "@!#14&" + sendInfo.toString() + "#!@";

	}
}
