/*
 * Converts between a newline-joined record of 12 fields and a binary file segment. joinFields
 * builds the record, while splitFields, the field getters and parseFirstField read it back, and
 * each of them rejects anything that does not split into exactly 12 parts. packFileRecord parses
 * all 12 fields and writes them as segment type -83 behind a length marker. No state is kept
 * between calls.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ByteSizeUtils;

import java.io.UnsupportedEncodingException;

public class ChatMsgParser
{
	/**
	 * The getters below return "" or -1 when this fails, but a non-numeric field still makes the
	 * int getters throw NumberFormatException.
	 */
	private static boolean isValidFields(String[] fields)
	{
		return fields != null && fields.length == 12;
	}
	
	public static String[] splitFields(String str)
	{
		String[] retArray = null;
		
		if (str != null)
		{
			// String.split drops trailing empty strings, so a record whose last fields are empty
			// yields fewer than 12 parts and is rejected.
			String[] ss = str.split("\n");
			if (ss.length == 12)
			{
				retArray = ss;
			}
		}
		
		return retArray;
	}
	
	public static String getFieldOne(String[] fields)
	{
		return isValidFields(fields) ? fields[1] : "";
	}
	
	public static String getFieldTwo(String[] fields)
	{
		return isValidFields(fields) ? fields[2] : "";
	}
	
	public static int getFieldZeroInt(String[] fields)
	{
		return isValidFields(fields) ? Integer.parseInt(fields[0]) : -1;
	}
	
	public static int getFieldThreeInt(String[] fields)
	{
		return isValidFields(fields) ? Integer.parseInt(fields[3]) : -1;
	}
	
	/**
	 * Values are joined without escaping, so any value containing a newline changes the field
	 * count and makes the record unreadable by splitFields.
	 */
	public static String joinFields(int aa, String bb, String cc, int dd, String ee,
	        String ff, long gg, int hh, int ii, long jj,
	        int kk, String ll)
	{
		return aa +"\n" + bb + "\n" +
		        cc +"\n" + dd + "\n" +
		        ee +"\n" + ff + "\n"+
		        gg +"\n" + hh + "\n" +
		        ii +"\n" + jj + "\n" +
		        kk + "\n" +ll;
	}

	
	
	/**
	 * Returns 0, not -1 as getFieldZeroInt does, for empty input, a wrong field count or a
	 * non-numeric first field, and it logs only the last of these.
	 */
	public static int parseFirstField(String str)
    {
        int intResult = 0;
        
        if (!TextUtils.isEmpty(str))
        {
            String[] fields = str.split("\n");
            if (fields.length == 12)
            {
                String temp = fields[0];
                try
                {
                    intResult = Integer.parseInt(temp);
                }
                catch (Exception e)
                {
                    Logger2.error("errorPoint", "ShortVideoSegPacker(getFileIDFromPackStr) : parseInt error"); 
                }
            }
        }
        
        return intResult;
    }
	
	public static void packFileRecord(String str, SimpleByteBuffer buffer)
	{
		String[] fields = splitFields(str);
		if (fields == null)
		{
			Logger2.error("errorPoint", "ShortVideoSegPacker, packWebFile, str = " + str);
			return;
		}
		
		int fileID = 0;
		byte[] bytesOne = null;
		byte[] bytesTwo = null;
		int fileSize = 0;
		byte[] bytesFour = null;
		byte[] bytesFive = null;
		long fileLeftSize = 0;
		int duration = 0;
		int width = 0;
		int height = 0;
		int durationMilliSec = 0;
		byte[] bytesTwelve = null;
		
        // Only the encoding exception is caught, so a NumberFormatException reaches the caller.
        // Every field is parsed before the first byte is written, so a bad number leaves the
        // buffer unchanged.
        try
        {
            fileID = Integer.parseInt(fields[0]);
            bytesOne = fields[1].getBytes("UTF-8");
            bytesTwo = fields[2].getBytes("UTF-8");
            fileSize = Integer.parseInt(fields[3]); 
            bytesFour = fields[4].getBytes("UTF-8");
            bytesFive = fields[5].getBytes("UTF-8");
            fileLeftSize = Long.parseLong(fields[6]);
            duration = Integer.parseInt(fields[7]);
            width = Integer.parseInt(fields[8]);
            height = Integer.parseInt(fields[9]);
            durationMilliSec = Integer.parseInt(fields[10]);
            bytesTwelve = fields[11].getBytes("UTF-8");
            
            // The five variable byte arrays plus a constant 46 for the length prefixes and numeric
            // fields; for example, field lengths 3, 4, 5, 6 and 7 give 25 + 46 = 71, which takes
            // the one-byte marker.
            int pack_len = (bytesOne.length + bytesTwo.length + bytesFour.length
                    + bytesFive.length + bytesTwelve.length + 20 + 16 + 10);
            buffer.writeByte((byte) -83);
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
            buffer.writeShortLittleEndian(bytesOne.length);
            buffer.writeBytes(bytesOne);
            buffer.writeShortLittleEndian(bytesTwo.length);
            buffer.writeBytes(bytesTwo);
            buffer.writeIntLittleEndian(fileSize);
            buffer.writeShortLittleEndian(bytesFour.length);
            buffer.writeBytes(bytesFour);
            buffer.writeShortLittleEndian(bytesFive.length);
            buffer.writeBytes(bytesFive);
            buffer.writeBytes(ByteSizeUtils.longToBytes(fileLeftSize));
            buffer.writeIntLittleEndian(duration);
            buffer.writeIntLittleEndian(width);
            // Unlike width, height is widened to long and written through longToBytes.
            buffer.writeBytes(ByteSizeUtils.longToBytes(height));
            buffer.writeShortLittleEndian(bytesTwelve.length);
            buffer.writeBytes(bytesTwelve);
            // fileID and durationMilliSec are parsed first but written last, so the reader expects
            // them at the end.
            buffer.writeIntLittleEndian(fileID);
            buffer.writeIntLittleEndian(durationMilliSec);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger2.error("errorPoint", e);
        }
	}
	
}
