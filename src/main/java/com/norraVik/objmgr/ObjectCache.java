/*
 * Keeps one chat object per hash key, where the key is built from a type code and an id, and
 * creates each object on first request. getOrCreate looks the key up; on a miss it creates the
 * object for that type code and stores it. Later calls with the same pair return the same instance
 * until remove drops it. Every created object gets the service passed to the constructor.
 */
package com.norraVik.objmgr;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ContactGroup;
import com.norraVik.objects.Department;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.GroupObject;

import java.util.Hashtable;

class ObjectCache {
	private CoService service = null;
	private Hashtable<String, BaseChatObject> objects = null;
	
	public ObjectCache(CoService coService) {
		service = coService;
		objects = new Hashtable<String, BaseChatObject>();
	}

	@NonNull
	public BaseChatObject getOrCreate(int uid, int cid) {
		// Lookup and storage both use this key. remove goes through the object's own getHashKey,
		// so it only clears the entry when that key matches the one built here.
		String hashKey = BaseChatObject.makeHashKey(uid, cid);
		BaseChatObject obj = objects.get(hashKey);
		
		if (obj == null) {
			obj = createObject(uid, cid);
			objects.put(hashKey, obj);
		}
		
		return obj;
	}

	public boolean contains(String hashKey) {
		if (objects.containsKey(hashKey)) {
			return true;
		} else {
			return false;
		}
	}

	public void remove(BaseChatObject baseChatObject) {
		objects.remove(baseChatObject.getHashKey());
	}
	
	// ==============
	
	private BaseChatObject createObject(int uid, int cid) {
		BaseChatObject obj = null;
		
		// The type code alone picks the class. For example, uid 4 with cid 24 creates an AppObject
		// for id 24, while codes not listed produce no object.
		switch (uid) {
		case 0:
			obj = new FriendEntry(service, cid);
			break;
		case 1:
			obj = new GroupInfo3(service, cid);
			break;
		case 2:
			obj = new DiscussGroup(service, cid);
			break;
		case 3:
			obj = new Department(service, cid);
			break;
		case 4:
			obj = new AppObject(service, cid);
			break;
		case 99:
			obj = new GroupObject(service, cid);
			break;
		case 100:
			obj = new FriendList(service, cid);
			break;
		case 101:
			obj = new DepartmentTree(service, cid);
			break;
		case 105:
			obj = new ContactGroup(service, cid);
		default:
			break;
		}
		
		return obj;
	}
}
