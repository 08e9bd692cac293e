/*
 * Caches CCobjects in one Hashtable keyed by a type&id string and builds missing ones on demand.
 * Both getObject overloads look up the key and, on a miss, call createObject, which maps a numeric
 * type code to a concrete class. Only non-null results are stored, so an unknown type returns null
 * on every call and is never cached. The remove methods only drop the table entry, so a later
 * getObject for that key builds a new instance.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objects.User;

import java.util.Hashtable;

public class AllObjsMgr {
	/**
	 * Passed to the constructor of every object that createObject builds.
	 */
	CoService m_service = null;
	
	// 过程中出现的所有对象的管理
	private Hashtable<String, CCobject> m_allObjects = null;  // 所有的CCobject都存在这张表里


	
	// 构造函数
	public AllObjsMgr(CoService _service) {
		m_service = _service;
		m_allObjects = new Hashtable<String, CCobject>();
	}

	
	/**
	 *  返回对应键值的对象
	 * 
	 * @param _hashKey
	 * @return
	 */
	public CCobject getObject(String _hashKey) {
		CCobject _obj = null;
		if (!m_allObjects.containsKey(_hashKey)) {
			// The key is read as type&id: "100&42" yields a FriendSp with ID 42. A key without '&'
			// throws ArrayIndexOutOfBoundsException and non-numeric parts throw
			// NumberFormatException, in both cases before anything is cached.
			String[] _tmp = _hashKey.split("&");			
			_obj = createObject(Integer.valueOf(_tmp[0]), Integer.valueOf(_tmp[1]));
			if (_obj != null) {
				m_allObjects.put(_hashKey, _obj);
			}
		} else {
			_obj = m_allObjects.get(_hashKey);
		}

		return _obj;
	}

	/**
	 * 返回对应类型和ID的对象
	 * 
	 * @param _type
	 * @param _id
	 * @return
	 */
	public CCobject getObject(int _type, int _id) {
		CCobject _obj = null;
		// Entries made here and through the String overload are shared only if makeHashKey
		// produces the same type&id form that overload parses.
		String _hashKey = CCobject.makeHashKey(_type, _id);
		
		if (!m_allObjects.containsKey(_hashKey)) {
			_obj = createObject(_type, _id);
			if (_obj != null) {
				m_allObjects.put(_hashKey, _obj);
			}
		} else {
			_obj = m_allObjects.get(_hashKey);
		}

		return _obj;
	}
	
	/**
	 * 检查是否存在_hashKey对应的对象
	 * 
	 * @param _hashKey
	 * @return
	 */
	public boolean containObjects(String _hashKey){
		return m_allObjects.containsKey(_hashKey);
	}

	/**
	 * 根据键值删除对象
	 * 
	 * @param _hashKey
	 */
	public void removeObject(String _hashKey) {
		m_allObjects.remove(_hashKey);
	}

	/**
	 * 根据类型和ID删除
	 * 
	 * @param _type
	 * @param _id
	 */
	public void removeObject(int _type, int _id) {
		m_allObjects.remove(CCobject.makeHashKey(_type, _id));
	}
	
	/**
	 * 根据对象删除
	 * 
	 * @param _obj
	 */
	public void removeObject(CCobject _obj){
		// Removes by the object's own key, so whatever instance is cached under that key is
		// dropped, even if it is not _obj.
		m_allObjects.remove(_obj.getHashKey());
	}

	/**
	 * 建立新的对象, 根据不同的类型创建不同的对象
	 * 
	 * @param _type
	 * @param _id
	 * @return
	 */
	private CCobject createObject(int _type, int _id) {
		CCobject _obj = null;

		// A new object type needs a case here; without one, getObject returns null for its keys.
		switch (_type) {
		case 0:
			_obj = new Friend(m_service, _id);
			break;
			
		case 100:
			_obj = new FriendSp(m_service, _id);
			break;
			
		case 3:
			_obj = new CoGroup(m_service, _id);
			break;
			
		case 101:
			_obj = new CoGroupSp(m_service, _id);
			break;

		case 1:
			_obj = new NormalGroup(m_service, _id);
			break;
			
		case 2:
			_obj = new DisGroup(m_service, _id);
			break;
			
		case 99:
			_obj = new User(m_service, _id);
			break;

		default:
			_obj = null;
			break;
		}

		return _obj;
	}
	
	
}
