package com.norraVik.objects;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.processPM.ItemListMessage;

/**
 * An object one can chat with. Holds what the recent-chat list shows for it: the last message, its
 * sender and time, the status line, the unread count and the default head image.
 */
public class ChatObject extends BaseChatObject {
	/**
	 * Name of the built-in head image, for example "2/007.jpg".
	 */
	private String defaultHead = "";

	private String lastChat = "";
	private int lasttime = 0;
	private int lastSpeakerId = -1;
	private String lastSpeakerName = "";
	private String statusText = "";
	private int maxMsgId = 0;

	private int unreadCount = 0;
	private int firstUnreadMsgId = 0;
	/**
	 * Unread messages the chat had when it was opened: its "new messages" hint, until the hint is
	 * followed or the chat is left.
	 */
	private int openUnreadCount = 0;
	/**
	 * Ids of unread messages that mention the login user.
	 */
	private ConcurrentObjectList<Integer> atMsgIds = new ConcurrentObjectList<Integer>();

	private int status = 0;
	private boolean pinned = false;
	private int loginTime = 0;
	private int sessionId = 0;
	private int sessionUid = -1;

	protected ChatObject(CoService service, int type, int id) {
		super(service, type, id);
	}

	public String getDefaultHead() {
		return defaultHead;
	}

	public void setDefaultHead(String defaultHead) {
		this.defaultHead = (defaultHead == null ? "" : defaultHead);
	}

	// ---------------- last message ----------------

	public String getLastChat() {
		return lastChat;
	}

	public void setLastChat(String lastChat) {
		this.lastChat = (lastChat == null ? "" : lastChat);
	}

	public int getLasttime() {
		return lasttime;
	}

	public void setLasttime(int lasttime) {
		this.lasttime = lasttime;
	}

	public int getLastSpeakerId() {
		return lastSpeakerId;
	}

	public void setLastSpeakerId(int lastSpeakerId) {
		this.lastSpeakerId = lastSpeakerId;
	}

	public String getLastSpeakerName() {
		return lastSpeakerName;
	}

	public void setLastSpeakerName(String lastSpeakerName) {
		this.lastSpeakerName = (lastSpeakerName == null ? "" : lastSpeakerName);
	}

	/**
	 * Takes msg as the last message when it is not older than the current one, or always when
	 * force is set. Returns true when anything changed.
	 */
	public boolean updateLastMsg(ChatMsg msg, boolean force) {
		if (msg == null) {
			return false;
		}
		int msgTime = msg.getServerTime();
		if (!force && msgTime < this.lasttime) {
			return false;
		}
		String text = msg.getContent().getDisplayText(service);
		boolean changed = (msgTime != this.lasttime) || !text.equals(this.lastChat)
				|| msg.getSendID() != this.lastSpeakerId;
		this.lasttime = msgTime;
		this.lastChat = text;
		this.lastSpeakerId = msg.getSendID();
		this.statusText = text;
		if (msgTime > this.maxMsgId) {
			this.maxMsgId = msgTime;
		}
		return changed;
	}

	/**
	 * Status line shown under the name in the recent-chat list.
	 */
	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = (statusText == null ? "" : statusText);
	}

	/**
	 * Shows the last message again as the status line, dropping any temporary status.
	 */
	public void refreshStatus() {
		this.statusText = this.lastChat;
	}

	/**
	 * Time of the newest message; the recent-chat list sorts by it.
	 */
	public int getMaxMsgId() {
		return maxMsgId;
	}

	public void setMaxMsgId(int maxMsgId) {
		this.maxMsgId = maxMsgId;
	}

	// ---------------- unread ----------------

	public int getUnreadCount() {
		return unreadCount;
	}

	public int getFirstUnreadMsgId() {
		return firstUnreadMsgId;
	}

	public void restoreUnread(int count, int firstUnreadMsgId) {
		this.unreadCount = (count < 0 ? 0 : count);
		this.firstUnreadMsgId = firstUnreadMsgId;
	}

	public int getOpenUnreadCount() {
		return openUnreadCount;
	}

	public void setOpenUnreadCount(int count) {
		this.openUnreadCount = count;
	}

	public void removeUnread() {
		this.unreadCount = 0;
		this.atMsgIds.clear();
	}

	public void decreaseUnreadCount() {
		if (this.unreadCount > 0) {
			this.unreadCount--;
		}
	}

	/**
	 * Everything up to msgTime counts as read. The message, when given, is marked read too.
	 */
	public void markReadUpTo(ChatMsg lastRead, int msgTime) {
		this.unreadCount = 0;
		this.atMsgIds.clear();
		if (msgTime > this.firstUnreadMsgId) {
			this.firstUnreadMsgId = msgTime;
		}
		if (lastRead != null) {
			lastRead.setIsRead(true);
		}
	}

	/**
	 * Records an unread message that mentions the login user.
	 */
	public void addAtMsgId(Integer msgId) {
		this.atMsgIds.add(msgId);
	}

	/**
	 * Drops one mention; with notify set the UI gets the object again.
	 */
	public void removeAtMsgId(Integer msgId, boolean notify) {
		if (!this.atMsgIds.contains(msgId)) {
			return;
		}
		this.atMsgIds.remove(msgId);
		if (notify) {
			service.sendObjectUpdate(this);
		}
	}

	// ---------------- other state ----------------

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Time another client of the same account logged in.
	 */
	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * True when the other client logged in after time, so its state is newer than that message.
	 */
	public boolean isExpiredAt(int time) {
		return this.loginTime > time;
	}

	public void setSessionInfo(int sessionId, int uid) {
		this.sessionId = sessionId;
		this.sessionUid = uid;
	}

	@Override
	protected void writeFieldsToPacket(ItemListMessage packet, int index, boolean withDetail) {
		super.writeFieldsToPacket(packet, index, withDetail);

		packet.setThumbnail(index, this.defaultHead);
		packet.setIndex(index, this.lasttime);
		packet.setUrl(index, this.statusText);
		packet.setPageNo(index, this.unreadCount);
		packet.setNotReadNum(index, this.openUnreadCount);
		packet.setLevelCode(index, this.atMsgIds.size());
		packet.setPinned(index, this.pinned);
	}
}
