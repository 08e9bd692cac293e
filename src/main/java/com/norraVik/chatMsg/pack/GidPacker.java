/*
 * Writes group-card segments, each a 0xd1 marker, a length header and one JSON object.
 * packJsonArray emits one segment per object of a JSON array string. packGid builds a single
 * object holding name, gid and egowner from parsed card data.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.chatMsg.tag.GroupCardCache;
import com.norraVik.misc.SimpleByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GidPacker {

	public static void packJsonArray(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		if (TextUtils.isEmpty(strForDispAfterTagsBeRemoved)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(strForDispAfterTagsBeRemoved);
			// The header value is 2 plus the default-charset byte count. A parse error or
			// non-object element ends the loop, but segments already written stay in pack; null or
			// empty input writes nothing.
			for (int i = 0; i < array.length(); i++) {
				pack.writeByte((byte) 0xd1);
				String jsonContent = array.getJSONObject(i).toString();
				BasePacker.writeLengthHeader(pack, 2 + jsonContent.getBytes().length);

				pack.writeString(jsonContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void packGid(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		GroupCardCache.GroupCardData gidData = new  GroupCardCache.GroupCardData();
		gidData.parse(strForDispAfterTagsBeRemoved);
		String name = gidData.getName();
		String hint = gidData.getHint();
		int gid = gidData.getGroupId();

		// The marker goes out before the JSON is built, so a JSONException here returns with a
		// lone 0xd1 in pack.
		pack.writeByte((byte) 0xd1);
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("gid", gid);
			json.put("egowner",hint);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		BasePacker.writeLengthHeader(pack, 2 + json.toString().getBytes().length);
		pack.writeString(json.toString());
	}
}
