/*
 * Writes name-card segments, each a 0xd3 marker followed by a length header and JSON.
 * packJsonArray emits one segment per object in a JSON array string. packNameCard builds an
 * envelope around one parsed card: a namecard array holding it, plus empty shead, rhead, stail and
 * rtail fields.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.chatMsg.tag.NameCardCache;
import com.norraVik.misc.SimpleByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPacker {

	public static void packJsonArray(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		if (TextUtils.isEmpty(strForDispAfterTagsBeRemoved)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(strForDispAfterTagsBeRemoved);
			// Same as GidPacker.packJsonArray but with marker 0xd3: null or empty input writes
			// nothing, and on a parse error segments already written remain.
			for (int i = 0; i < array.length(); i++) {
				pack.writeByte((byte) 0xd3);
				String jsonContent = array.getJSONObject(i).toString();
				BasePacker.writeLengthHeader(pack, 2 + jsonContent.getBytes().length);

				pack.writeString(jsonContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void packNameCard(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		NameCardCache.NameCardData nameCardData = new NameCardCache.NameCardData();
		nameCardData.parse(strForDispAfterTagsBeRemoved);
		String cid = nameCardData.getCid();
		String name = nameCardData.getName();
		String company = nameCardData.getCompany();
		String position = nameCardData.getPosition();
		String phone = nameCardData.getPhone();

		// The marker is written before the JSON is built, so a JSONException below returns leaving
		// only this byte.
		pack.writeByte((byte) 0xd3);
		byte[] jsonBytes = null;
		JSONObject json = new JSONObject();

		JSONArray array = new JSONArray();

		JSONObject businesscard = new JSONObject();
		try {
			businesscard.put("cid", cid);
			businesscard.put("name", name);
			businesscard.put("coname", company);
			businesscard.put("post", position);
			businesscard.put("cellphone", phone);
			array.put(businesscard);
			json.put("shead", "");
			json.put("rhead", "");
			json.put("namecard", array);
			json.put("stail", "");
			json.put("rtail", "");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			jsonBytes = json.toString().getBytes("UTF-8");
		} catch (Exception e) {
		}
		// Unlike packJsonArray, the body is a two-byte big-endian length of the UTF-8 bytes
		// followed by those bytes, and the header value adds 2: a 100-byte JSON gives header 102
		// and short 100.
		BasePacker.writeLengthHeader(pack, 2 + jsonBytes.length);
		pack.writeShortBigEndian(jsonBytes.length);
		pack.writeBytes(jsonBytes);
	}
}
