/*
 * Maps a server reply that pairs a client-side id with a server-assigned id. parseJson puts
 * "clientId" into the BaseModel id and "serverId" into sid. toModelList builds one model per array
 * element, in order.
 */
package com.zallarix.sdk.contact.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCompleteModel extends BaseModel {
	private long sid;

	public AddCompleteModel() {

	}
	
	public AddCompleteModel(long id, long sid) {
		super(id);
		this.sid = sid;
	}
	
	public AddCompleteModel(String content) throws JSONException {
		parseJson(content);
	}
	
	public void parseJson(String content) throws JSONException {
		JSONObject jsonObject = new JSONObject(content);
		// getLong throws JSONException when either key is missing or not numeric, so one bad entry
		// aborts the whole list.
		setId(jsonObject.getLong("clientId"));
		setSid(jsonObject.getLong("serverId"));
	}
	
	public static ArrayList<AddCompleteModel> toModelList(String jsonArrString) throws JSONException {
		return toModelList(new JSONArray(jsonArrString));
	}
	
	public static ArrayList<AddCompleteModel> toModelList(JSONArray jsonArr) throws JSONException {
		ArrayList<AddCompleteModel> modelList = new ArrayList<AddCompleteModel>();
		for (int i = 0; i < jsonArr.length(); i++) {
			// Each element is read with getString, which accepts an object element or a string
			// holding object text; either is re-parsed here.
			AddCompleteModel model = new AddCompleteModel(jsonArr.getString(i));
			modelList.add(model);
		}
		return modelList;
	} 

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	
}
