/*
 * String-indexed user item that serializes its index, title and digit id to JSON.
 */
package com.norraVik.viewData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem extends BaseJsonItem {
	private String digitId = "";
	
	public UserItem(String index) {
		super(index);
	}
	

	public void setDigitId(String digitId) {
		this.digitId = digitId;
	}
	
	private String getDigitId() {      
		return digitId;
	}
	
	/**
	 * Writes the keys uid, name and digitId. A JSONException is printed, and the object built so
	 * far is returned.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", this.getIndex());
			obj.put("name", this.getTitle());
			obj.put("digitId", this.getDigitId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
