/*
 * Handles command 0x404 as receive-only in this class: onSend writes no body and returns false.
 * onRespond reads a uid and a state byte and only logs them, along with whether the object manager
 * holds that user, so no state changes.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.CCObjectManager;

public class FriendStateProtocol extends ProtocolBase {

	public FriendStateProtocol(CoService coService) {
		super(0x404, coService);
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		int uid = buf.readInt();
		int state = buf.readByte();
		CCObjectManager objMgr = m_service.getObjectManager();
		Logger2.debug("protocol_info", "0x404, onRespond, uid= " + uid + ", state= " + state + ", isContainFriend= " + objMgr.hasUser(uid));
	}
}
