/*
 * String-indexed group item that serializes its index, title and owner to JSON, and also keeps a
 * status value.
 */
package com.norraVik.viewData;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupItem2 extends BaseJsonItem {

	private String owner = "";
	private int status = 0;

	public GroupItem2(String index) {
		super(index);
	}

	private String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The owner goes out under the key "egowner", read through the private getter. A JSONException
	 * is printed, and the partly filled object is still returned.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("gid", this.getIndex());
			obj.put("name", this.getTitle());
			obj.put("egowner", this.getOwner());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;		
	}
}
