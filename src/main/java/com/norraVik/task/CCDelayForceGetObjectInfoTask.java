/*
 * Re-requests details for a cached chat object when the task finishes; the background step does
 * nothing. onTaskFinishNotify looks up the object stored under the task key in the service's
 * object manager, switches on its type code, casts it to the matching class and sends protocol
 * queries for it, without checking whether the object was already loaded. A key with no stored
 * object sends nothing, and type codes outside 0 to 3 are ignored.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CCServiceController;
import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.protocol.NsCCInfoQuery;
import com.norraVik.protocol.NsCCLoginQuery;
import com.norraVik.protocol.group.NsCoGroupQuery;
import com.norraVik.protocol.group.NsDisGroupQuery;
import com.norraVik.protocol.group.NsNormalGroupQuery;

public class CCDelayForceGetObjectInfoTask extends CCTask
{
	CCServiceController m_serviceController = null;
	
	public CCDelayForceGetObjectInfoTask(String _hashKey)
	{
		super(_hashKey);
	}
	
	@Override
	public void onHandle()
	{
		
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		// The task key doubles as the object-manager key, so the hash key given to the constructor
		// decides which object is queried.
		String _hk = this.getKey();
		// The context passed in must be the CoService, otherwise this cast throws
		// ClassCastException.
		CoService _service = (CoService) _context;
		CCObjectManager _objMgr = _service.getObjectManager();
		if (_objMgr.containsObject(_hk))
		{
			CCobject _object = _objMgr.getObject(_hk);
			int _type = _object.getType();
			switch (_type)
			{
			// Type 0 is cast to Friend; the cast relies on the manager storing type codes that
			// match the concrete class.
			case 0:
				Friend _fn = (Friend) _object;
				NsCCLoginQuery.sendNsCCLoginQueryFriendInfo(_service.getProtocolHandler(), _fn.getID());
				break;
			// Normal groups get both a detail query and a member-count query; the count query
			// takes the service itself rather than its protocol handler.
			case 1:
				NormalGroup _ng = (NormalGroup) _object;
				NsNormalGroupQuery.sendNsNorGroupQueryDetail(_service.getProtocolHandler(), _ng.getID());
				NsCCInfoQuery.sendNsQueryNorGroupMemberNum(_service, _ng.getID());
				break;
			case 2:
				DisGroup _dg = (DisGroup) _object;
				NsDisGroupQuery.sendNsDisGroupQueryMembers( _service.getProtocolHandler(), _dg.getID());
				break;
			// Co-groups send four requests in this order: info, announcement, member count and
			// notice.
			case 3:
				CoGroup _gp = (CoGroup) _object;
				NsCCLoginQuery.sendNsCCLoginQueryCoGroupInfo(_service.getProtocolHandler(), _gp.getID());
				NsCCLoginQuery.sendNsCCLoginQueryCoGroupAnnouncement(_service.getProtocolHandler(), _gp.getID());
				NsCCInfoQuery.sendNsQueryCoGroupMemberNum(_service, _gp.getID());
				NsCoGroupQuery.sendNsCoGroupQueryNotice(_service.getProtocolHandler(), _gp.getID());
				break;
				
				default:
					break;
			}
		}
	}
}
