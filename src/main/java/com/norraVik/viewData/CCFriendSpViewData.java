/*
 * Groups friend view data under the keyed, ordered list inherited from the base group class, and
 * adds per-group flags for choosing, sending and expansion plus a group type. The online and total
 * counts are plain stored values that callers set, and nothing here derives them from the list
 * contents.
 */
package com.norraVik.viewData;

public class CCFriendSpViewData extends CCViewBaseGroupData<FriendViewData>
{
	private boolean m_isChoose = false;
	private boolean m_isSending = false;
	
	private int m_onlineNum = 0;
	private int m_allSize = 0;
	
	private boolean m_isExpanded = false;
	
	private int m_spType = 0;
	
	public CCFriendSpViewData(int _type)
	{
		super(100, _type);
	}
	public CCFriendSpViewData(String _hashKey)
	{
		super(_hashKey);
	}
	
	public void setIsChoose(boolean _isChoose)
	{
		m_isChoose = _isChoose;
	}

	public boolean getIsChoose()
	{
		return m_isChoose;
	}
	
	public void setIsSending(boolean _isSending)
	{
		m_isSending = _isSending;
	}
	
	public boolean getIsSending()
	{
		return m_isSending;
	}
	
	public int getOnlineNum()
	{
		return m_onlineNum;
	}
	public void setOnlineNum(int _onlineNum)
	{
		m_onlineNum = _onlineNum;
	}
	
	public int getAllSize()
	{
		return m_allSize;
	}
	
	public void setAllSize(int _allSize)
	{
		m_allSize = _allSize;
	}
	
	/**
	 * Returns the position of a friend id by reading the inherited list directly, so no change
	 * hook runs.
	 */
	public int indexOfKey(int _id)
	{
		return m_viewArr.indexOfKey(_id);
	}
	
	public void setIsExpanded(boolean _isExpanded) 
	{
		this.m_isExpanded = _isExpanded;
	}
	public boolean isExpanded()
	{
		return m_isExpanded;
	}
	
	public void setFriendSpType(int _type)
	{
		m_spType = _type;
	}
	public int getFriendSpType()
	{
		return m_spType;
	}
}
