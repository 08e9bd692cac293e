/*
 * Sends a leave request for a discussion group (code 866) and applies the server's reply to local
 * state. Both static senders fill the shared instance's group and user ids before send, and onSend
 * writes them in that order. If the uid in the reply is the current account, the handler marks the
 * group read, drops its recent entry and removes all local records of it. Otherwise it removes
 * only that member and puts a system notice into the group chat.
 */
package com.norraVik.protocol.group;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.pack.GroupNoticePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.ProtocolBase;

/**
 * 退出讨论组
 * 
 */
public class DisGroupExitProtocol extends ProtocolBase {
	/**
	 * Both ids start at -1 and keep the values from the last send until they are overwritten.
	 */
	private int m_groupId = -1;
	private int m_userId = -1;

	/**
	 * Unlike sendExit, the user id here is parsed from a hash key rather than taken from the
	 * current account.
	 */
	public static void sendExitByStrings(CoService co, String userHashKey, String groupHashKey) {
		DisGroupExitProtocol protocol = (DisGroupExitProtocol) co.getProtocolHandler().getCCProtocol(866);

		protocol.m_groupId = BaseChatObject.parseHashId(groupHashKey);
		protocol.m_userId = BaseChatObject.parseHashId(userHashKey);

		protocol.send();
	}

	/**
	 * The user id is the current account's id, taken from the service's message key holder.
	 */
	public static void sendExit(CoService co, int gid) {
		DisGroupExitProtocol protocol = (DisGroupExitProtocol) co.getProtocolHandler().getCCProtocol(866);

		protocol.m_groupId = gid;
		protocol.m_userId = co.getMsgKeyHolder().userId;

		protocol.send();
	}

	public DisGroupExitProtocol(CoService coService) {
		super(866, coService);
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeInt(this.m_groupId);
		out.writeInt(this.m_userId);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		int groupId = rr.readInt(); // 群号
		int uid = rr.readInt(); // 用户id
		// The result is read and logged, but it does not affect which branch runs below.
		int result = rr.readInt();
		// logicCmdId is used as both the client and server time of the notice built in the
		// other-member branch.
		int logicCmdId = rr.readInt();

		Logger2.debug(groupId + " / uid = " + uid + "" + result);
		CCObjectManager objM = m_service.getObjectManager();
		DiscussGroup disGroup = m_service.getObjectManager().getDisGroup(groupId);

		Logger2.debug("NsDisGroupExit contain uid");

		if (objM.isCurrentAccount(uid)) {
			// Marks messages read up to the current elapsed seconds, with no specific message
			// given, and only when something is unread.
			if (disGroup.getUnreadCount() > 0) {
				disGroup.markReadUpTo((com.norraVik.chatMsg.ChatMsg) null, TimeUtil.getElapsedSeconds());
			}
			objM.getAccountBG().ensureLoaded(disGroup.getHashKey());
			// Posts a type-5 group request keyed by the type-2 hash key for this group id, then a
			// type-9 LoginCmd carrying the group's own hash key.
			GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(5,
					BaseChatObject.makeHashKey(2, groupId));
			m_service.postProcessMessage(request);

			LoginCmd recentCmd = LoginCmd.create(9);
			Logger2.debug(disGroup.getHashKey() + "");
			recentCmd.setHashKey(disGroup.getHashKey());
			m_service.postProcessMessage(recentCmd);

			// Removal runs in this order: the object manager entry, then the friend group followed
			// by a type-2 list notification, then the stored chat history for the group.
			objM.removeDisGroup(groupId);

			objM.getBgT().removeFriendGroup(groupId);
			objM.getBgT().notifyGroupList(2);

			m_service.getDatabaseManager().getChatHistoryTable().deleteGroup(groupId);

		} else {
			// A uid that is not in the member set skips the removal and its type-4 request, but
			// the notice below is still delivered.
			if (disGroup.containsMember(uid)) {
				disGroup.removeMember(uid);

				GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(4,
						BaseChatObject.makeHashKey(2, groupId));
				request.setSingleHashKey(BaseChatObject.makeHashKey(0, uid));
				m_service.postProcessMessage(request);
			}

			// Builds a local system notice (display type 5, receiver type 2, sender is the current
			// account) marked read, unsent and draft, and hands it to the chat message manager as
			// a received message.
			ChatMsg msg = new ChatMsg(m_service);
			msg.setSendID(m_service.getMsgKeyHolder().userId);
			msg.setRecType(2);
			msg.setRecID(groupId);
			msg.setClientTime(logicCmdId);
			msg.setServerTime(logicCmdId);
			msg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
			msg.setDisplayType(5);
			msg.computeDataFromOriginalString(GroupNoticePacker.buildMemberAddMsg(m_service, 2, new int[]{uid}));
			msg.setSent(false);
			msg.setIsRead(true);
			msg.setDeleted(false);
			msg.setDraft(true);
			m_service.getChatMsgManager().receiveMsg(msg);

		}

	}

}
