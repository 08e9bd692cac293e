/*
 * Holds one phone number of a contact with a numeric type and a display label. parseJson reads the
 * number from key "v" and the server's type key from "k". It maps that key to a local type with
 * LabelInfo.PhoneLabel and gets the label text through the xUtils application context. toModelList
 * runs parseJson over a JSON array and keeps only the entries that produced a number.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 电话信息
 */
public class PhoneInfo extends BaseModel {
  private static final long serialVersionUID = -4938874974000852099L;
  private String number;
  private int type;
  private String label; // 电话描述
  private String normalizedNumber;
  public static final int NUMBER_LIMIT = 50;
  public static final int LIMIT = 10;

  public PhoneInfo(long id, String number, int type, String label) {
    super(id);
    this.number = number;
    this.type = type;
    this.label = label;
  }

  public PhoneInfo(String number, int type, String label) {
    this(0, number, type, label);
  }

  public PhoneInfo() {
    // A type of -1 marks an entry built without a type.
    this(null, -1, null);
  }

  public static PhoneInfo parseJson(JSONObject jsonObject) throws JSONException
  {
	  PhoneInfo phi = null;
	  // "v" is required: getString throws JSONException when it is missing, and that aborts
	  // toModelList for the whole array.
	  String v = jsonObject.getString("v");
      v = v == null?v:v.trim();
      // A blank or empty number returns null without reading "k", so such entries need no type
      // key.
      if(!TextUtils.isEmpty(v))
      {
		   if(v.length() > NUMBER_LIMIT)
           {
         	  v = v.substring(0, NUMBER_LIMIT);
           }
		  // "k" is read only once the number is usable; a missing "k" throws here.
		  int k = LabelInfo.PhoneLabel.getLocalPhoneKeyFromServe(jsonObject.getString("k"));
		  String l = LabelInfo.PhoneLabel.getLabel(x.app(), k);
		  phi = new PhoneInfo(v, k, l);
      }
      return phi;
  }
  public static ArrayList<PhoneInfo> toModelList(JSONArray jsonArray) throws JSONException
  {
	  ArrayList<PhoneInfo> ret = new ArrayList<PhoneInfo>();
	  PhoneInfo phi = null;
	  // Entries that parse to null are dropped, so the list can be shorter than the array; an
	  // empty array gives an empty list, never null.
	  for(int i = 0; i < jsonArray.length(); i++)
	  {
		  phi = parseJson(jsonArray.getJSONObject(i));
		  if(phi != null)
		  {
			  ret.add(phi);
		  }
	  }
	  return ret;
  }
  

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getNormalizedNumber() {
    return normalizedNumber;
  }

  public void setNormalizedNumber(String normalizedNumber) {
    this.normalizedNumber = normalizedNumber;
  }
}
