/*
 * Packs a comma-separated list of contact cards into one segment tagged 0x9b. The input is a count
 * followed by eight fields per card: a numeric uid, six text fields and a gender. A first pass
 * encodes every text field only to total the length, because the length goes before the body. A
 * second pass encodes the fields again and writes each card.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.objmgr.LSParser;

import java.io.UnsupportedEncodingException;

public class NameCardSegPacker
{
	private static final String ENCODE = "UTF-16";

	public static void packNameCard(String _str, SimpleBuffer _ret)
	{
		if(_str !=null)
		{
			if(_str.contains(","))
			{
				// split drops trailing empty strings, so an empty last field shortens the array
				// and fails the size check below.
				String[] _arr = _str.split(",");
				if(_arr !=null)
				{
					int num = Integer.parseInt(_arr[0]);
					// Example: a count of 2 needs at least 17 fields, index 0 plus 2 × 8.
					if(_arr.length <num*8+1)
					{
						return;
					}
					byte[] _bName;
					byte[] _bId;
					byte[] _bDepartment;
					byte[] _bJob;
					byte[] _bEmail;
					byte[] _bPhone;
					int len =0;
					// This is 2 for the count plus 18 per card: the 0x00 0x01 pair, a 4-byte uid
					// and six 2-byte length fields.
					len = 2+18*num;
					for(int i=0;i<num*8;i+=8)
					{
						try
						{
							_bName = _arr[2+i].getBytes(ENCODE);
							_bId = _arr[3+i].getBytes(ENCODE);
							_bDepartment = _arr[4+i].getBytes(ENCODE);
							_bJob = _arr[5+i].getBytes(ENCODE);
							_bEmail = _arr[6+i].getBytes(ENCODE);
							_bPhone = _arr[7+i].getBytes(ENCODE);
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							return;
						}
						len +=_bName.length+_bId.length+_bDepartment.length+_bJob.length+_bEmail.length+_bPhone.length;
					}
					int uid;
					int gender;
					_ret.setByte((byte) 0x9b);
					// In the long form only the low 16 bits of len are written.
					if (len > 255)
					{
						_ret.setByte((byte) 0x41);
						_ret.setByte((byte) ((len >> 8) & 0xff));
						_ret.setByte((byte) (len & 0xff));
					}
					else
					{
						_ret.setByte((byte) 0x42);
						_ret.setByte((byte) len);
					}
					_ret.setReverseHalfInt(num);
					for(int i=0;i<num*8;i+=8)
					{
						try
						{
							CCLog.i(_arr[1+i]+"   "+_arr[2+i]+"    "+_arr[3+i]+"   "+_arr[4+i]);
							CCLog.i(_arr[5+i]+"   "+_arr[6+i]+"    "+_arr[7+i]+"   "+_arr[8+i]);
							uid = Integer.parseInt(_arr[1+i]);
							_bName = _arr[2+i].getBytes(ENCODE);
							_bId = _arr[3+i].getBytes(ENCODE);
							_bDepartment = _arr[4+i].getBytes(ENCODE);
							_bJob = _arr[5+i].getBytes(ENCODE);
							_bEmail = _arr[6+i].getBytes(ENCODE);
							_bPhone = _arr[7+i].getBytes(ENCODE);
							gender = Integer.parseInt(_arr[8+i]);
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							return;
						}
						byte _gender = (byte)gender;
						_ret.setByte((byte)0x00);
						_ret.setByte((byte)0x01);
						_ret.setReverseInt(uid);
						// Each length is the byte count halved. Java's UTF-16 encoder puts a
						// two-byte byte-order mark before every string, so that mark is included
						// in the count.
						_ret.setReverseHalfInt(_bName.length/2);
						_ret.setBytes(_bName);
						_ret.setReverseHalfInt(_bId.length/2);
						_ret.setBytes(_bId);
						_ret.setReverseHalfInt(_bDepartment.length/2);
						_ret.setBytes(_bDepartment);
						_ret.setReverseHalfInt(_bJob.length/2);
						_ret.setBytes(_bJob);
						_ret.setReverseHalfInt(_bEmail.length/2);
						_ret.setBytes(_bEmail);
						_ret.setReverseHalfInt(_bPhone.length/2);
						_ret.setBytes(_bPhone);
						LSParser mLSParser = CoService.StaticCoService.getLSParser();
						CoService.StaticCoService.getCCObjectManager().getUser(mLSParser.m_userID);
					}
				}
			}
		}
	}
}
