/*
 * Builds a profile message from an account object and the login session, then hands it to
 * CoService, either queued through postProcessMessage or sent at once through
 * sendProcessMessageImmediate. Values sit in the inherited bundle m_bundle under numbered keys,
 * and per-buddy values use a number, a slash and the buddy's list position. A receiver restores
 * the message with fromBundle and reads the count under "21/" before reading the indexed entries.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;

import java.util.LinkedList;

public class UserProfileData extends BasePM
{
	// PM 封装
	private static UserProfileData buildProfile(GroupObject _group, CoService _service)
	{
		// Starts from an empty message with id 0 and copies each account field into its numbered
		// key; most of these setters are private, so only code in this class can fill them.
		UserProfileData ret = create();
			
		ret.setTextOne(_group.getDraftText());
		ret.setTextTwo(_group.getAccountNumber());
		
		ret.setIntFour(_group.getId());
		
		ret.setTextFive(_group.getNickname());	
		
		ret.setTextSix(_group.getPhone());
		
		ret.setTextTwentyFour(_group.getAlias());		
		
		// The user id comes from the login session, not from the account passed in.
		ret.setIntNine(_service.getMsgKeyHolder().userId);

		ret.setTextTwelve(_group.getDigitId());
		
		ret.getIntTwentyTwo(_group.getEnterpriseId());
		ret.setTextThirteen(_group.getGroupName());	
		
		// one entry per buddy, indexed by position in the list
		LinkedList<MemberEntry2> buddyList = _group.getEntryList();
		// The count goes under "21/" and each buddy under its index: with two buddies the ids land
		// in "22/0" and "22/1", the names in "23/0" and "23/1", and so on for nick, level, type
		// and flags.
		int buddyListCount = buddyList.size();
		ret.setIntTwentyOne(buddyListCount);
		for (int i = 0; i < buddyListCount; i++)
		{
			MemberEntry2 tmpBuddy = buddyList.get(i);
			ret.setIntTwentyTwo(i, tmpBuddy.getContactId());
			ret.setTextTwentyThree(i, tmpBuddy.getContactName());
			ret.setTextTwentySeven(i, tmpBuddy.getContactNick());
			ret.setIntTwentyNine(i, tmpBuddy.getContactLevel());
			ret.setByteThirtyThree(i, tmpBuddy.getContactType());
			ret.setByteThirtyFour(i, tmpBuddy.getFlags());
		}
		// The list returned by the account is emptied after all its entries have been copied into
		// the bundle.
		buddyList.clear();
		return ret;
	}

	public static UserProfileData loadProfile(CoService _service)
	{
		// When the session's user id is -1, no account is looked up and the method returns null;
		// sendProfile checks for this before posting.
		int i = _service.getMsgKeyHolder().userId;
		if(i != -1)
		{
			return buildProfile(_service.getObjectManager().getAccount(i), _service);
		}
		return null;
	}
	
	public static void sendProfile(CoService _service)
	{
		UserProfileData pm = loadProfile(_service);
		if(pm != null) { _service.postProcessMessage(pm); }
	}
	
	public static void storeProfile(GroupObject _group, CoService _service)
	{
		// Builds from the given account rather than the login index, and sends it immediately
		// instead of queueing it.
		_service.sendProcessMessageImmediate(buildProfile(_group, _service));
	}
	
	// ---------------------- Create PM ----------------------
	public static UserProfileData create()
	{
		// The fixed id 0 goes to the superclass; create leaves every field unset until the builder
		// or a caller fills it.
		return new UserProfileData(0);
	}

	public static UserProfileData fromBundle(Bundle _data)
	{
		return new UserProfileData(_data);
	}
	
	private UserProfileData(int _id)
	{
		super(_id);
	}
	
	public UserProfileData(Bundle _data) 
	{
		super(_data);
	}

	private void setTextOne(String _text)
	{
		m_bundle.putString("1", _text);
	}

	public String getTextOne()
	{
		return m_bundle.getString("1");
	}

	public void setTextTwo(String _text)
	{
		m_bundle.putString("2", _text);
	}

	public String getTextTwo()
	{
		return m_bundle.getString("2");
	}

	public void setTextThree(String _text)
	{
		m_bundle.putString("3", _text);
	}

	public String getTextThree()
	{
		return m_bundle.getString("3");
	}

	public void setUserInputPassword(boolean _bool)
	{
		m_bundle.putBoolean("m_is_user_input_password", _bool);
	}

	public void setByteSeventeen(byte _byte)
	{
		m_bundle.putByte("17", _byte);
	}

	public byte getByteSeventeen()
	{
		return m_bundle.getByte("17");
	}

	public void setTextSixteen(String _text)
	{
		m_bundle.putString("16", _text);
	}

	public String getTextSixteen()
	{
		return m_bundle.getString("16");
	}

	public void setByteEighteen(byte _byte)
	{
		m_bundle.putByte("18", _byte);
	}

	public byte getByteEighteen()
	{
		return m_bundle.getByte("18");
	}

	public void setByteNineteen(byte _byte)
	{
		m_bundle.putByte("19", _byte);
	}

	public byte getByteNineteen()
	{
		// Unlike the other byte getters, this one reads an unset value as 1.
		return m_bundle.getByte("19", (byte) 1);
	}

	public boolean isUserInputPassword()
	{
		return m_bundle.getBoolean("m_is_user_input_password", false);
	}

	private void setIntFour(int _int)
	{
		m_bundle.putInt("4", _int);
	}

	public int getIntFour()
	{
		return m_bundle.getInt("4");
	}

	private void setTextFive(String _text)
	{
		m_bundle.putString("5", _text);
	}

	public String getTextFive()
	{
		return m_bundle.getString("5");
	}

	private void setTextSix(String _text)
	{
		m_bundle.putString("6", _text);
	}

	public String getTextSix()
	{
		return m_bundle.getString("6");
	}

	private void setTextTwentyFour(String _text)
	{
		m_bundle.putString("24/", _text);
	}

	public String getTextTwentyFour()
	{
		return m_bundle.getString("24/");
	}

	private void setIntNine(int _int)
	{
		m_bundle.putInt("9", _int);
	}

	public int getIntNine()
	{
		return m_bundle.getInt("9");
	}

	public void setTextTen(String _text)
	{
		m_bundle.putString("10", _text);
	}
	
	public String getTextTen()
	{
		return m_bundle.getString("10");
	}

	public void setFlagEleven(boolean _bool)
	{
		m_bundle.putBoolean("11", _bool);
	}

	public boolean isFlagEleven()
	{
		return m_bundle.getBoolean("11", false);
	}

	public void setTextTwelve(String _text)
	{
		m_bundle.putString("12", _text);
	}

	public String getTextTwelve()
	{
		return m_bundle.getString("12");
	}

	private void setTextThirteen(String _text)
	{
		m_bundle.putString("13", _text);
	}

	public String getTextThirteen()
	{
		return m_bundle.getString("13");
	}
	
	public void setIntFourteen(int _int)
	{
		m_bundle.putInt("14", _int);
	}
	
	public int getIntFourteen()
	{
		return m_bundle.getInt("14", 0);
	}

	public void setFlagFifteen(boolean _bool)
	{
		m_bundle.putBoolean("15", _bool);
	}

	public boolean isFlagFifteen()
	{
		return m_bundle.getBoolean("15",false);
	}

	private void setIntTwentyOne(int _int)
	{
		// Holds the buddy count; an unset count reads as 0, so a reader's loop over the indexed
		// entries does nothing.
		m_bundle.putInt("21/", _int);
	}

	public int getIntTwentyOne()
	{
		return m_bundle.getInt("21/");
	}

	private void setIntTwentyTwo(int _index, int _id)
	{
		m_bundle.putInt("22/" + _index, _id);
	}

	public int getIntTwentyTwo(int _index)
	{
		// Reads the id for one buddy position; an index at or beyond the count under "21/" was
		// never written and reads as 0.
		return m_bundle.getInt("22/" + _index);
	}

	private void setTextTwentyThree(int _index, String _id)
	{
		m_bundle.putString("23/" + _index, _id);
	}

	public String getTextTwentyThree(int _index)
	{
		// Null for a position that was never written; the nick getter under "27/" behaves the same
		// way.
		return m_bundle.getString("23/" + _index);
	}
		
	public String getTextTwentySeven(int _index)
	{
		return m_bundle.getString("27/" + _index);
	}
	
	private void setTextTwentySeven(int _index, String _id)
	{
		m_bundle.putString("27/" + _index, _id);
	}

	public int getIntTwentyNine(int _index)
	{
		return m_bundle.getInt("29/" + _index);
	}
		
	private void setIntTwentyNine(int _index, int _id)
	{
		m_bundle.putInt("29/" + _index, _id);
	}

	private void setByteThirtyThree(int _i, byte _b)
	{
		m_bundle.putByte("33/" + _i, _b);
	}
	public byte getByteThirtyThree(int _i)
	{
		// Returns 0 for an unwritten position, the same value a getByte lookup without a default
		// would give.
		return m_bundle.getByte("33/" + _i, (byte) 0);
	}
	
	private void setByteThirtyFour(int _i, byte _b)
	{
		m_bundle.putByte("34/" + _i, _b);
	}
	public byte getByteThirtyFour(int _i)
	{
		return m_bundle.getByte("34/" + _i, (byte) 0);
	}
}
