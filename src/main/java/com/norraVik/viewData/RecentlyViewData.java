/*
 * Row for one recent conversation: last message time and its display text, last chat line, draft,
 * unread count, hint flag, freeze, self-at and send state. setLastTime keeps only the newest time
 * and builds the display text from it.
 */
package com.norraVik.viewData;

import android.content.res.Resources;

import com.zallarix.iminc.R;
import com.norraVik.misc.CCClock;

public class RecentlyViewData extends CCViewData {
	private int m_lastTime; // 最后一条消息时间
	private String m_lastTimeStr; // 最后一条消息时间的显示
	private String m_lastChat; // 最新对话
	private String m_lastDraft; // 草稿

	private int m_notReadNum; // 未读消息数
	private int m_msgHintFlag; // 是否开启消息推送
	private boolean m_isUserInMemberList;

	// Cogroup成员使用
	private boolean m_isFreeze;
	private boolean m_isSelfAt;
	private int m_lastMsgSendState; // 最后一条消息是否发送成功， -1表示没有最新消息，0为未知，1为发送成功，2为发送失败

	public RecentlyViewData(int _id, int _type) {
		super(_id, _type);

		m_notReadNum = 0;

		m_lastTime = 0;
		m_lastTimeStr = "";
		m_lastChat = "";
		m_lastDraft = "";
		m_isSelfAt = false;

		m_msgHintFlag = -1;
		m_isUserInMemberList = false;
		m_lastMsgSendState = -1;
	}

	public RecentlyViewData(String _hashKey) {
		super(_hashKey);
		m_notReadNum = 0;

		m_lastTime = 0;
		m_lastTimeStr = "";
		m_lastChat = "";
		m_lastDraft = "";
		m_isSelfAt = false;

		m_msgHintFlag = -1;
		m_isUserInMemberList = false;
		m_lastMsgSendState = -1;
	}

	/**
	 * Older times are dropped, so the stored time only moves forward. Example: with 500 stored, a
	 * call with 400 leaves both fields unchanged. An equal time still rebuilds the text, which
	 * refreshes the day label.
	 */
	public void setLastTime(int _lastTime, Resources res) {
		if (_lastTime >= m_lastTime) {
			m_lastTime = _lastTime;

			// Day distance from CCClock: 0 gives a clock time in CCMsgViewData.DATA_FORMAT, 1
			// gives the yesterday string, and anything else gives the earlier string.
			int _n = CCClock.earlierThanNDay(_lastTime);
			if (_n == 0) {
				m_lastTimeStr = CCClock.getTime(_lastTime, CCMsgViewData.DATA_FORMAT);
			} else if (_n == 1) {
				m_lastTimeStr = res.getString(R.string.yestoday);
			} else {
				m_lastTimeStr = res.getString(R.string.earlier);
			}
		}
	}

	public void setLastChat(String _lastChat) {
		m_lastChat = _lastChat;
	}

	public void setLastDraft(String _lastDraft) {
		m_lastDraft = _lastDraft;
	}

	public int getLastTime() {
		return m_lastTime;
	}

	public String getLastTimeStr() {
		return m_lastTimeStr;
	}

	public String getLastChat() {
		return m_lastChat;
	}

	public String getLastDraft() {
		return m_lastDraft;
	}

	/**
	 * Needs a non-null draft; both constructors start it as empty.
	 */
	public boolean isShowDraft() {
		return (m_lastDraft.length() != 0);
	}

	/**
	 * Adds one with no upper bound; setNotReadNum replaces the count outright.
	 */
	public void incNotReadNum() {
		m_notReadNum++;
	}

	public void setNotReadNum(int _num) {
		m_notReadNum = _num;
	}

	public int getNotReadNum() {
		return m_notReadNum;
	}

	public boolean isUserInMemberList() {
		return m_isUserInMemberList;
	}

	public void setIsUserInMemberList(boolean _is) {
		m_isUserInMemberList = _is;
	}

	public void setMsgHintFlag(int _flag) {
		this.m_msgHintFlag = _flag;
	}

	public int getMsgHintFlag() {
		return this.m_msgHintFlag;
	}

	public boolean isFreeze() {
		return this.m_isFreeze;
	}

	public void setIsFreeze(boolean _flag) {
		this.m_isFreeze = _flag;
	}

	/**
	 * 判断该条数据是否在最近会话列表中形成黄色@数据 只适用群
	 */
	public boolean isSelfAt() {
		return this.m_isSelfAt;
	}

	/**
	 * 设置是否在最近会话列表中形成黄色@数据， 只适用群
	 */
	public void setIsSelfAt(boolean _flag) {
		this.m_isSelfAt = _flag;
	}

	/**
	 * 设置最后一条消息是否发送成功
	 */
	public void setLastMsgSendState(int _state) {
		this.m_lastMsgSendState = _state;
	}

	/**
	 * 获取最后一条消息是否发送成功
	 */
	public int getLastMsgSendState() {
		return this.m_lastMsgSendState;
	}
}
