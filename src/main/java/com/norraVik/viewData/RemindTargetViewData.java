/*
 * Identifies a target by id, type and a hash key, keeping the three in step. Constructors and
 * setters either build the key from type and id through CCobject or parse id and type back out of
 * it. The name holds a placeholder with m_isUpdate false until a real name arrives; a name given
 * by constructor or setName sets the flag true. Moving to a different target resets the name and
 * flag, while setting the same target again keeps them.
 */
package com.norraVik.viewData;

import com.norraVik.objects.CCobject;

public class RemindTargetViewData  {


	private static String NAME_LOADING = "名称加载中...";
	private int m_id;
	private int m_type;
	private String m_hashkey;
	private String m_name;
	private boolean m_isUpdate;

	/**
	 * 克隆一个viewData
	 * @param _other
	 */
	public RemindTargetViewData(RemindTargetViewData _other) {
		// Copies every field, so the copy keeps the loaded name and its flag.
		m_id = _other.getID();
		m_type = _other.getType();
		m_hashkey = _other.getHashkey();
		m_name = _other.getName();
		m_isUpdate = _other.isUpdate();
	}

	public RemindTargetViewData(String _hashkey) {
		// Index 0 is the type and index 1 the id, the same order as makeHashKey's arguments.
		int[] _tmp = CCobject.parseHashKey(_hashkey);
		m_id = _tmp[1];
		m_type = _tmp[0];
		m_hashkey = _hashkey;
		m_name = NAME_LOADING;
		m_isUpdate = false;
	}

	public RemindTargetViewData(int _id, int _type) {
		m_id = _id;
		m_type = _type;
		m_hashkey = CCobject.makeHashKey(_type, _id);
		m_name = NAME_LOADING;
		m_isUpdate = false;
	}
	
	public RemindTargetViewData(String _hashkey, String _name) {
		int[] _tmp = CCobject.parseHashKey(_hashkey);
		m_id = _tmp[1];
		m_type = _tmp[0];
		m_hashkey = _hashkey;
		m_name = _name;
		m_isUpdate = true;
	}

	public RemindTargetViewData(int _id, int _type, String _name) {
		m_id = _id;
		m_type = _type;
		m_hashkey = CCobject.makeHashKey(_type, _id);
		m_name = _name;
		m_isUpdate = true;
	}

	public void setIDAndType(int _id, int _type) {

		// An unchanged id and type return early, so the loaded name survives.
		if (m_id == _id && m_type == _type) {
			return;
		}

		m_id = _id;
		m_type = _type;
		m_hashkey = CCobject.makeHashKey(_type, _id);
		m_name = NAME_LOADING;
		m_isUpdate = false;
	}
	
	public void setHashkey(String _hashkey) {
		// The reference is checked first, so two nulls count as the same key without calling
		// equals.
		if (m_hashkey == _hashkey || (m_hashkey != null && m_hashkey.equals(_hashkey))) {
			return;
		}

		int[] _tmp = CCobject.parseHashKey(_hashkey);
		m_id = _tmp[1];
		m_type = _tmp[0];
		m_hashkey = _hashkey;
		m_name = NAME_LOADING;
		m_isUpdate = false;
	}

	public int getID() {
		return m_id;
	}
	
	public int getType() {
		return m_type;
	}

	public String getHashkey() {
		return m_hashkey;
	}

	public void setName(String _name) {
		m_name = _name;
		m_isUpdate = true;
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * Lets a caller clear the flag without touching the name.
	 */
	public void setIsUpdate(boolean _isUpdate) {
		m_isUpdate = _isUpdate;
	}
	public boolean isUpdate() {
		return m_isUpdate;
	}

}
