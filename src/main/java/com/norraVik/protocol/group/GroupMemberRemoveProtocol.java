/*
 * Handles the server's notice that members were removed from a discussion group (code 878);
 * nothing is packed for sending. The reply lists the removed uids, and the handler first scans
 * them for the current account. If the current account is among them, the whole group is torn down
 * locally, as when leaving: it is marked read, its recent entry is dropped, and it is removed from
 * objects, the friend list and chat history. Otherwise each listed uid still in the group is
 * removed with a type-4 request, and one notice naming all listed uids is inserted.
 */
package com.norraVik.protocol.group;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.pack.GroupNoticePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.ProtocolBase;

public class GroupMemberRemoveProtocol extends ProtocolBase {
	public GroupMemberRemoveProtocol(CoService coService) {
		super(878, coService);
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		int groupId = rr.readInt();
		int uidCount = rr.readShort();
		// The array is sized from a short count. A count of zero leaves it empty and, in the
		// other-member branch, still produces a notice.
		int[] removeUidList = new int[uidCount];

		CCObjectManager objM = m_service.getObjectManager();
		DiscussGroup disGroup = m_service.getObjectManager().getDisGroup(groupId);
		boolean containsMe = false;

		for (int i = 0; i < uidCount; ++i) {
			removeUidList[i] = rr.readInt(); // uid
			if (removeUidList[i] == m_service.getMsgKeyHolder().userId) {
				containsMe = true;
			}
		}
		// An int between the uid list and the logic id is skipped.
		rr.readInt();
		int logicCmdId = rr.readInt();

		// If the current account is listed, no uid is removed one by one, because the whole group
		// is removed locally.
		if (containsMe) {
			// 自己被移除
			if (disGroup.getUnreadCount() > 0) {
				disGroup.markReadUpTo((com.norraVik.chatMsg.ChatMsg) null, TimeUtil.getElapsedSeconds());
			}
			objM.getAccountBG().ensureLoaded(disGroup.getHashKey());
			GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(5,
					BaseChatObject.makeHashKey(2, groupId));
			m_service.postProcessMessage(request);

			LoginCmd recentCmd = LoginCmd.create(9);
			recentCmd.setHashKey(disGroup.getHashKey());
			m_service.postProcessMessage(recentCmd);

			// Local cleanup follows the same order as leaving: the object entry, then the friend
			// group with a type-2 list notification, then stored chat history.
			objM.removeDisGroup(groupId);

			objM.getBgT().removeFriendGroup(groupId);
			objM.getBgT().notifyGroupList(2);

			m_service.getDatabaseManager().getChatHistoryTable().deleteGroup(groupId);
		} else {
			for (int uid : removeUidList) {
				// Uids no longer in the group are skipped, so a repeated notice posts no duplicate
				// type-4 requests, although the notice message is still added.
				if (disGroup.containsMember(uid)) {
					disGroup.removeMember(uid);

					GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(
							4,
							BaseChatObject.makeHashKey(2, groupId));
					request.setSingleHashKey(BaseChatObject.makeHashKey(0, uid));
					m_service.postProcessMessage(request);
				}
			}

			// logicCmdId is used as both the client and server time of the local notice.
			ChatMsg msg = new ChatMsg(m_service);
			msg.setSendID(m_service.getMsgKeyHolder().userId);
			msg.setRecType(2);
			msg.setRecID(groupId);
			msg.setClientTime(logicCmdId);
			msg.setServerTime(logicCmdId);
			msg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
			msg.setDisplayType(5);
			msg.computeDataFromOriginalString(GroupNoticePacker.buildMemberAddMsg(m_service, 2, removeUidList));
			msg.setSent(false);
			msg.setIsRead(true);
			msg.setDeleted(false);
			msg.setDraft(true);
			m_service.getChatMsgManager().receiveMsg(msg);
		}
	}

}
