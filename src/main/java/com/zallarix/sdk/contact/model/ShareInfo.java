/*
 * Models a share record from the server. parseJSONString reads the status code and, when it is 0,
 * the local flag, the type and a contact from the "result" object. toJsonString writes the type,
 * the custom id and the contact under "add". The custom id is written but not parsed, and the
 * local flag is parsed but not written.
 */
package com.zallarix.sdk.contact.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 分享信息，对应服务器返回实体
 */
public class ShareInfo implements Serializable
{
  private static final long serialVersionUID = 5176727230030050348L;
  private int code;
  private boolean isLocal;
  private String type;
  private long customId;
  private ContactInfo contact;

  private static final String TAG = "ShareInfo";

  public int getCode()
  {
    return code;
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public boolean isLocal()
  {
    return isLocal;
  }

  public void setLocal(boolean isLocal)
  {
    this.isLocal = isLocal;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public long getCustomId()
  {
    return customId;
  }

  public void setCustomId(long customId)
  {
    this.customId = customId;
  }

  public ContactInfo getContact()
  {
    return contact;
  }

  public void setContact(ContactInfo contact)
  {
    this.contact = contact;
  }

  public void parseJSONString(String jsonString) throws JSONException 
  {
    JSONObject json = new JSONObject(jsonString);

    // The code is set to 0 before "islocal" and "type" are read, so if either is missing the
    // JSONException leaves the code at 0 with the contact unset.
    setCode(-1);

    if (json.has("code") && json.getInt("code") == 0 && json.has("result"))
    {
      setCode(0);
      json = json.getJSONObject("result");
      setLocal(json.getBoolean("islocal"));
      setType(json.getString("type"));

      setContact(new ContactInfo(json));
    }
  }

  public String toJsonString() throws JSONException {
    JSONStringer jsonStringer = new JSONStringer();
    jsonStringer.object();
    jsonStringer.key("type");
    jsonStringer.value(type);
    jsonStringer.key("custom_id");
    jsonStringer.value(customId);
    jsonStringer.key("add");
    // The contact's JSON text is parsed back into a JSONObject so that "add" holds a nested object
    // rather than a quoted string, giving {"type":…,"custom_id":…,"add":{…}}.
    String contactStr = ContactInfo.toJsonString(contact);
    JSONObject conJson = new JSONObject(
            contactStr);
    jsonStringer.value(conJson);

    jsonStringer.endObject();
    return jsonStringer.toString();
  }
}
