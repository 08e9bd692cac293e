/*
 * Writes image segments as marker byte 0x48, a length header and a JSON array of picture objects.
 * packImage accepts text that is either a JSON array already or a single name to wrap.
 * packCopiedImage looks up the image's stored row under one key and copies it under another. It
 * then records the name on the message and writes the segment. toJsonString builds the one-element
 * array they share.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ImageTagHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExImageSegPacker {

	public static void packImage(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack) {
		String json;
		// 不是JSON数组时包装为JSON数组
		try{
			new JSONArray(strForDispAfterTagsBeRemoved);
			json = strForDispAfterTagsBeRemoved;
		} catch (JSONException e) {
			try {
				json = ExImageSegPacker.toJsonString(strForDispAfterTagsBeRemoved, 0);
			} catch (JSONException e1) {
				json = "";
			}
		}

		pack.writeByte((byte) 0x48);

		// Header value is 2 plus the UTF-8 byte count, e.g. 22 for a 20-byte array; UTF-8 support
		// is guaranteed in Java, so the catch that would leave 0 does not run.
		int jsonLen = 0;
		try {
			jsonLen = 2 + json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
		}
		BasePacker.writeLengthHeader(pack, jsonLen);
		pack.writeString(json);
	}

	public static void packCopiedImage(String str, SimpleByteBuffer pack, ChatMsg cmd) {
		CoService srv = cmd.getCoService();

		ImageTagHandler.ImageTagData imgData = new ImageTagHandler.ImageTagData();
		imgData.parse(str);
		String fileName = imgData.getText();
		String originChkHk = imgData.getTitle();
		String curChkHk = imgData.getSubtitle();

		// Key is the name before its last dot, so "abc.jpg" gives "abc"; a name with no dot makes
		// substring throw.
		int endPos = fileName.lastIndexOf(".");
		String keyName = fileName.substring(0, endPos);

		String[] urlResources = srv.getDatabaseManager().getUrlTable(originChkHk).queryById(keyName);
		Logger2.debug("ExImageSegPacker packCopiedImage urlResource isNull="+(urlResources==null)+", fn ="+fileName+", ownerHK="+originChkHk+", newerHK="+curChkHk);
		// Nothing is written to pack when the lookup returns no row.
		if (urlResources != null) {
			String imgUrl = fileName;

			String oriImageUrls = cmd.getImageUrls();
			if (oriImageUrls == null) {
				oriImageUrls = "";
			}

			// The list holds '|'-separated "name,value" entries using row element 1: an empty list
			// becomes "abc.jpg,U", and a second image appends "|def.png,V".
			String delimter = oriImageUrls.length() == 0 ? "" : "|";
			String newImageUrls = oriImageUrls + delimter + fileName + "," + urlResources[1];
			cmd.setImageUrl(newImageUrls);
			srv.getDatabaseManager().getUrlTable(curChkHk).insert(keyName, curChkHk, urlResources[1], urlResources[2]);

			try {
				String json = ExImageSegPacker.toJsonString(imgUrl, 0);
				int jsonLen = 2 + json.getBytes("UTF-8").length;
				pack.writeByte((byte) 0x48);
				BasePacker.writeLengthHeader(pack, jsonLen);
				pack.writeString(json);
			} catch (JSONException e1) {
				Logger2.error("ExImageSegPacker packCopiedImage JSONException");
			} catch (UnsupportedEncodingException e2) {
				Logger2.error("ExImageSegPacker packCopiedImage UnsupportedEncodingException");
			}
		}
	}

	public static String toJsonString(String url, int size) throws JSONException {
		JSONArray pics = new JSONArray();
		JSONObject jsonUrl = buildJson(url, size);
		pics.put(jsonUrl);
		return pics.toString();
	}

	private static JSONObject buildJson(String url, int size) throws JSONException {
		JSONObject pic = new JSONObject();
		int ver = 1;
		pic.put("version", ver);
		pic.put("name", url);
		if (size > 0) {
			pic.put("imageSize", size);
		}
		return pic;
	}
}
