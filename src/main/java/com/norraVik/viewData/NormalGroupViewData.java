/*
 * Row for an ordinary group holding the user's rank, the message-hint flag, freeze state,
 * announcement and member count. The one-argument constructor fixes the parent's first argument at
 * 1, while the other constructor takes it from the caller. Both start the flag at -1, which none
 * of the three hint checks match, and the count at -1 until set.
 */
package com.norraVik.viewData;

public class NormalGroupViewData extends CCViewData {
	private int m_userRank; // 用户的权限
	private int m_msgHintFlag; // 是否开启消息推送
	private boolean m_isFreeze; // 是否冷冻

	// 保存群详细信息
	private String m_announcement = null; // 公告
	private int m_memberNum; // 成员数目

	public NormalGroupViewData(int _id) {
		super(1, _id);
		this.m_userRank = 0;
		this.m_msgHintFlag = -1;
		this.m_isFreeze = false;
		this.m_memberNum = -1;
	}

	public NormalGroupViewData(int _sortType, int _id) {
		super(_sortType, _id);
		this.m_userRank = 0;
		this.m_msgHintFlag = -1;
		this.m_isFreeze = false;
		this.m_memberNum = -1;
	}

	public void setUserRank(int _rank) {
		this.m_userRank = _rank;
	}

	public int getUserRank() {
		return this.m_userRank;
	}

	public boolean isFreeze() {
		return this.m_isFreeze;
	}

	public void setIsFreeze(boolean _isFreeze) {
		this.m_isFreeze = _isFreeze;
	}

	public void setMsgHintFlag(int _flag) {
		this.m_msgHintFlag = _flag;
	}

	public int getMsgHintFlag() {
		return this.m_msgHintFlag;
	}

	/**
	 * 是否是 推送消息
	 */
	public boolean isMsgHintPush() {
		return (m_msgHintFlag == 101);
	}

	/**
	 * 是否是 收消息不推送
	 */
	public boolean isMsgHintReceive() {
		return (m_msgHintFlag == 100);
	}

	/**
	 * 是否是 完全屏蔽
	 */
	public boolean isMsgHintNotReceive() {
		return (m_msgHintFlag == 102);
	}

	public void setAnnouncement(String _announcement) {
		m_announcement = _announcement;
	}

	public String getAnnouncement() {
		return m_announcement;
	}

	public void setMemberNum(int _num) {
		m_memberNum = _num;
	}

	public int getMemberNum() {
		return m_memberNum;
	}

}
