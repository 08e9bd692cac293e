/*
 * Search result entry on CCViewData that adds a message hint flag, which stays -1 until set, and
 * whether the user is in a member list.
 */
package com.norraVik.viewData;

public class SearchViewData extends CCViewData {
	private int m_msgHintFlag = -1;
	private boolean m_isUserInMemberList = false;
	
	public SearchViewData(int _type, int _id) {
		super(_type, _id);
	}
	public SearchViewData(String _hashKey) {
		super(_hashKey);
	}
	
	public boolean isUserInMemberList(){	return m_isUserInMemberList;	}
	public void setIsUserInMemberList(boolean _is){	m_isUserInMemberList = _is;	}

	public void setMsgHintFlag(int _flag) {	m_msgHintFlag = _flag; }
	public int getMsgHintFlag() {	return m_msgHintFlag; }
}
