/*
 * Sets and syncs the shield state of web visitors on command 1877. sendShieldSetting stores a uid
 * and a shield type in the registered instance, and onSend writes them as an int and a byte. Reply
 * sub 1 applies one user's new state; status 0 also takes the user out of its group and loads
 * their conversation. Reply sub 2 carries the server's full list, which is checked against local
 * group 103, and the changed entries are broadcast in one ItemListMessage.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginCmd;

public class WebVisitorShieldProtocol extends ProtocolBase {
	private int uid = 0;
	private int shieldType = 0;

	public static void sendShieldSetting(CoService service, int uid, int shieldType) {
		WebVisitorShieldProtocol p = 
					(WebVisitorShieldProtocol) service.getProtocolHandler().getCCProtocol(1877);
		p.setUid(uid);
		p.setShieldType(shieldType);
		p.send();
		Logger2.info("webVisitor", "0x755, send, uid="+uid+", shieldType="+shieldType);
	}
	public WebVisitorShieldProtocol(CoService service) {
		super(1877, service);
	}

	private void setUid(int uid) {
		this.uid = uid;
	}
	
	private void setShieldType(int shieldType) {
		this.shieldType = shieldType;
	}
	
	@Override
	public boolean onSend(WriteBuffer body) {
		body.writeInt(uid);
		body.writeByte((byte) shieldType);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		int subType = body.readByte();
		switch(subType) {
		case 0x1: {
			int id = body.readInt();
			int shieldStatus = body.readByte();
			Logger2.info("webVisitor", "0x755-0x1, respond, uid="+id+", shieldType="+shieldStatus);
			FriendEntry friend = m_service.getObjectManager().getUser(id);
			// The shield status is kept in the entry's sort level.
			friend.setSortLevel(shieldStatus);
			m_service.sendObjectMessageRaw(friend);
			// For status 0, the conversation for the type 0 hash key is loaded, the group id is
			// cleared to -1, and a LoginCmd of sub 9 is posted for the same key.
			if (shieldStatus == 0){
				String hk = BaseChatObject.makeHashKey(0, id);
				m_service.getObjectManager().getAccountBG().ensureLoaded(hk);
				friend.setGroupId(-1);
				m_service.getObjectManager().replaceFriend(id);
				
				LoginCmd cmd = LoginCmd.create(9);
				cmd.setHashKey(BaseChatObject.makeHashKey(0, id));
				m_service.postProcessMessage(cmd);
			}
			break;
		}
		case 0x2: {
			CCObjectManager objMgr = m_service.getObjectManager();
			String localData = "";
			FriendList webVisitors = objMgr.getFriendSp(103);
			// Starts as a copy of every local visitor id. Ids listed by the server are removed
			// below, so the ids left over are local visitors the server did not list.
			ConcurrentObjectList<Integer> localVisitors = new ConcurrentObjectList<Integer>();
			// 遍历本地访客列表
			for(int i=0; i<webVisitors.getFriendCount(); i++){
				localVisitors.add(webVisitors.getFriendIdAt(i));
				FriendEntry friend = webVisitors.getFriend(i);
				localData = localData + ",[" + friend.getHashKey() + ":" + friend.getSortLevel() + "]";
			}
			
			ItemListMessage report = ItemListMessage.ofSubCmd(3);
			int datalistItemCount = 0;
			int netVisitorNum = body.readShort();
			String netData = localData+" netDataForShield = [";
			boolean needUpdate = false;
			for(int i=0; i<netVisitorNum; i++) {
				int userId = body.readInt();
				netData = netData + "," + userId;
				FriendEntry netFriend = objMgr.getUser(userId);
				// Server ids missing from the local group are added to group 103 and cause a
				// refresh later.
				if (!webVisitors.containsFriend(userId)) {
					netFriend.setGroupId(103);
					webVisitors.addFriend(userId);
					needUpdate = true;
				}
				// Every id the server lists gets sort level 1. Only entries whose level changes
				// are written to the report, each at the next slot.
				if (netFriend.getSortLevel() != 1) {
					netFriend.setSortLevel(1);
					netFriend.writeToPacket(report, datalistItemCount);
					datalistItemCount++;
				}
				localVisitors.remove(userId);
			}
			Logger2.info("webVisitor", "0x755-0x2, respond, localData = "+netData+"]");
			for(int i=0; i<localVisitors.size(); i++) {
				int id = localVisitors.get(i);
				FriendEntry friend = objMgr.getUser(id);
				// Leftover local ids still at level 1 drop to 2. For example, with local visitors
				// 7 and 9 and a server list of [7], id 9 remains, and it changes from 1 to 2 if
				// its level was 1.
				if (friend.getSortLevel() == 1) {
					friend.setSortLevel(2);
					friend.writeToPacket(report, datalistItemCount);
					datalistItemCount++;
				}
			}
			// 发送数据变更广播
			if (datalistItemCount != 0){
				m_service.postProcessMessage(report);
			}
			if (needUpdate) {
				objMgr.getBgS().sendNotifyRefresh();
			}
			break;
		}
		}
	}
}
