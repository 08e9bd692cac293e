/*
 * Handles the server's notice that the account was added to a discussion group (code 865); nothing
 * is packed for sending. It reads the group id, name text, inviter uid and member uids, puts the
 * group in the friend-group list if it is missing, and fills in the name and members. It then
 * publishes the group object and saves the group to chat history. Only when the inviter is the
 * current account does it also set the recent-item entry, post a type-7 request with the group
 * name and insert a join notice.
 */
package com.norraVik.protocol.group;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.pack.GroupNoticePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.ProtocolBase;

import java.util.LinkedList;
import java.util.List;

/*
 * 加入讨论组,0x361
 * */
public class DisGroupJoinProtocol extends ProtocolBase {


	public DisGroupJoinProtocol(CoService coService) {
		super(865, coService);
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		// Writes nothing and returns false; this class has no sending helper of its own.
		return false;
	}

	@Override
	public boolean onRespond(int packetCode, ReadBuffer rr) {
		int gid = rr.readInt();
		String draftText = rr.readUtf8String();
		int inviterUid = rr.readInt();
		// The member count is one byte; exactly that many ints are read before the logic id that
		// follows them.
		byte uidSize = rr.readByte();
		DiscussGroup disG = m_service.getObjectManager().getDisGroup(gid);

		// The list notification goes out only when the group is newly added to the friend-group
		// list.
		if (!m_service.getObjectManager().getBgT().hasFriendGroup(gid)) {
			m_service.getObjectManager().getBgT().addFriendGroup(disG);
			m_service.getObjectManager().getBgT().notifyGroupList(2);
		}
		disG.setDraftText(draftText);

		List<Integer> uidList = new LinkedList<Integer>();
		for (int i = 0; i < uidSize; ++i) {
			int uid = rr.readInt();
			uidList.add(uid);
			disG.addMember(uid);
		}

		int logicCmdId = rr.readInt();
		m_service.sendObjectMessageRaw(disG);

		CCObjectManager objM = m_service.getObjectManager();
		if (objM.isCurrentAccount(inviterUid)) {
			// The recent-item entry is stamped with the current elapsed seconds.
			objM.getAccountBG().setItemIndex(disG.getHashKey(), TimeUtil.getElapsedSeconds(), false,true);
			GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(7,
					disG.getHashKey());
			request.setName(disG.getDraftText());
			m_service.postProcessMessage(request);


			ChatMsg msg = new ChatMsg(m_service);
			msg.setSendID(m_service.getMsgKeyHolder().userId);
			msg.setRecType(2);
			msg.setRecID(gid);
			msg.setClientTime(logicCmdId);
			msg.setServerTime(logicCmdId);
			msg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
			msg.setDisplayType(5);
			msg.computeDataFromOriginalString(GroupNoticePacker.buildMemberJoinMsg(m_service, 2, uidList));

			msg.setSent(false);
			msg.setIsRead(true);
			msg.setDeleted(false);
			msg.setDraft(true);

			m_service.getChatMsgManager().receiveMsg(msg);
		}

		// Runs for every inviter, after the in-memory group already holds its name and members.
		m_service.getDatabaseManager().getChatHistoryTable().saveGroup(objM, gid);
		return true;
	}

}
