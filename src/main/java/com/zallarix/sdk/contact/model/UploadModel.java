package com.zallarix.sdk.contact.model;

import com.zallarix.sdk.contact.util.PrefsUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据模型: the local changes one sync sends. The server answers with SyncModel, whose
 * "hasadd" pairs each added contact's pct_cid with its new server id.
 */
public class UploadModel {
	private List<Long> delContacts;
	private List<ContactInfo> addContacts;
	private List<ContactInfo> updateContacts;

	public List<Long> getDelContacts() {
		return delContacts;
	}

	public void setDelContacts(List<Long> delContacts) {
		this.delContacts = delContacts;
	}

	public List<ContactInfo> getAddContacts() {
		return addContacts;
	}

	public void setAddContacts(List<ContactInfo> addContacts) {
		this.addContacts = addContacts;
	}

	public List<ContactInfo> getUpdateContacts() {
		return updateContacts;
	}

	public void setUpdateContacts(List<ContactInfo> updateContacts) {
		this.updateContacts = updateContacts;
	}

	/**
	 * {"time": last server time, "add": [contact], "mod": [contact], "del": [service id]}. The time
	 * is the one the last sync stored, so the server sends only what changed since. A null model
	 * (account with no contacts yet) gives empty lists.
	 */
	public static String model2Json(UploadModel model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("time", PrefsUtil.getLong(Account.getCurrentAccountId(), "last_serve_update_time", 0L));
		JSONArray add = new JSONArray();
		JSONArray mod = new JSONArray();
		JSONArray del = new JSONArray();
		if (model != null) {
			if (model.getAddContacts() != null) {
				for (ContactInfo info : model.getAddContacts()) {
					add.put(info.toJSONObject());
				}
			}
			if (model.getUpdateContacts() != null) {
				for (ContactInfo info : model.getUpdateContacts()) {
					mod.put(info.toJSONObject());
				}
			}
			if (model.getDelContacts() != null) {
				for (Long sid : model.getDelContacts()) {
					del.put(sid.longValue());
				}
			}
		}
		json.put("add", add);
		json.put("mod", mod);
		json.put("del", del);
		return json.toString();
	}
}
