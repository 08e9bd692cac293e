/*
 * Carries enterprise URL data between components as typed entries in the inherited bundle
 * m_bundle: a factory sets the sub-command, and optionally a hash key, and callers then fill or
 * read indexed values. URLs form a two-level table: a key count, each key's name and value count,
 * and each value under a key built from both indices.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class EnterpriseUrlData extends TypedPM
{
	// ---------------------- Create PM with Hashkey -----------------------
	public static EnterpriseUrlData create(int _subCMD, String _hashkey)
	{
		// Both factories pass the same fixed id 30 to the superclass and differ only in whether
		// the hash key entry is written.
		EnterpriseUrlData ret = new EnterpriseUrlData(30);
		ret.setSubCMD(_subCMD);
		ret.setHashKey(_hashkey);
		return ret;
	}
	
	// ---------------------- Create PM without Hashkey -----------------------
	public static EnterpriseUrlData create(int _subCMD)
	{
		EnterpriseUrlData ret = new EnterpriseUrlData(30);
		ret.setSubCMD(_subCMD);
		return ret;
	}
	
	public static EnterpriseUrlData fromBundle(Bundle _data)
	{
		return new EnterpriseUrlData(_data);
	}
	
	// --------------------------------------------------------
	private EnterpriseUrlData(int _id)
	{
		super(_id);
	}
	
	public EnterpriseUrlData(Bundle _data)
	{
		super(_data);
	}
	
	// ---------------------- hash key ----------------------
	private void setHashKey(String _hashkey)
	{
		m_bundle.putString("m_hk", _hashkey);
	}
	
	// ---------------------- enterprise id ----------------------
	public void setEnterpriseId(int _enterpriseId)
	{
		m_bundle.putInt("enterprise_id", _enterpriseId);
	}
	
	public int getEnterpriseId()
	{
		// Returns 2, not 0, when no enterprise id was stored.
		return m_bundle.getInt("enterprise_id", 2);
	}
	
	// ---------------------- staff invite ----------------------
	public void setStaffInvite(int _i, boolean _staffInvite)
	{
		// Flags are indexed by appending _i to the key, so entry 3 lives under "staff_invite3"; an
		// unset index reads as false.
		m_bundle.putBoolean("staff_invite" + _i, _staffInvite);
	}
	
	public boolean isStaffInvite(int _i)
	{
		return m_bundle.getBoolean("staff_invite" + _i, false);
	}
	
	// ---------------------- get url Key size ----------------------
	public void setUrlKeySize(int _size)
	{
		m_bundle.putInt("urlKeySize", _size);
	}
	
	public int getUrlKeySize()
	{
		return m_bundle.getInt("urlKeySize", 0);
	}
	
	// ---------------------- get url Key name ----------------------
	public void setUrlKey(int _i, String _name)
	{
		m_bundle.putString("urlKey" + _i, _name);
	}

	public String getUrlKey(int _i)
	{
		return m_bundle.getString("urlKey" + _i);
	}
	
	// ---------------------- get url value size per key ----------------------
	public void setUrlKeySizePerKey(int _i, int _subSize)
	{
		m_bundle.putInt("urlKeySizePerKey" + _i, _subSize);
	}
	
	public int getUrlKeySizePerKey(int _i)
	{
		return m_bundle.getInt("urlKeySizePerKey" + _i, 0);
	}
	
	// get url value per key
	public void setUrlPerKey(int _i, int _j, String _url)
	{
		// The slash keeps the two indices apart: (1, 12) gives "urlPerKey1/12" while (11, 2) gives
		// "urlPerKey11/2"; without it both would be "urlPerKey112".
		m_bundle.putString("urlPerKey" + _i + "/" + _j, _url);
	}
	
	public String getUrlPerKey(int _i, int _j)
	{
		return m_bundle.getString("urlPerKey" + _i + "/" + _j);
	}
}
