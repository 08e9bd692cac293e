/*
 * Carries a chat message as typed fields over the inherited bundle, each under a short key such as
 * "8/". fromChatMsg builds command 45 with sub-command 0 and copies VideoMsg fields into slots
 * whose names differ from the source fields, so readers must follow that mapping. fromBundle only
 * wraps an existing bundle for reading.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.chatMsg.VideoMsg;

public class ChatMsgInfo extends TypedPM {
	private ChatMsgInfo(int CMD) {
		super(CMD);
	}

	private ChatMsgInfo(Bundle b) {
		super(b);
	}
	
	public static ChatMsgInfo fromBundle(Bundle b) {
		return new ChatMsgInfo(b);
	}

	/**
	 * File path goes to preview text, retry count to level, content type to flag, download state
	 * to priority, progress to subtype, video length to msg type, video size to status, caption to
	 * extra text, and chat type to count. The sender, time, read and version keys are left unset.
	 */
	public static ChatMsgInfo fromChatMsg(VideoMsg m) {
		ChatMsgInfo pm = ChatMsgInfo.create(0);
		pm.setChatId(m.getMsgId());
		pm.setPreviewText(m.getFilePath());
		pm.setLevel(m.getRetryCount());
		pm.setFlag(m.getContentType());
		pm.setPriority(m.getDownloadState());
		pm.setSubtype(m.getProgress());
		pm.setMsgType(m.getVideoLength());
		pm.setStatus(m.getVideoSize());
		// The content slot carries the entry's file id (the file_id column).
		pm.setContent(m.getContent());
		pm.setExtraText(m.getCaption());
		pm.setCount(m.getChatType());
		return pm;
	}

	public void setContent(String value) {
		m_bundle.putString("8/", value);
	}

	public String getContent() {
		return m_bundle.getString("8/");
	}

	public void setSenderName(String value) {
		m_bundle.putString("2/", value);
	}

	public String getSenderName() {
		return m_bundle.getString("2/");
	}

	public void setSenderId(String value) {
		m_bundle.putString("1/", value);
	}

	public String getSenderId() {
		return m_bundle.getString("1/");
	}

	public void setTime(long value) {
		m_bundle.putLong("3/", value);
	}

	public long getTime() {
		return m_bundle.getLong("3/");
	}

	public void setMsgType(int value) {
		m_bundle.putInt("4/", value);
	}

	public int getMsgType() {
		return m_bundle.getInt("4/");
	}

	public void setStatus(int value) {
		m_bundle.putInt("5/", value);
	}

	public int getStatus() {
		return m_bundle.getInt("5/");
	}

	public void setFlag(int value) {
		m_bundle.putInt("7/", value);
	}

	public int getFlag() {
		return m_bundle.getInt("7/");
	}

	/**
	 * These private setters are called only by fromChatMsg, while the matching getters stay public
	 * for readers.
	 */
	private void setPriority(int value) {
		m_bundle.putInt("13/", value);
	}

	public int getPriority() {
		return m_bundle.getInt("13/");
	}

	private void setSubtype(int value) {
		m_bundle.putInt("14/", value);
	}

	public int getSubtype() {
		return m_bundle.getInt("14/");
	}

	private void setCount(int value) {
		m_bundle.putInt("15/", value);
	}

	public int getCount() {
		return m_bundle.getInt("15/");
	}

	private void setLevel(int value) {
		m_bundle.putInt("12/", value);
	}

	public int getLevel() {
		return m_bundle.getInt("12/");
	}

	public int getChatId() {
		return m_bundle.getInt("0/");
	}

	public void setChatId(int value) {
		m_bundle.putInt("0/", value);
	}

	/**
	 * Bundle.getLong yields 0 when "9/" is absent.
	 */
	public long getSendTime() {
		return m_bundle.getLong("9/");
	}

	private void setPreviewText(String value) {
		m_bundle.putString("10/", value);
	}
	
	public String getPreviewText() {
		return m_bundle.getString("10/");
	}
	
	private void setExtraText(String value) {
		m_bundle.putString("11/", value);
	}
	
	public String getExtraText() {
		return m_bundle.getString("11/");
	}

	public void setRead(boolean value) {
		m_bundle.putBoolean("16/", value);
	}

	public boolean isRead() {
		// Reads false when "16/" was never set, as in messages built by fromChatMsg.
		return m_bundle.getBoolean("16/");
	}

	public void setVersion(int value) {
		m_bundle.putInt("17/", value);
	}
	
	public int getVersion() {
		return m_bundle.getInt("17/");
	}	
	
/**
 * Sets command 45; the caller chooses only the sub-command.
 */
public static ChatMsgInfo create(int SubCMD) {
		
		ChatMsgInfo pm = new ChatMsgInfo(45);
		pm.setSubCMD(SubCMD);
		return pm;
}
}
