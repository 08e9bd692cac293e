package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 姓名信息
 */
public class NameInfo extends BaseModel {
	private static final long serialVersionUID = 6143257906723517761L;
	private String displayName;
	private String familyName;
	private String givenName;
	private String searchKey1;
	private String searchKey2;

	public NameInfo(long id, String displayName, String familyName, String givenName) {
		super(id);
		this.displayName = displayName;
		this.familyName = familyName;
		this.givenName = givenName;
	}

	public NameInfo(String displayName) {
		this(0, displayName, null, null);
	}

	public NameInfo() {
		this(null);
	}

	/**
	 * getString throws when the key is absent, so callers check has() first. A blank name yields
	 * null, meaning no name.
	 */
	public static NameInfo parseJson(JSONObject json) throws JSONException {
		String name = json.getString("pct_name");
		name = name == null ? name : name.trim();
		if (TextUtils.isEmpty(name))
			return null;
		return new NameInfo(name);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSearchKey1() {
		return searchKey1;
	}

	public void setSearchKey1(String searchKey1) {
		this.searchKey1 = searchKey1;
	}

	public String getSearchKey2() {
		return searchKey2;
	}

	public void setSearchKey2(String searchKey2) {
		this.searchKey2 = searchKey2;
	}
}
