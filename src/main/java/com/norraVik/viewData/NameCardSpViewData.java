/*
 * Group header for NameCardMemberViewData entries. It adds only an expanded flag, which starts
 * false.
 */
package com.norraVik.viewData;

public class NameCardSpViewData extends CCViewBaseGroupData<NameCardMemberViewData> {

	private boolean m_isExpanded;

	public NameCardSpViewData(int _sortType, int _id) {
		// _sortType is not used; 103 is always passed to the parent instead.
		super(103, _id);
		this.m_isExpanded = false;
	}

	public NameCardSpViewData(String _hashKey) {
		super(_hashKey);
		this.m_isExpanded = false;
	}

	public void setIsExpanded(boolean _isExpanded) {
		this.m_isExpanded = _isExpanded;
	}

	public boolean isExpanded() {
		return this.m_isExpanded;
	}

}
