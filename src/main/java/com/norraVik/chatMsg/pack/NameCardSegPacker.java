/*
 * Encodes contact cards into binary segments that start with byte -101 and a length header.
 * packNameCard turns a JSON array of uid/name/digitId objects into version-0 entries, each with
 * four empty extra strings. packChatRecord turns a parsed card string into one entry with six
 * strings at version 1 or below, or hands version 2 to ForwardSegPacker. Every string is UTF-16LE
 * and is preceded by a little-endian short holding its length in code units (bytes divided by 2).
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.chatMsg.tag.BusinessCardCache;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardSegPacker
{
	public static void packNameCard(String str, SimpleByteBuffer buffer)
	{
		// A null or empty input writes nothing.
		if (TextUtils.isEmpty(str))
		{
			Logger2.error("NameCardSegPacker, packNameCard, str is null");
			return;
		}

		int item = 0;
		int[] uidArr = null;
		byte[][] nameArr = null;
		byte[][] digitArr = null;
		byte[][] extra1Arr = null;
		byte[][] extra2Arr = null;
		byte[][] extra3Arr = null;
		byte[][] extra4Arr = null;

		int len = 0;
		// All parsing, encoding and length counting happen before the first write, so a JSON or
		// encoding failure returns with the buffer untouched.
		try
		{
			JSONArray arr = new JSONArray(str);

			item = arr.length();
			uidArr = new int[item];
			nameArr = new byte[item][];
			digitArr = new byte[item][];
			extra1Arr = new byte[item][];
			extra2Arr = new byte[item][];
			extra3Arr = new byte[item][];
			extra4Arr = new byte[item][];

			len = 2;
			JSONObject obj;
			for (int i = 0; i < item; i++)
			{
				obj = arr.getJSONObject(i);
				// uid is required: a missing uid makes getInt throw JSONException, which aborts
				// with code 1. name and digitId default to an empty string.
				uidArr[i] = obj.getInt("uid");
				nameArr[i] = obj.optString("name", "").getBytes("UTF-16LE");
				digitArr[i] = obj.optString("digitId", "").getBytes("UTF-16LE");
				extra1Arr[i] = "".getBytes("UTF-16LE");
				extra2Arr[i] = "".getBytes("UTF-16LE");
				extra3Arr[i] = "".getBytes("UTF-16LE");
				extra4Arr[i] = "".getBytes("UTF-16LE");

				// Each entry adds two header bytes, 4 bytes for the uid and six 2-byte length
				// fields, which is 18 plus the string bytes. For example, one card named "Al" with
				// no digitId gives len = 2 + 18 + 4 = 24.
				len += 1 * 2 + 4 + 2 * 6;
				len += nameArr[i].length;
				len += digitArr[i].length;
				len += extra1Arr[i].length;
				len += extra2Arr[i].length;
				len += extra3Arr[i].length;
				len += extra4Arr[i].length;
			}
		}
		catch (JSONException e)
		{
			Logger2.error("NameCardSegPacker, packNameCard, str is unvalid, code: 1");
			return;
		}
		catch (UnsupportedEncodingException e)
		{
			Logger2.error("NameCardSegPacker, packNameCard, str is unvalid, code: 2");
			return;
		}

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

		// The entry count is written as a little-endian short; input "[]" yields len 2 and a count
		// of 0.
		buffer.writeShortLittleEndian(item);
		for (int i = 0; i < item; i++)
		{
			buffer.writeByte((byte) 0);// 版本 0
			buffer.writeByte((byte) 1);
			buffer.writeIntLittleEndian(uidArr[i]);
			buffer.writeShortLittleEndian(nameArr[i].length / 2);
			buffer.writeBytes(nameArr[i]);
			buffer.writeShortLittleEndian(digitArr[i].length / 2);
			buffer.writeBytes(digitArr[i]);
			buffer.writeShortLittleEndian(extra1Arr[i].length / 2);
			buffer.writeBytes(extra1Arr[i]);
			buffer.writeShortLittleEndian(extra2Arr[i].length / 2);
			buffer.writeBytes(extra2Arr[i]);
			buffer.writeShortLittleEndian(extra3Arr[i].length / 2);
			buffer.writeBytes(extra3Arr[i]);
			buffer.writeShortLittleEndian(extra4Arr[i].length / 2);
			buffer.writeBytes(extra4Arr[i]);
		}
	}

	public static void packChatRecord(String str, SimpleByteBuffer buffer)
	{
		BusinessCardCache.BusinessCardData businessCardData = new BusinessCardCache.BusinessCardData();
		businessCardData.parse(str);

		int version = businessCardData.getVersion();

		// Versions 1 and below take this path, and only version 1 appends the trailing int.
		if (version <= 1)
		{
			int id = businessCardData.getCardId();
			String name = businessCardData.getName();
			String job = businessCardData.getCompany();
			boolean collect = businessCardData.isStarred();
			String phone = businessCardData.getPhone();
			String email = businessCardData.getEmail();
			String address = businessCardData.getAddress();
			String webpage = businessCardData.getWebsite();
			int time = businessCardData.getPriority();

			byte[] nameArr = null;
			byte[] jobArr = null;
			byte[] phoneArr = null;
			byte[] emailArr = null;
			byte[] addrArr = null;
			byte[] pageArr = null;
			int len = 0;

			try
			{
				nameArr = name.getBytes("UTF-16LE");
				jobArr = job.getBytes("UTF-16LE");
				phoneArr = phone.getBytes("UTF-16LE");
				emailArr = email.getBytes("UTF-16LE");
				addrArr = address.getBytes("UTF-16LE");
				pageArr = webpage.getBytes("UTF-16LE");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return;
			}

			// The fixed part is 4 (id) + 2 (count) + 12 (six length shorts) + 2 (version and star
			// bytes), plus the string bytes. For example, version 1 with name "A" and all other
			// fields empty gives 20 + 2 + 4 = 26.
			len = 4 + 2 + 6 * 2 + 1 * 2 + nameArr.length + jobArr.length + phoneArr.length + emailArr.length + addrArr.length + pageArr.length;

			if (version >= 1)
			{
				len += 4;
			}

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
			buffer.writeByte((byte) version);
			buffer.writeByte((byte) (collect ? 1 : 0));
			buffer.writeIntLittleEndian(id);
			buffer.writeShortLittleEndian(nameArr.length / 2);
			buffer.writeBytes(nameArr);
			buffer.writeShortLittleEndian(jobArr.length / 2);
			buffer.writeBytes(jobArr);
			buffer.writeShortLittleEndian(phoneArr.length / 2);
			buffer.writeBytes(phoneArr);
			buffer.writeShortLittleEndian(emailArr.length / 2);
			buffer.writeBytes(emailArr);
			buffer.writeShortLittleEndian(addrArr.length / 2);
			buffer.writeBytes(addrArr);
			buffer.writeShortLittleEndian(pageArr.length / 2);
			buffer.writeBytes(pageArr);

			if (version >= 1)
			{
				// This trailing 4-byte field is the value returned by getPriority().
				buffer.writeIntLittleEndian(time);
			}
		}
		else if (version == 2)
		{
			// Version 2 is delegated whole, including its own -101 byte and header; versions above
			// 2 write nothing.
			ForwardSegPacker.packForward(str, buffer);
		}

	}
}
