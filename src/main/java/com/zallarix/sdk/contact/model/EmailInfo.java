package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 邮箱信息
 */
public class EmailInfo extends BaseModel {
	private static final long serialVersionUID = -3342617052795196632L;
	private String address;
	private int type;
	private String label; // 邮箱描述

	public EmailInfo(long id, String address, int type, String label) {
		super(id);
		this.address = address;
		this.type = type;
		this.label = label;
	}

	public EmailInfo(String address, int type, String label) {
		this(0, address, type, label);
	}

	/**
	 * Type -1 marks an email whose type was never set.
	 */
	public EmailInfo() {
		this(null, -1, null);
	}

	/**
	 * The server sends emails as bare address strings (see ContactInfo.toJSONObject). Blank
	 * entries are skipped; the rest get type 0 and the label "邮箱", as for phone contacts.
	 */
	public static ArrayList<EmailInfo> toModelList(JSONArray jsonArray) throws JSONException {
		ArrayList<EmailInfo> ret = new ArrayList<EmailInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			String address = jsonArray.getString(i);
			address = address == null ? address : address.trim();
			if (!TextUtils.isEmpty(address)) {
				ret.add(new EmailInfo(address, 0, "邮箱"));
			}
		}
		return ret;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
