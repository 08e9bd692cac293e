/*
 * Adds two flags to CCViewData: one for already being a member and one for being picked for
 * addition. Both flags start false because both constructors run init.
 */
package com.norraVik.viewData;

public class DisgroupMemberViewData extends CCViewData {

	private boolean m_isInDisgroup; // 是否已在群中
	private boolean m_isAddToDisgroup; // 是否加入到讨论组集合中

	public DisgroupMemberViewData(int _id, int _sortType) {
		super(_id, _sortType);
		this.init();
	}

	public DisgroupMemberViewData(String _hashKey) {
		super(_hashKey);
		this.init();
	}

	/**
	 * Shared by both constructors so the defaults cannot drift apart.
	 */
	private void init() {
		this.m_isInDisgroup = false;
		this.m_isAddToDisgroup = false;
	}

	public void setIsInDisgroup(boolean _isIn) {
		this.m_isInDisgroup = _isIn;
	}

	public boolean getIsInDisgroup() {
		return this.m_isInDisgroup;
	}

	public void setIsAddToDisgroup(boolean _isAdd) {
		this.m_isAddToDisgroup = _isAdd;
	}

	public boolean getIsAddToDisgroup() {
		return this.m_isAddToDisgroup;
	}

}
