/*
 * Keeps one group row of a tree laid out as a flat list, with the group's rank, message-hint flag,
 * freeze state, announcement and member data. Depth is a level from 1 up. Rows below level 1 are
 * shown only if a static table shared by all instances holds true for their level. Expanding or
 * collapsing records the state for the next level in that table, then walks the rows after the
 * group to show or hide its descendants. setLevel must come first, since expansion is ignored
 * while the level is still 0.
 */
package com.norraVik.viewData;

import android.graphics.drawable.Drawable;

import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Hashtable;
import java.util.LinkedList;

public class CoGroupViewData extends CCViewData {
	public static int EMPTY_COGROUP_ID = -1000;
	/**
	 * The key is a level and the value says whether its rows show. Because the table is static,
	 * the last expand or collapse of any group at one level decides for every group on the next
	 * level.
	 */
	private static Hashtable<Integer, Boolean> m_hashChildVisibleState = new Hashtable<>(); // 联系人中每个层级下群节点的可见性。若为false，则该层级下的所有节点全部隐藏

	private int m_level;
	private int m_childNum;
	private int m_userRank;
	private int m_msgHintFlag;
	private boolean m_isExpanded;

	private boolean m_isVisible;
	private boolean m_isUserInMemberList;
	private boolean m_isFreeze; // 是否冷冻

	// 保存群详细信息
	private String m_announcement = null; // 公告
	private int m_memberNum; // 成员数目

	private boolean m_isCommonCoGroup; // 是否是普通群
	private LinkedList<Integer> m_listMemberFG; // 群成员列表
	private boolean m_isJoinIn;

	/**
	 * Both constructors set the same defaults. A hint flag of -1 matches none of the isMsgHint
	 * checks, and the member count stays -1 until setMemberNum is called.
	 */
	public CoGroupViewData(int _type) {
		super(3, _type);
		this.m_level = 0;
		this.m_childNum = 0;
		this.m_userRank = 0;
		this.m_msgHintFlag = -1;
		this.m_isExpanded = false;
		this.m_isVisible = false;
		this.m_isUserInMemberList = false;
		this.m_isFreeze = false;
		this.m_announcement = null;
		this.m_memberNum = -1;
		this.m_isCommonCoGroup = false;
		this.init();
	}

	public CoGroupViewData(String _hashKey) {
		super(_hashKey);
		this.m_level = 0;
		this.m_childNum = 0;
		this.m_userRank = 0;
		this.m_msgHintFlag = -1;
		this.m_isExpanded = false;
		this.m_isVisible = false;
		this.m_isUserInMemberList = false;
		this.m_isFreeze = false;
		this.m_announcement = null;
		this.m_memberNum = -1;
		this.m_isCommonCoGroup = false;
		this.init();
	}

	private void init() {
		m_listMemberFG = new LinkedList<Integer>();
		m_isJoinIn = true;
	}

	public int getLevel() {
		return m_level;
	}

	public void setLevel(int _level) {
		// Levels below 1 are ignored and leave the row unchanged.
		if (_level < 1) {
			return;
		}
		this.m_level = _level;

		// Level 1 rows are always shown. Deeper levels read the table, and a missing key hides the
		// row. Example: with {2: true}, setLevel(3) finds no key 3 and hides the row.
		if (_level == 1) {
			m_isVisible = true;
		} else if (m_hashChildVisibleState != null) {
			if (m_hashChildVisibleState.get(_level) != null) {
				m_isVisible = m_hashChildVisibleState.get(_level);
			} else {
				m_isVisible = false;
			}
		} else {
			// If the table is missing, it is recreated empty and the visibility is left as it was.
			m_hashChildVisibleState = new Hashtable<Integer, Boolean>();
		}
	}

	public void setUserRank(int _rank) {
		this.m_userRank = _rank;
	}

	public int getUserRank() {
		return this.m_userRank;
	}

	/**
	 * 是否是 展开状态
	 */
	public boolean isExpanded() {
		return m_isExpanded;
	}

