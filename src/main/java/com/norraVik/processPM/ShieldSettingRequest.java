/*
 * Builds and reads command-26 messages about shield settings, using the inherited bundle. Keys
 * come from per-instance fields "/1" to "/16". Non-indexed accessors use them as they are, while
 * indexed ones append the index as a decimal string. ofStringItem and ofFlaggedItem both build
 * sub-command 6 with one item at index 0, and fromBundle wraps a received bundle. Alongside these,
 * a few accessors use plain named keys: "result", "count", "fid" + index and "shield_type" +
 * index.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class ShieldSettingRequest extends SpIdPM
{	
	/**
	 * These fields are instance fields, not constants. Every instance therefore starts with the
	 * same key strings, and sender and receiver agree only because both use these values.
	 */
	private String keySlot1 = "/1";
	private String keySlot2 = "/2";
	private String keySlot3 = "/3";
	private String keySlot4 = "/4";
	private String keySlot5 = "/5";
	private String keySlot6 = "/6";
	private String keySlot7 = "/7";
    private String keySlot8 = "/8";
    private String keySlot9 = "/9";
    private String keySlot10 = "/10";
    private String keySlot11 = "/11";
    private String keySlot12 = "/12";
    private String keySlot13 = "/13";
    private String keySlot14 = "/14";
    private String keySlot15 = "/15";
    private String keySlot16 = "/16";
    
	private ShieldSettingRequest(int CMD)
	{
		super(CMD);
	}
	
	private ShieldSettingRequest(Bundle bundle)
	{
		super(bundle);
	}
	
	public static ShieldSettingRequest ofSubCmd(int subCmd)
	{
		// Every instance built by this factory carries command 26.
		ShieldSettingRequest pm = new ShieldSettingRequest(26);
		pm.setSubCMD(subCmd);
		return pm;
	}
	
	public static ShieldSettingRequest fromBundle(Bundle bundle)
	{
		return new ShieldSettingRequest(bundle);
	}

	public static ShieldSettingRequest ofStringItem(String item)
	{
		// The item goes into slot 10 at index 0, so the key is "/100".
		ShieldSettingRequest pm = ShieldSettingRequest.ofSubCmd(6);
		pm.setStringKey10(0, item);
		return pm;
	}

    public static ShieldSettingRequest ofFlaggedItem(boolean flag, String item, int fid)
    {
        ShieldSettingRequest pm = ShieldSettingRequest.ofSubCmd(6);
        pm.setBoolKey5(flag);
        pm.setStringKey10(0, item);
        // The fid is written only when the flag is true. Otherwise getFid(0) on the receiver reads
        // Bundle's default of 0.
        if (flag) {
            pm.setFid(0, fid);
        }
        return pm;
    }

    public void setResultByte(byte result)
    {
        m_bundle.putByte("result", result);
    }

    public byte getResultByte() {
        return m_bundle.getByte("result");
    }

    public void setCount(int count)
    {
        m_bundle.putInt("count", count);
    }

    public int getCount()
    {
        return m_bundle.getInt("count");
    }

    public void setFid(int index, int fid)
    {
        m_bundle.putInt("fid" + index, fid);
    }

    public int getFid(int index)
    {
        return m_bundle.getInt("fid" + index);
    }

    public int getShieldType(int index)
    {
        return m_bundle.getInt("shield_type" + index);
    }

	public void setIntKey3(int value)
	{
		m_bundle.putInt(keySlot3, value);
	}
	
	public int getIntKey3()
	{
		return m_bundle.getInt(keySlot3);
	}
	
	
	public String getStringKey4(int index)
	{
		return m_bundle.getString(keySlot4 + index);
	}
	
	public void setStringKey4(int index, String value)
	{
		m_bundle.putString(keySlot4 + index, value);
	}
	
		
	public void setIntKey15(int index, int value)
	{
		m_bundle.putInt(keySlot15 + index, value);	
	}
	
	public int getIntKey15(int index)
	{
		return m_bundle.getInt(keySlot15 + index);
	}

	public void setIntKey16(int index, int value)
	{
		m_bundle.putInt(keySlot16 + index, value);
	}
	
	public int getIntKey16(int index)
	{
		return m_bundle.getInt(keySlot16 + index);
	}
	
	
	public int getIntKey1(int index)
	{
		// Keys are plain concatenations, so keySlot1 with index 10 gives "/110", which is the same
		// key setStringKey11 uses for index 0. Likewise index 30 gives "/130", matching
		// setBlackListed(0). In a Bundle the later write of such a pair replaces the earlier one.
		return m_bundle.getInt(keySlot1 + index);
	}

	public void setIntKey1(int index, int value)
	{
		m_bundle.putInt(keySlot1 + index, value);
	}
	
	
    public String getStringKey10(int index)
    {
        return m_bundle.getString(keySlot10 + index);
    }
    
    public void setStringKey10(int index, String value)
    {
        m_bundle.putString(keySlot10 + index, value);
    }
	
    
    public String getHeadImagePath(int index)
    {
    	// Head image paths are stored under slot 9, for example "/90" for index 0.
    	return m_bundle.getString(keySlot9 + index);
    }
    
    public void setHeadImagePath(int index, String value)
    {
    	m_bundle.putString(keySlot9 + index, value);
    }
    
    
    public String getStringKey11(int index)
    {
        return m_bundle.getString(keySlot11 + index);
    }
    
    public void setStringKey11(int index, String value)
    {
        m_bundle.putString(keySlot11 + index, value);
    }
	
	
	public String getStringKey7(int index) 
	{
		return m_bundle.getString(keySlot7 + index);
	}

	public void setStringKey7(int index, String value)
	{
		m_bundle.putString(keySlot7 + index, value);
	}
	
	
	public int getIntKey6(int index)
	{
		return m_bundle.getInt(keySlot6 + index);
	}

	public void setIntKey6(int index, int value)
	{
		m_bundle.putInt(keySlot6 + index, value);
	}
	
	
	public byte getByteKey8(int index)
	{
		return m_bundle.getByte(keySlot8 + index);
	}

	public void setByteKey8(int index, byte value)
	{
		m_bundle.putByte(keySlot8 + index, value);
	}
	
	
	public void setIntKey2(int value)
	{
		m_bundle.putInt(keySlot2, value);
	}
	
	public int getIntKey2()
	{
		return m_bundle.getInt(keySlot2);
	}
	
	
	
	private void setBoolKey5(boolean value)
	{
		m_bundle.putBoolean(keySlot5, value);
	}
	
	public boolean isBoolKey5()
	{
		return m_bundle.getBoolean(keySlot5);
	}
	
	
	public void setBlackListed(int index, boolean value)
	{
		// Blacklist flags use slot 13 keys. An index that was never set reads as false.
		m_bundle.putBoolean(keySlot13 + index, value);
	}
	
	public boolean isBlackListed(int index)
	{
		return m_bundle.getBoolean(keySlot13 + index);
	}
	
	

    public void setStringKey14(int index, String value)
    {
        m_bundle.putString(keySlot14 + index, value);
    }

    public String getStringKey14(int index)
    {
        return m_bundle.getString(keySlot14 + index);
    }
}
