/*
 * Carries the outcome of a card scan: a status code, the parsed contact, a message, a file path
 * and a continuous-scan flag. Both parsers start the code at -1 and set it to 0 only when a parsed
 * contact has a name whose display name is non-blank after trimming. An "id" in the JSON becomes a
 * VCardInfo path marked as synced and is attached to the contact. parseContactInfo fills this
 * instance from a single object and logs JSON errors. parseJSONString builds a new instance from a
 * "result" array and lets errors propagate.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import com.zallarix.sdk.contact.util.SdkLog;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描返回dm数据模型
 */
public class ScanResponseModel implements Serializable {
  private static final String TAG = "ScanResponseModel";
  /**
   * 0 means a contact with a usable display name was parsed; -1 means it was not.
   */
  private int code;
  private ContactInfo contactInfo;
  private String message;
  private String filePath;
  private boolean isContinuousScan = false;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public ContactInfo getContactInfo() {
    return contactInfo;
  }

  public void setContactInfo(ContactInfo contactInfo) {
    this.contactInfo = contactInfo;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public boolean isContinuousScan() {
      return isContinuousScan;
  }
  public void setContinuousScan(boolean val) {
      isContinuousScan = val;
  }

  /**
   * The code is reset to -1 before parsing; the finally block stores the contact even after a
   * JSONException, so getContactInfo is non-null after any call.
   */
  public void parseContactInfo(JSONObject json) {
    ContactInfo contactInfo = new ContactInfo();

    try {
      setCode(-1);
      if (json.has("code") && json.getInt("code") == 0 && json.has("info")) {
        contactInfo.parseJson(json.getJSONObject("info"));
        if (contactInfo != null && contactInfo.getNameInfo() != null) {
          if (!TextUtils.isEmpty(contactInfo.getNameInfo().getDisplayName().trim())) {
            setCode(0);
          }
        }
      }

      // Unlike parseJSONString, the "id" is attached even when the code stayed at -1.
      if (json.has("id")) {
        VCardInfo vCardInfo = new VCardInfo();
        vCardInfo.setPath(json.getString("id"));
        vCardInfo.setSync(true);
        contactInfo.setVCardInfo(vCardInfo);
      }
    } catch (JSONException e) {
      SdkLog.logError("ScanResponseModel", "parseContactInfo() error: " + json);
    } finally {
      setContactInfo(contactInfo);
    }
  }

  @Override
  public String toString() {
    return contactInfo != null ? contactInfo.toString() : super.toString();
  }

  /**
   * 解析得到ScanResponseModel类型,包含最后的结果，错误码，附带的查看卡片地址
   */
  public static ScanResponseModel parseJSONString(String jsonString) throws JSONException {
    JSONObject json = new JSONObject(jsonString);
    ContactInfo contactInfo = null;
    ScanResponseModel scanResponseModel = new ScanResponseModel();
    scanResponseModel.setCode(-1);

    // Entries are read in order, and each one whose display name passes replaces the stored
    // contact, so the last such entry wins; if none passes, the code stays -1 and the contact
    // stays null.
    if (json.has("code") && json.getInt("code") == 0 && json.has("result")) {
      JSONArray results = json.getJSONArray("result");

      int length = results.length();
      for (int i = 0; i < length; i++) {
        json = results.getJSONObject(i);

        if (json.has("info")) {
          contactInfo = new ContactInfo();
          contactInfo.parseJson(json.getJSONObject("info"));
          if (contactInfo != null && contactInfo.getNameInfo() != null) {
            if (!TextUtils.isEmpty(contactInfo.getNameInfo().getDisplayName().trim())) {
              scanResponseModel.setCode(0);
              scanResponseModel.setContactInfo(contactInfo);
            }
          }
        }

        // Once any entry has succeeded, an "id" in this or any later entry goes onto whichever
        // contact is stored at that moment.
        if(scanResponseModel.getCode() == 0)
        {
        	if (json.has("id")) {
                VCardInfo vCardInfo = new VCardInfo();
                vCardInfo.setPath(json.getString("id"));
                vCardInfo.setSync(true);
                scanResponseModel.getContactInfo().setVCardInfo(vCardInfo);
              }
        }
      }
    }

    return scanResponseModel;
  }
}