	/**
	 * 0 未展开, 1 展开
	 */
	public void setIsExpand(int _isExpand) {
		if (getLevel() < 1) {
			return;
		}

		if (m_hashChildVisibleState == null) {
			m_hashChildVisibleState = new Hashtable<Integer, Boolean>();
			CCLog.e("FG企业群页面 hashChildVisibleState值为null");
		}

		// Collapsing writes false for the next level. Expanding writes true at level 1. Deeper
		// down, it copies this level's own entry, so children of a hidden group stay hidden: level
		// 2 with {2: false} writes {3: false}. A missing key writes false and logs.
		if (_isExpand == 0) {
			m_isExpanded = false;
			m_hashChildVisibleState.put(getLevel() + 1, false);
		} else {
			m_isExpanded = true;
			if (getLevel() == 1) {
				m_hashChildVisibleState.put(getLevel() + 1, true);
			} else {
				Boolean _state = m_hashChildVisibleState.get(getLevel());
				if (_state != null) {
					m_hashChildVisibleState.put(getLevel() + 1, _state);
				} else {
					m_hashChildVisibleState.put(getLevel() + 1, false);
					CCLog.e("FG企业群页面错误 level：" + getLevel() + " id:" + getID());
				}
			}
		}
	}

	public boolean isUserInMemberList() {
		return m_isUserInMemberList;
	}

	public void setIsUserInMemberList(boolean _is) {
		m_isUserInMemberList = _is;
	}

	public void setMsgHintFlag(int _flag) {
		m_msgHintFlag = _flag;
	}

	public int getMsgHintFlag() {
		return m_msgHintFlag;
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

	public void setIsExpanded(boolean _isExpanded, CoGroupSpViewData _sp, int _childPos) {
		int _isExpand;
		if (_isExpanded) {
			_isExpand = 1;
		} else {
			_isExpand = 0;
		}
		this.setIsExpand(_isExpand);
		// _childPos is read as this group's own index in _sp, so the walk starts at the next row.
		setSonPointVisiableState(_isExpanded, _sp, _childPos + 1, this);
	}

	/**
	 * Descendants must directly follow their group in _sp, because the walk stops at the first row
	 * not deeper than the group. Expanding shows direct children only and recurses on each one
	 * with its own expanded state, so a collapsed child hides its subtree. Example with rows A1,
	 * B2, C3, D2, E1: expanding A shows B, recurses on B to set C, skips C in its own loop, shows
	 * D and stops at E.
	 */
	public void setSonPointVisiableState(boolean _isExpanded, CoGroupSpViewData _sp, int _childPos, CoGroupViewData _viewData) {
		int _size = _sp.getViewDataSize();
		if (_isExpanded) {
			for (int i = _childPos; i < _size; i++) {
				CoGroupViewData _data = _sp.getViewDataByPos(i);
				// 1. 该成员的层级小于该群的层级，不是该成员的子， 返回
				if (this.getLevel() >= _data.getLevel()) {
					return;
				}

				// 2. 若是该成员的字，设置成员可见
				if (_data.getLevel() - _viewData.getLevel() == 1) {
					_data.setIsVisible(true);
					_data.setSonPointVisiableState(_data.isExpanded(), _sp, i + 1, _data);
				}
			}
		} else {
			// Collapsing hides every deeper row up to that boundary, whatever each row's own
			// expanded state is.
			for (int i = _childPos; i < _size; i++) {
				CoGroupViewData _data = _sp.getViewDataByPos(i);
				// 1. 该成员的层级小于该群的层级，不是该成员的子， 返回
				if (_viewData.getLevel() >= _data.getLevel()) {
					return;
				}

				// 是该群的子节点，设置为不可见
				_data.setIsVisible(false);
			}
		}
	}

	public boolean isVisible() {
		return m_isVisible;
	}

	private void setIsVisible(boolean _isVisible) {
		m_isVisible = _isVisible;
	}

	public void setChildNum(int _chNum) {
		m_childNum = _chNum;
	}

	public int getChildNum() {
		return m_childNum;
	}

	/**
	 * A group counts as a leaf while its child count is zero, including before setChildNum is
	 * called.
	 */
	public boolean isLeafGroup() {
		return m_childNum == 0;
	}

	/**
	 * 获取企业群的默认头像
	 */
	public Drawable getHeadDrawable(BaseActivity _act) {
		return _act.getMainApp().getCCBitmapHead().GetHeadDefault("cogroup", false, true);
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

	public void setIsCommonCoGroup(boolean _is) {
		m_isCommonCoGroup = _is;
	}

	public boolean isCommonCoGroup() {
		return m_isCommonCoGroup;
	}

	/**
	 * Returns the held list itself rather than a copy.
	 */
	public LinkedList<Integer> getCoGroupMemberListFG() {
		return m_listMemberFG;
	}

	public boolean isFreeze() {
		return this.m_isFreeze;
	}

	public void setIsFreeze(boolean _isFreeze) {
		this.m_isFreeze = _isFreeze;
	}

	public boolean isJoinIn() {
		return m_isJoinIn;
	}

	public void setIsJoinIn(boolean _isJoinIn) {
		this.m_isJoinIn = _isJoinIn;
	}

}
