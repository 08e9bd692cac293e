/*
 * Decodes a sync response into a code, a timestamp and five change lists: contacts to add, add
 * confirmations, ids to delete, contacts to modify and modify confirmations. The JSON and String
 * constructors both run parseJson. Each list is set only when its key is present under "result"
 * and otherwise keeps its earlier value, which is null on a new object. isChange reports whether
 * any of the five lists has entries.
 */
package com.zallarix.sdk.contact.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步数据模型
 */
public class SyncModel
{
  /**
   * Set to -1 at the start of each parse and to 0 only when the response code is 0.
   */
  private int code;
  /**
   * Stays 0 on a new object when "time" is absent; a repeated parse keeps the earlier value.
   */
  private long time;
  private ArrayList<ContactInfo> addContactArrayList;
  private ArrayList<AddCompleteModel> addContactCompleteArrayList;
  private ArrayList<Long> delContactArrayList;
  private ArrayList<ContactInfo> modContactArrayList;
  private ArrayList<Long> modContactCompleteArrayList;

  public SyncModel()
  {
  }

  public SyncModel(JSONObject json) throws JSONException
  {
    parseJson(json);
  }

  public SyncModel(String jsonString) throws JSONException
  {
    parseJson(jsonString);
  }

  public void parseJson(JSONObject json) throws JSONException
  {
    JSONObject result;
    setCode(-1);
    if (json.has("code") && json.getInt("code") == 0)
    {
      // Success does not need "result": {"code":0} gives code 0 with every list left as it was.
      setCode(0);

      if (json.has("result"))
      {
        result = json.getJSONObject("result");
        
        if(result.has("time"))
        {
          setTime(result.getLong("time"));
        }

        if(result.has("hasadd"))
        {
        	// "hasadd" entries are AddCompleteModel objects, while "del" and "hasmod" are plain id
        	// arrays decoded by toModelList, and "add" and "mod" hold full contacts.
        	JSONArray addCompletePlist = result.getJSONArray("hasadd");
        	setAddContactCompleteArrayList(AddCompleteModel.toModelList(addCompletePlist));
        }
        if (result.has("del"))
        {
          JSONArray delPlist = result.getJSONArray("del");
          setDelContactArrayList(toModelList(delPlist));
        }
        if(result.has("hasmod"))
        {
        	JSONArray modCompletePlist = result.getJSONArray("hasmod");
        	setModContactCompleteArrayList(toModelList(modCompletePlist));
        }
        if (result.has("add"))
        {
          JSONArray addPlist = result.getJSONArray("add");
          setAddContactArrayList(ContactInfo.toModelList(addPlist));
        }
        if (result.has("mod"))
        {
          JSONArray modPlist = result.getJSONArray("mod");
          setModContactArrayList(ContactInfo.toModelList(modPlist));
        }
      }
    }
  }

  /**
   * convert json str to list
   */
  public static ArrayList<Long> toModelList(String jsonStr) throws JSONException
  {
    JSONArray jsonArray = new JSONArray(jsonStr);

    return toModelList(jsonArray);
  }

  /**
   * Each element is read with getLong, so a non-numeric element throws and no list is returned; an
   * empty array gives an empty list.
   */
  public static ArrayList<Long> toModelList(JSONArray jsonArray)
          throws JSONException
  {
    int length = jsonArray.length();
    ArrayList<Long> list = new ArrayList<Long>();
    for(int i = 0; i < length; i ++)
    {
      list.add(jsonArray.getLong(i));
    }

    return list;
  }

  public void parseJson(String jsonString) throws JSONException
  {
    parseJson(new JSONObject(jsonString));
  }

  public int getCode()
  {
    return code;
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }

  public ArrayList<ContactInfo> getAddContactArrayList()
  {
    return addContactArrayList;
  }

  public void setAddContactArrayList(ArrayList<ContactInfo> addContactArrayList)
  {
    this.addContactArrayList = addContactArrayList;
  }

  public ArrayList<AddCompleteModel> getAddContactCompleteArrayList() {
    return addContactCompleteArrayList;
  }

  public void setAddContactCompleteArrayList(
          ArrayList<AddCompleteModel> addContactCompleteArrayList) {
    this.addContactCompleteArrayList = addContactCompleteArrayList;
  }

  public ArrayList<Long> getDelContactArrayList()
  {
    return delContactArrayList;
  }

  public void setDelContactArrayList(ArrayList<Long> delContactArrayList)
  {
    this.delContactArrayList = delContactArrayList;
  }

  public ArrayList<ContactInfo> getModContactArrayList()
  {
    return modContactArrayList;
  }

  public void setModContactArrayList(ArrayList<ContactInfo> modContactArrayList)
  {
    this.modContactArrayList = modContactArrayList;
  }

  public ArrayList<Long> getModContactCompleteArrayList() {
    return modContactCompleteArrayList;
  }

  public void setModContactCompleteArrayList(
          ArrayList<Long> modContactCompleteArrayList) {
    this.modContactCompleteArrayList = modContactCompleteArrayList;
  }

  /**
   * Null and empty lists count the same; code and time play no part, so a failed parse on a new
   * object returns false.
   */
  public boolean isChange()
  {
    return (addContactArrayList != null && addContactArrayList.size() != 0) ||
           (addContactCompleteArrayList != null && addContactCompleteArrayList.size() != 0) ||
           (modContactArrayList != null && modContactArrayList.size() != 0)
           || (modContactCompleteArrayList != null && modContactCompleteArrayList.size() != 0)
           || (delContactArrayList != null && delContactArrayList.size() != 0);
  }
}
