/*
 * Keeps an ordered list of sps keyed by sp ID in m_list, each a CCViewBaseGroupData holding item
 * view data. Items are cached by item ID in m_viewDataHash, so one ID yields the same object in
 * every sp. An sp must first be created through putViewSp or getSpViewData. Until then putView,
 * putViews and removeAllViewInSp log an error and return.
 */
package com.norraVik.objmgr.foreground;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.CCViewBaseGroupData;

import java.util.Hashtable;

// T is viewData for view related
public abstract class BaseSpListFG<T> implements BaseListFGInterface {
	protected Hashtable<Integer, T> m_viewDataHash = null;
	protected HashList<Integer, CCViewBaseGroupData<T>> m_list = null;

	public BaseSpListFG() {
		m_viewDataHash = new Hashtable<Integer, T>();
		m_list = new HashList<Integer, CCViewBaseGroupData<T>>();
	}

	protected abstract T newView(int _id);

	protected abstract void afterNewSpView(T _viewData);

	protected abstract CCViewBaseGroupData<T> newSpView(int _spID);

	/**
	 * Creates item view data on first use. afterNewSpView runs on every fetch, not only after
	 * creation.
	 */
	public T getViewData(int _id) {
		T _ret;
		if (m_viewDataHash.containsKey(_id)) {
			_ret = m_viewDataHash.get(_id);
		} else {
			_ret = newView(_id);
			m_viewDataHash.put(_id, _ret);
		}
		afterNewSpView(_ret);
		return _ret;
	}

	/**
	 * A missing sp is created and appended at the end of m_list.
	 */
	public CCViewBaseGroupData<T> getSpViewData(int _spID) {
		CCViewBaseGroupData<T> _ret;
		if (m_list.containsKey(_spID)) {
			_ret = m_list.get(_spID);

		} else {
			_ret = newSpView(_spID);
			m_list.append(_spID, _ret);
		}
		return _ret;
	}

	public void clearList() {
		m_list.clear();
	}

	public void putViewSp(int _spID) {
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		m_list.append(_spID, _sp);
	}

	public void putViewSpByPos(int _pos, int _spID) {
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		m_list.insert(_spID, _pos, _sp);
	}

	public void putView(int _spID, int _id) {
		if (!m_list.containsKey(_spID)) {
			CCLog.e("putView 失败,不存在_spID " + _spID);
			return;
		}
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		T _fn = getViewData(_id);

		_sp.addViewDataBack(_id, _fn);
	}

	public void putView(int _spID, int _pos, int _id) {
		if (!m_list.containsKey(_spID)) {
			CCLog.e("putView 失败,不存在 spID " + _spID);
			return;
		}
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		T _fn = getViewData(_id);

		_sp.addViewData(_pos, _id, _fn);
	}

	/**
	 * Replaces the sp's items in array order. A null array leaves the sp unchanged.
	 */
	public void putViews(int _spID, int[] _idArr) {
		if (_idArr == null) {
			return;
		}
		if (!m_list.containsKey(_spID)) {
			CCLog.e("putFriendViews 失败,不存在spID " + _spID);
			return;
		}
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		int _fID, _size = _idArr.length;
		_sp.removeAllViewData();
		for (int i = 0; i < _size; i++) {
			_fID = _idArr[i];
			_sp.addViewDataBack(_fID, getViewData(_fID));
		}
	}

	public CCViewBaseGroupData<T> getSpViewDataByPos(int _pos) {
		return m_list.getAt(_pos);
	}

	/**
	 * Only the first sp holding the ID loses it, and the cached view data stays.
	 */
	public void removeView(int _id) {
		CCViewBaseGroupData<T> _sp;
		int _size = m_list.size();
		for (int i = 0; i < _size; i++) {
			_sp = m_list.getAt(i);
			if (_sp.containViewData(_id)) {
				_sp.removeViewData(_id);
				break;
			}
		}
	}

	public void removeAllViewInSp(int _spID) {
		if (!m_list.containsKey(_spID)) {
			CCLog.e("removeFriendView 失败,不存在spID " + _spID);
			return;
		}
		CCViewBaseGroupData<T> _sp = getSpViewData(_spID);
		_sp.removeAllViewData();
	}

	public void removeViewSp(int _spID) {
		if (m_list.containsKey(_spID)) {
			m_list.remove(_spID);
		}
	}

	public int getViewSpSize() {
		return m_list.size();
	}

	/**
	 * The index follows m_list order, the same order getSpViewDataByPos uses.
	 */
	public int getViewSpPosByKey(int _key) {
		return m_list.indexOfKey(_key);
	}

	/**
	 * Unlike clearList, which keeps the item cache, this drops both maps.
	 */
	public void clean() {
		m_list.clear();
		m_viewDataHash.clear();
	}

}
