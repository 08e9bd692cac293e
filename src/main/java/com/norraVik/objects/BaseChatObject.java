package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCMacro;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.ObjectCache2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.DelayGetObjectInfoTask;

/**
 * Root of every object the service keeps per (type, id): people, groups, departments, apps and the
 * list objects. The hash key reads "type&id"; the type is the first field. Chat types are 0
 * person, 1 normal group, 2 discussion group, 3 department group and 4 app; list objects use 99
 * and up.
 */
public class BaseChatObject {
	protected CoService service = null;
	protected int type = 0;
	protected int id = 0;
	protected String hashKey = "";
	/**
	 * The object's own name, as the server sends it. Empty until it is known.
	 */
	protected String name = "";

	public BaseChatObject(CoService service, int type, int id) {
		this.service = service;
		this.type = type;
		this.id = id;
		this.hashKey = makeHashKey(type, id);
	}

	// ---------------- hash key helpers ----------------

	/**
	 * makeHashKey(1, 1024) gives "1&1024".
	 */
	public static String makeHashKey(int type, int id) {
		return type + CCMacro.HASHKEY_SPILTER + id;
	}

	/**
	 * Gives {type, id}, or null when the key is null or does not read "type&id" with numbers.
	 */
	public static int[] parseHashKey(String hashKey) {
		int[] result = new int[2];
		if (!parseHashKeyInto(hashKey, result)) {
			return null;
		}
		return result;
	}

	/**
	 * Writes type and id into result[0] and result[1]. On a bad key result is left as it was and
	 * false is returned.
	 */
	public static boolean parseHashKeyInto(String hashKey, int[] result) {
		if (TextUtils.isEmpty(hashKey)) {
			return false;
		}
		int pos = hashKey.indexOf(CCMacro.HASHKEY_SPILTER);
		if (pos <= 0) {
			return false;
		}
		try {
			int t = Integer.parseInt(hashKey.substring(0, pos));
			int i = Integer.parseInt(hashKey.substring(pos + CCMacro.HASHKEY_SPILTER.length()));
			result[0] = t;
			result[1] = i;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The id part of the key, or -1 for a bad key.
	 */
	public static int parseHashId(String hashKey) {
		int[] arr = parseHashKey(hashKey);
		return arr == null ? -1 : arr[1];
	}

	/**
	 * The type part of the key, or -1 for a bad key.
	 */
	public static int parseHashType(String hashKey) {
		int[] arr = parseHashKey(hashKey);
		return arr == null ? -1 : arr[0];
	}

	/**
	 * True for the chat types 0 to 4.
	 */
	public static boolean isValidType(int type) {
		return type >= 0 && type <= 4;
	}

	// ---------------- data ----------------

	public String getHashKey() {
		return hashKey;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDraftText() {
		return name;
	}

	public void setDraftText(String text) {
		// Null is stored as "", so getDraftText never returns null.
		this.name = (text == null ? "" : text);
	}

	/**
	 * The name shown for the object. Subclasses put a remark in front of the name.
	 */
	public String getDraftSnapshot() {
		return getDraftText();
	}

	/**
	 * True once the object holds what the server sends about it, so no query is needed.
	 */
	public boolean isDirty() {
		return !TextUtils.isEmpty(name);
	}

	/**
	 * Whether a search with this filter may return the object. Subclasses admit themselves by
	 * their own filter flag.
	 */
	public boolean isAccepted(SearchFilter filter) {
		return false;
	}

	/**
	 * Matches the lower-case text against the name, its pinyin and its initials.
	 */
	public boolean matchesSearch(int field, String textLower) {
		return getManager().getObject(getDraftText()).matches(textLower);
	}

	protected ObjectCache2 getManager() {
		return service.getObjectManager().getPStore();
	}

	// ---------------- packets for the UI process ----------------

	protected boolean needsRefreshTask() {
		return !isDirty();
	}

	/**
	 * Queues a delayed query for this object when it still lacks its data.
	 */
	protected void sendRefreshTask(boolean force) {
		if (needsRefreshTask()) {
			service.getDelayedLoadTaskMgr().addTask(new DelayGetObjectInfoTask(hashKey, force));
		}
	}

	/**
	 * Line index of the packet gets the key and the name. Subclasses add their own fields after
	 * calling this.
	 */
	protected void writeFieldsToPacket(ItemListMessage packet, int index, boolean withDetail) {
		packet.setTextInfo(index, hashKey);
		packet.setTitle(index, getDraftText());
	}

	public void writeToPacket(ItemListMessage packet, int index) {
		writeToPacketWithFlag(packet, index, false);
	}

	/**
	 * Like writeToPacket; the flag asks for the detail fields and is passed on to the query.
	 */
	public void writeToPacketWithFlag(ItemListMessage packet, int index, boolean withDetail) {
		sendRefreshTask(withDetail);
		writeFieldsToPacket(packet, index, withDetail);
	}

	/**
	 * One-line packet (sub command 3) holding this object. With refresh set a query is queued
	 * when the object still lacks its data.
	 */
	public ItemListMessage buildPacket(boolean withDetail, boolean refresh) {
		if (refresh) {
			sendRefreshTask(withDetail);
		}
		ItemListMessage packet = ItemListMessage.ofSubCmd(3);
		packet.setCount(1);
		writeFieldsToPacket(packet, 0, withDetail);
		return packet;
	}

	/**
	 * The packet as it is now, without a query.
	 */
	public ItemListMessage createPacket(boolean withDetail) {
		return buildPacket(withDetail, false);
	}

	public ItemListMessage createPacketIfDirty(boolean withDetail) {
		return buildPacket(withDetail, true);
	}
}
