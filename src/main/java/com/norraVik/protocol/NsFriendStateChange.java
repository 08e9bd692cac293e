/*
 * Applies server pushes saying a contact went online or offline. The status is always written to
 * the friend list. When a cached friend's state actually changes, the member list of the currently
 * tracked co-group is refreshed.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCObjectManager;

public class NsFriendStateChange extends CCBaseProtocol {
	public final static int CMD = 0x0404;

	public NsFriendStateChange(CoService _service) {
		super(CMD, _service);
	}

	public boolean onSend(SendBuffer _sendbuf) {
		// Writes nothing and returns false.
		return false;
	}

	public void onRespond(ReadBuffer _readbuf) {
		int _uid = _readbuf.getint();
		final byte _stat = _readbuf.getbyte();
		CCLog.d("好友状态改变协议 ： uid=" + _uid + " online=" + (_stat != 0));

		boolean _onlineStateChanged = false;
		CCObjectManager _mgr = m_service.getCCObjectManager();
		// Only contacts already held as friends are compared, so no refresh follows for anyone
		// else, though the list update below still runs.
		if (_mgr.containFriend(_uid)) {
			Friend _fri = _mgr.getFriend(_uid);
			boolean isOnline = (_stat == 0) ? false : true;
			// The comparison happens before updateOneFriendInOrder is called, so it reads the
			// cached state from before this push.
			if (isOnline != _fri.isOnline()){
				_onlineStateChanged = true;
			} else {
				_onlineStateChanged = false;
			}
		}
		
		m_service.getCCObjectManager().getFriendListBG().updateOneFriendInOrder(_uid, (_stat == 0) ? false : true);
	
		//刷新群聊页面的成员列表
		if (_onlineStateChanged){
			onFriendOnlineStateChanged(_uid, (_stat == 0) ? false : true);			
		}
	}
	
	private void onFriendOnlineStateChanged(int _fid, boolean _newState){
		CCObjectManager _mgr = m_service.getCCObjectManager();

		int _gid = _mgr.getCoGroupInfoBG().getCoGroupID();
		if (!_mgr.containsCoGroup(_gid)) {
			return;
		} 
		m_service.getCCObjectManager().getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);
	}
}
