/*
 * Builds and reads command-41 messages whose fields sit in the inherited bundle under short string
 * keys. Every constructor is private, so instances come from the factories: sendEnterpriseInfo
 * copies a ProfileData into sub-command 7 and sends it through CoService.sendMessage, ofQuery
 * builds a sub-command 16 request carrying one id, and fromBundle wraps a received bundle for
 * reading. The rest are paired setters and getters over the same bundle. Getters differ in the
 * value they return when a key is absent: getName and getStringSlot4 give "", getIntSlot1 and
 * getIntSlot13 give -1, getIntSlot22 gives 1, and the others give Bundle's defaults of null, 0 or
 * false.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.ProfileData;
import com.norraVik.objects.other.SearchedEnterprise;

import java.util.LinkedList;
import java.util.List;

public class EnterpriseInfoRequest extends SpIdPM
{
  public static void sendEnterpriseInfo(ProfileData profile)
  {
    // Profile fields map to keys as follows: id to "1", name to "2", alias to "3", email to "4",
    // type to "5", count to "8", description to "9", title to "10", url to "11", status to "12",
    // age to "13", phone to "18", and the enabled flag to "30/". A receiver must read the same
    // keys through the matching getters.
    EnterpriseInfoRequest eir = EnterpriseInfoRequest.ofSubCmd(7);

    eir.setIntSlot1(profile.getId());
    eir.setName(profile.getName());
    eir.setStringSlot3(profile.getAlias());
    eir.setStringSlot4(profile.getEmail());

    eir.setIntSlot5(profile.getType());
    eir.setIntSlot13(profile.getAge());
    eir.setStringSlot18(profile.getPhone());

    eir.setIntSlot8(profile.getCount());
    eir.setStringSlot9(profile.getDescription());
    eir.setStringSlot10(profile.getTitle());
    eir.setStringSlot11(profile.getUrl());
    eir.setIntSlot12(profile.getStatus());
    eir.setBoolSlot30(profile.isEnabled());

    CoService.sendMessage(eir);
  }

  public static EnterpriseInfoRequest ofQuery(int id)
  {
    // Only the id is written, under key "1". On the receiving side getIntSlot1 returns -1 if that
    // key was never set.
    EnterpriseInfoRequest pm = ofSubCmd(16);
    pm.setIntSlot1(id);
    return pm;
  }

  private void setStringSlot10(String value)
  {
    m_bundle.putString("10", value);
  }

  public String getStringSlot10()
  {
    return m_bundle.getString("10");
  }

  public String getStringSlot9()
  {
    return m_bundle.getString("9");
  }

  private void setStringSlot9(String value)
  {
    m_bundle.putString("9", value);
  }


  private void setIntSlot8(int value)
  {
    m_bundle.putInt("8", value);
  }

  public int getIntSlot8()
  {
    return m_bundle.getInt("8");
  }


  public String getStringSlot11()
  {
    return m_bundle.getString("11");
  }

  private void setStringSlot11(String value)
  {
    m_bundle.putString("11", value);
  }


  public int getIntSlot12()
  {
    return m_bundle.getInt("12");
  }

  public void setIntSlot12(int value)
  {
    m_bundle.putInt("12", value);
  }
  
  
  
  
  
  public static EnterpriseInfoRequest ofSubCmd(int subCMD)
  {
    // Every instance built by this factory carries command 41, and only the sub-command differs.
    EnterpriseInfoRequest pm = new EnterpriseInfoRequest(41);
    pm.setSubCMD(subCMD);
    
    return pm;
  }
  
  public static EnterpriseInfoRequest fromBundle(Bundle bundle)
  {
    // Wraps an existing bundle for reading. No command or sub-command is written here.
    return new EnterpriseInfoRequest(bundle);
  }
  
  private EnterpriseInfoRequest(int CMD)
  {
    super(CMD);
  }
  
  private EnterpriseInfoRequest(Bundle bundle)
  {
    super(bundle);
  }
  
  
  public void setVerifyCode(String value)
  {
    m_bundle.putString("25", value);
  }
  
  public String getVerifyCode()
  {
    return m_bundle.getString("25");
  }
  
  
  /**
   * setVerifyResult and setRemindSeconds share the key "27". The last write wins, and reading with the
   * other type returns the type's default, 0.
   */
  public void setVerifyResult(byte value)
  {
    m_bundle.putByte("27", value);
  }
  
  public byte getVerifyResult()
  {
    return m_bundle.getByte("27");
  }

  public void setRemindSeconds(int value)
  {
    m_bundle.putInt("27", value);
  }

  public int getRemindSeconds()
  {
    return m_bundle.getInt("27");
  }
  
  
  
  public void setVerifyMessage(String value)
  {
    m_bundle.putString("28", value);
  }
  
  public String getVerifyMessage()
  {
    return m_bundle.getString("28");
  }
  
  

  
  public void setSearchStr(String searchStr)
  {
    m_bundle.putString("searchStr", searchStr);
  }
  
  public String getSearchStr()
  {
    return m_bundle.getString("searchStr");
  }
  
  
  public void setEnterpriseList(List<SearchedEnterprise> enterprises)
  {
    // A null list is stored as size 0. For two enterprises this writes "size" = 2, "obj_0" and
    // "obj_1". Writing a shorter list later leaves higher "obj_" entries in the bundle, but
    // getEnterpriseList reads only up to the stored size.
    int size = enterprises == null ? 0 : enterprises.size();
    m_bundle.putInt("size", size);
    
    for (int i = 0; i < size; ++i)
    {
      m_bundle.putSerializable("obj_" + i, enterprises.get(i));
    }
  }
  
  public List<SearchedEnterprise> getEnterpriseList()
  {
    // Always returns a new, non-null list. If "size" was never written it reads as 0, so the list
    // comes back empty.
    List<SearchedEnterprise> ret = new LinkedList<SearchedEnterprise>();
    
    int size = m_bundle.getInt("size");
    
    for (int i = 0; i < size; ++i)
    {
      ret.add((SearchedEnterprise)m_bundle.getSerializable("obj_" + i));
    }
    
    return ret;
  }
  
  
  public void setByteSlot15(byte value)
  {
    m_bundle.putByte("15", value);
  }
  
  public byte getByteSlot15()
  {
    return m_bundle.getByte("15");
  }
  
  
  public void setIntSlot16(int value)
  {
    m_bundle.putInt("16", value);
  }
  
  public int getIntSlot16()
  {
    return m_bundle.getInt("16");
  }
  
  
  private void setByteSlot19(byte value)
  {
    // The key includes a trailing slash, "19/", so it is separate from any plain "19" key. The
    // getter must use the identical string.
    m_bundle.putByte("19/", value);
  }
  
  public byte getByteSlot19()
  {
    return m_bundle.getByte("19/");
  }

  public boolean isBoolSlot17()
  {
    return m_bundle.getBoolean("17");
  }
  
  public void setByteSlot29(byte value)
  {
    m_bundle.putByte("29", value);
  }
  
  
  public void setBoolSlot17(boolean value)
  {
    m_bundle.putBoolean("17", value);
  }
  
  
  public void setRetString(String value)
  {
    m_bundle.putString("retString", value);
  }
  
  public String getRetString()
  {
    return m_bundle.getString("retString");
  }
  
  
  public void setName(String value)
  {
    m_bundle.putString("2", value);
  }
  
  
  public String getName()
  {
    // An absent name reads as "" rather than null.
    return m_bundle.getString("2", "");
  }
   
    
  private void setStringSlot3(String value)
  {
    m_bundle.putString("3", value);
  }
  
  
  public void setStringSlot4(String value)
  {
    m_bundle.putString("4", value);
  }
  
  
  public String getStringSlot4()
  {
    return m_bundle.getString("4", "");
  }
    
  
  private void setIntSlot5(int value)
  {
    m_bundle.putInt("5", value);
  }
  
  public int getIntSlot5()
  {
    return m_bundle.getInt("5");
  }
  
  
  public void setIntSlot13(int age)
  {
    m_bundle.putInt("13", age);
  }
  
  public int getIntSlot13()
  {
    // An absent value reads as -1 rather than 0, so a missing age can be told apart from 0.
    return m_bundle.getInt("13", -1);
  }
   
  
  private void setStringSlot18(String value)
  {
  	m_bundle.putString("18", value);
  }
  
  
  public String getStringSlot18()
  {
  	return m_bundle.getString("18");
  }
  
  
  public int getIntSlot1()
  {
      // An absent id reads as -1, which is also what an ofSubCmd-only message without setIntSlot1
      // yields.
      return m_bundle.getInt("1", -1);
  }
    
  public void setIntSlot1(int intSlot1)
  {
      m_bundle.putInt("1", intSlot1);
  }
  
  
  public void setStringSlot21(String value)
  {
  	  m_bundle.putString("21", value);
  }
  
  public String getStringSlot21()
  {
  	  return m_bundle.getString("21");
  }
  
  public void setIntSlot14(int value)
  {
    m_bundle.putInt("14", value);
  }
  
  public int getIntSlot14()
  {
    return m_bundle.getInt("14");
  }
  
  
  public void setIntSlot22(int value)
  {
  	m_bundle.putInt("22", value);
  }
  
  public int getIntSlot22()
  {
  	// An absent value reads as 1, not Bundle's usual 0.
  	return m_bundle.getInt("22", 1);
  }
  
  
  public void setByteSlot23(byte value)
  {
    m_bundle.putByte("23/", value);
  }
  
  public byte getByteSlot23()
  {
    // The explicit default of 0 matches Bundle's own default for a missing byte.
    return m_bundle.getByte("23/", (byte)0);
  }
  
  public void setByteSlot24(byte value)
  {
    m_bundle.putByte("24/", value);
  }
  
  public byte getByteSlot24()
  {
    return m_bundle.getByte("24/", (byte)0);
  }
  
  private void setBoolSlot30(boolean value)
  {
    // This is the only key the enabled flag uses, "30/" with its slash, and sendEnterpriseInfo
    // writes it.
    m_bundle.putBoolean("30/", value);
  }
  
  public boolean getBoolSlot30()
  {
    return m_bundle.getBoolean("30/");
  }
  
  
}
