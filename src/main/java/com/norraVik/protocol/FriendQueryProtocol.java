/*
 * Fetches friend details from the server and rebuilds the friend list from the replies.
 * sendQueryFriendDetail stores a timestamp in friendUid and sends sub-command 2. Each sub-command
 * 2 reply updates the friend objects and appends their ids to idList. A sub-command 3 reply
 * replaces the whole friend list with the collected ids, records the sync time and sends a refresh
 * notice.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objmgr.CCObjectManager;

import java.util.ArrayList;

public class FriendQueryProtocol extends MultiSubProtocol {
	// exchange with server
	private int friendUid = 0;
	/**
	 * Collects ids across sub-command 2 replies; it is emptied only when sub-command 3 arrives
	 * with at least one id, by swapping in a new list.
	 */
	private ArrayList<Integer> idList = new ArrayList<Integer>();
	
	public FriendQueryProtocol(CoService service) {
		super(1858, service);
	}
	
	public static void sendQueryFriendDetail(CCProtocolHandler ccProtocolHandler, int nFriendTimeStamp) {
		FriendQueryProtocol ccProtocol = (FriendQueryProtocol) ccProtocolHandler.getCCProtocol(1858);
		Logger2.verbose("NsLoginFriendQuery,sendNsQueryFriendDetail,time=" + nFriendTimeStamp);
		ccProtocol.setFriendUid(nFriendTimeStamp);
		ccProtocol.sendWithSub(2);
	}

	private void setFriendUid(int nTag) {
		friendUid = nTag;
	}
	
	@Override
	public boolean packBody(int subCmd, WriteBuffer writer) {
		switch (subCmd) {
			case 2:
				writer.writeInt(friendUid);
				break;
			
			default:
				break;
		} 
		return true;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		CCObjectManager objMgr = m_service.getObjectManager();
		byte subCmd = reader.readByte();
		
		switch (subCmd){
			case 2:
				int friendNum = reader.readShort();
				for (int i = 0; i < friendNum; ++i) {
					int uid = reader.readInt();
					String name = reader.readUtf8String();
					byte[] siPortrait = reader.readBytes(2);
					String signature = reader.readUtf8String();
					byte gender = reader.readByte();
					FriendEntry user = objMgr.getUser(uid);
					user.setDraftText(name);
					user.setImageFile(siPortrait);
					user.setSubject(signature);
					user.setGender(gender);
					idList.add(uid);
				}
				break;
			case 3:
				// With no ids collected, the stored friend list is left as it is, but the sync
				// time is still recorded and the refresh still sent.
				if (idList.size() != 0) {
					m_service.getObjectManager().replaceFriendsAll(idList);
					idList = new ArrayList<Integer>();
				}
				
				{
					m_service.getObjectManager().getCacheMgr().setTypeF(TimeUtil.getElapsedSeconds());
				}

				m_service.getObjectManager().getBgS().sendNotifyRefresh();
				break;
			default:
				break;
		}
	}
}
