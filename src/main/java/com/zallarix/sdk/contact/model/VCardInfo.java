package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片信息: the card image of a contact, a photo of type 1.
 */
public class VCardInfo extends PhotoInfo {
	private static final long serialVersionUID = -5570434407470212214L;

	public VCardInfo(long id, String path) {
		super(id, 1, path);
	}

	public VCardInfo(String path) {
		this(0, path);
	}

	public VCardInfo() {
		this(null);
	}

	/**
	 * getString throws when the key is absent, so callers check has() first. The server sends the
	 * id of the stored card image, so the result is marked synced. An empty value yields null.
	 */
	public static VCardInfo parseJson(JSONObject json) throws JSONException {
		String path = json.getString("pct_card");
		if (TextUtils.isEmpty(path))
			return null;
		VCardInfo info = new VCardInfo(path);
		info.setSync(true);
		return info;
	}
}
