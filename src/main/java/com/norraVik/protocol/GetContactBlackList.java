/*
 * Loads the blocked-contact uid list under command 1123 with an empty request body. The reply
 * handler first switches the login state to 3. It then replaces the friend-list background's
 * selected id set with the uids it reads, and sends both the ids and a refresh notice.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.FriendListBackground;

import java.util.HashSet;

public class GetContactBlackList extends ProtocolBase {
	
	public GetContactBlackList(CoService service) {
        super(1123, service);
    }
	
	public static void requestContactBlackList() {
		Logger2.wtf("debugTest", "NsGetContactBlackList,getContactBlackList");
		GetContactBlackList g = (GetContactBlackList) CoService.getInstance().getProtocolHandler().getCCProtocol(1123);
		g.send();
	}

	@Override
	public boolean onSend(WriteBuffer bw) {
		return true;
	}

	@Override
	public boolean onRespond(int callbackParam, ReadBuffer br) {
	    m_service.getLoginStateManager().switchState(3);
	    
		// Reply layout is a short count followed by that many int uids; a count of 0 leaves the
		// set empty.
		int num = br.readShort();
		
		StringBuilder sb = new StringBuilder();
		sb.append(num).append(": ");
		
		FriendListBackground bg_friendList = m_service.getObjectManager().getBgS();
		HashSet<Integer> removedAccountIds = bg_friendList.getSelectedIds();
		// The set is cleared in place, so afterwards it holds only the uids from this reply.
		removedAccountIds.clear();

		for (int i = 0; i < num; i++) {
		    int uid = br.readInt();
	        sb.append(uid).append(" , ");
		    removedAccountIds.add(uid);
		}
		Logger2.info("debugTest", "NsGetContactBlackList, respond: " + sb.toString());
		
		bg_friendList.sendSelectedIds();
		bg_friendList.sendNotifyRefresh();
		return true;
	}
}
