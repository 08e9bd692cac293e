/*
 * Base for view data that owns an ordered list of child items keyed by integer id. Each mutating
 * method calls onViewArrChange after changing the list, an empty hook that subclasses can override
 * to react, while reads never call it. The list is protected, so subclasses may read it directly.
 */
package com.norraVik.viewData;

import com.norraVik.misc.HashList;

public class CCViewBaseGroupData <T> extends CCViewData
{
	/**
	 * Created in both constructors, so it is never null after construction.
	 */
	protected HashList<Integer, T> m_viewArr = null;
	
	public CCViewBaseGroupData(int _id, int _type)
	{
		super(_id, _type);
		m_viewArr = new HashList<Integer, T>();
	}
	
	public CCViewBaseGroupData(String _hashKey)
	{
		super(_hashKey);
		m_viewArr = new HashList<Integer, T>();
	}
	
	public void addViewData(int _index, int _id, T _fd)
	{
		m_viewArr.insert(_id, _index, _fd);
		onViewArrChange();
	}
	public void addViewDataBack(int _id, T _fd)
	{
		m_viewArr.append(_id, _fd);
		onViewArrChange();
	}
	public void addViewDataFirst(int _id, T _fd)
	{
		m_viewArr.addFirst(_id, _fd);
		onViewArrChange();
	}
	public void removeViewData(int _fid)
	{
		m_viewArr.remove(_fid);
		onViewArrChange();
	}
	public void removeAllViewData()
	{
		m_viewArr.clear();
		onViewArrChange();
	}
	
	public int getViewDataSize()
	{
		return m_viewArr.size();
	}
	
	public boolean containViewData(int _fid)
	{
		return m_viewArr.containsKey(_fid);
	}
	public T getViewDataByPos(int _pos)
	{
		return m_viewArr.getAt(_pos);
	}
	public T getViewDataByID(int _fid)
	{
		return m_viewArr.get(_fid);
	}
	
	protected void onViewArrChange()
	{
		
	}
}
