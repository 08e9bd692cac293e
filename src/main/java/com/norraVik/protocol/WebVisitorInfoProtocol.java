/*
 * Receives the list of web visitors on command 1855; onSend returns false and builds no request.
 * For each record, the user is put in group 103 with status 4, added to that group, pushed as an
 * object message and announced with its group id. After the loop, all ids are passed together to
 * replaceFriendList.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;

import java.util.ArrayList;
import java.util.List;

public class WebVisitorInfoProtocol extends ProtocolBase {
	public WebVisitorInfoProtocol(CoService service) {
		super(1855, service);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		int visitorNum = body.readShort();
		List<Integer> ids = new ArrayList<Integer>();
		for(int i=0; i<visitorNum; i++){
        	// Each record reads nickname, id, info text and an online byte, in that order.
        	// isOnline is only logged, not stored.
        	String nickName = body.readUtf8String();
			int id = body.readInt();
			String inf = body.readUtf8String();
			boolean isOnline = (body.readByte()==1);
			Logger2.info("webVisitor", "0x73f, respond, uid="+id+", isOnline="+isOnline);

			FriendEntry friend = m_service.getObjectManager().getUser(id);
			friend.setNickName(nickName);
			friend.setSubject(inf);
			friend.setGroupId(103);
			friend.setStatus(4);

			m_service.getObjectManager().getFriendSp(103).addFriend(id);
			m_service.sendObjectMessageRaw(friend);
			m_service.getObjectManager().getBgS().sendFriendSpId(id);
			ids.add(id);
		}
		m_service.getObjectManager().replaceFriendList(ids);
	}
}
