/*
 * Converts a web file description between a colon-joined string of seven fields and a binary
 * segment. packWebFileStr builds the string and parseWebFileStr splits it back. packWebFile parses
 * the string and writes one 0x9f segment with ids, times, sizes and the file name in two
 * encodings.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.CCFileSizeParser;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SimpleBuffer;

import java.util.Arrays;

public class WebFileSegPacker {
	private static final String SEP = ":";
	
	public static String packWebFileStr(String _filename, String _fileId, String _nsID, String _createTime, String _fileSize, String _sendId, String _sendDigitID)
	{
		//fileName,fileId,nsID,createTime,fileSize,sendID,sendDigitID
		return _filename +SEP+
			   _fileId   +SEP+
			   _nsID	 +SEP+
			   _createTime+SEP+
			   _fileSize +SEP+
			   _sendId   +SEP+
			   _sendDigitID;
	}
	
	/**
	 * 解析文件传输Token
	 */
	public static String[] parseWebFileStr(String _str)
	{
		if(_str == null){
			return null;
		}

		// A field containing the separator, such as a file name with a colon, changes the count
		// and the whole string is rejected; trailing empty fields are also dropped by split.
		String[] _arr = _str.split(SEP);
		if(_arr.length != 7)
		{
			_arr = null;
		}
		return _arr;
	}
	
	public static void packWebFile(String _str,  SimpleBuffer _ret)
	{
		String info[]=parseWebFileStr(_str);
		CCLog.d("webFilePacker, chatmsg, packWebFile, str="+_str +" info="+Arrays.toString(info));
		if(info == null)
			return;
		
		// All parsing and encoding finish before the first write, so a bad number leaves _ret
		// untouched and the catch only logs.
		try
		{
			byte[] fileIdBytes=info[1].getBytes("");
			byte[] sendDigitIDBytes  =info[6].getBytes("");
			// Java's UNICODE charset yields big-endian UTF-16 preceded by a two-byte mark.
			byte[] fileNameBytes=info[0].getBytes("UNICODE");
			// drop the byte order mark
			fileNameBytes=Arrays.copyOfRange(fileNameBytes, 2, fileNameBytes.length);
			byte[] fileNameBytes2=info[0].getBytes("UTF-8");
			long fileBytesLen = Long.parseLong(info[4]);
			String fileSizeString=CCFileSizeParser.parseLongSizeToString(fileBytesLen);
			byte[] fileSizeStringUTF16=fileSizeString.getBytes("UNICODE");
			int createTime=Integer.parseInt(info[3]);
			int nsID=Integer.parseInt(info[2]);
			int sendID=Integer.parseInt(info[5]);
			
			// The five variable fields add their encoded byte lengths to the fixed 52; the header
			// then uses 0x41 with two big-endian bytes above 255, else 0x42 with one byte.
			int length=52+
					fileIdBytes.length+
					sendDigitIDBytes.length+
					fileNameBytes.length+
					fileSizeStringUTF16.length+
					fileNameBytes2.length;
			
			_ret.setByte((byte)0x9f);
			if(length > 255)
			{
				_ret.setByte((byte)0x41);
				_ret.setByte((byte)((length >> 8)&0xff));
				_ret.setByte((byte)(length&0xff));
			}
			else
			{
				_ret.setByte((byte)0x42);
				_ret.setByte((byte)length);
			}
			
			_ret.setReverseInt(3);
			_ret.setReverseHalfInt(0);
			
			_ret.setReverseHalfInt(fileIdBytes.length);
			_ret.setBytes(fileIdBytes);//fileId
			_ret.setReverseInt(createTime);//createTime
			_ret.setBytes(CCFileSizeParser.parseLongSizeToBytes(fileBytesLen));//fileSize
			// UTF-16 fields are prefixed by their character count, half the byte count, while
			// sendDigitID and the UTF-8 name carry byte counts.
			_ret.setReverseHalfInt(fileSizeStringUTF16.length/2); //fileSizeStr
			_ret.setBytes(fileSizeStringUTF16);
			_ret.setReverseHalfInt(sendDigitIDBytes.length);//sendDigitID
			_ret.setBytes(sendDigitIDBytes);
			_ret.setReverseHalfInt(fileNameBytes.length/2);//fileName
			_ret.setBytes(fileNameBytes);
			_ret.setReverseHalfInt(0);
			_ret.setReverseInt(nsID);//nsID
			_ret.setBytes(CCFileSizeParser.parseLongSizeToBytes(0L));
			_ret.setReverseInt(createTime);//createTime
			_ret.setReverseInt(sendID);//sendID
			_ret.setByte((byte)0x00);
			_ret.setByte((byte)0x01);
			_ret.setReverseHalfInt(fileNameBytes2.length);//UTF-8 fileName
			_ret.setBytes(fileNameBytes2);
		}
		catch (Exception e)
		{
			CCLog.d("webFilePacker, chatmsg, packerror="+e.getMessage());
		}
	}
	

}
