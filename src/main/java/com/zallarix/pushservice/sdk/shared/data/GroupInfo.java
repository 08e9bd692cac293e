/*
 * Describes one group membership as an id, a status code and an encryption key, with a
 * colon-joined text form and Gson-based JSON conversion of a whole map of groups keyed by string.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组信息.
 */
public class GroupInfo {
	// 定义各种状态.
	// 待删除.
	public static final int STATUS_TO_REMOVE = 0;
	// 待加入.
	public static final int STATUS_TO_JOIN = 1;
	// 待退订（之前已加入）.
	public static final int STATUS_TO_QUIT = 2;
	// 已加入.
	public static final int STATUS_JOINED = 4;
	// 已退订.
	public static final int STATUS_QUITTED = 5;

	public String id;// 分组ID.
	public String encryptionKey; // 加密的Key.
	public int status;// 分组当前状态.

	/**
	 * Reads only the first two colon-separated fields, so encryptionKey stays null: "g1:4:k" gives
	 * id g1 and status 4. Input without a colon, or with a non-numeric status, throws.
	 */
	public GroupInfo(String idStr) {
		String[] idS = idStr.split(":");

		this.id = idS[0];
		this.status = Integer.parseInt(idS[1]);
	}

	public GroupInfo(String id, int status, String encryptionKey) {
		this.id = id;
		this.status = status;
		this.encryptionKey = encryptionKey;
	}

	public String toString() {
		return this.id + ":" + this.status + ":" + this.encryptionKey;
	}

	// 序列化成JSON字符串.
	public static String serialize(Map<String, GroupInfo> installedGroups) {
		return new Gson().toJson(installedGroups);
	}

	// 将内容反序列化为实例对象.
	public static HashMap<String, GroupInfo> parse(String serializeString) {
		// Null or blank input yields a new empty map rather than null, so callers can add to the
		// result directly.
		if (serializeString == null || serializeString.trim().length() == 0)
			return new HashMap<String, GroupInfo>();

		return new Gson().fromJson(serializeString, new TypeToken<HashMap<String, GroupInfo>>() {
		}.getType());
	}
}
