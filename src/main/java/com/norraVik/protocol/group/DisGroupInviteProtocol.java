/*
 * Invites a list of users into a discussion group (code 868) and processes the server's report of
 * who was added. sendInvite stores the group id and uid array on the handler's shared instance
 * before send; onSend writes the id, a one-byte count and each uid. The reply adds each listed uid
 * to the local group and posts a type-3 request per uid. It then inserts one notice into the group
 * chat, whose text depends on whether the current account was the inviter.
 */
package com.norraVik.protocol.group;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.pack.GroupNoticePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.ProtocolBase;

import java.util.LinkedList;
import java.util.List;

public class DisGroupInviteProtocol extends ProtocolBase {
	public static void sendInvite(CoService coService, int groupId, int[] userIdList) {
		DisGroupInviteProtocol protocol = (DisGroupInviteProtocol) coService.getProtocolHandler().getCCProtocol(
				868);

		protocol.setGroupId(groupId);
		protocol.setInviteUids(userIdList);

		protocol.send();
	}

	public DisGroupInviteProtocol(CoService coService) {
		super(868, coService);
	}

	private int groupId;
	private int[] inviteUids;

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	private void setInviteUids(int[] userIdList) {
		// Only the reference to the caller's array is stored, and onSend reads it when it runs.
		this.inviteUids = userIdList;
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeInt(groupId);
		// The count takes one byte, and every uid in the array is written after it.
		out.writeByte((byte) inviteUids.length);
		for (int id : inviteUids) {
			out.writeInt(id);
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		int groupId = rr.readInt();
		DiscussGroup discussGroup = m_service.getObjectManager().getDisGroup(groupId);

		// The reply count is a short, unlike the one-byte count in the request.
		int uidCount = rr.readShort();
		List<Integer> inviteUidList = new LinkedList<Integer>();

		for (int i = 0; i < uidCount; ++i) {
			int uid = rr.readInt();
			// Each uid is followed by a UTF-8 string that is read and discarded.
			rr.readUtf8String();

			inviteUidList.add(uid);
			discussGroup.addMember(uid);
			GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(3,
					discussGroup.getHashKey());
			request.setSingleHashKey(BaseChatObject.makeHashKey(0, uid));
			m_service.postProcessMessage(request);
		}

		// The inviter id and the time follow the whole uid list, so the loop above must consume it
		// fully first.
		int inviterId = rr.readInt(); // 邀请者的id
		int clientTime = rr.readInt();// 操作时间

		Logger2.verbose("NsDisGroupInvite, onRespond, " + uidCount);

		ChatMsg msg = new ChatMsg(m_service);
		msg.setSendID(m_service.getMsgKeyHolder().userId);
		msg.setRecType(2);
		msg.setRecID(groupId);
		msg.setClientTime(clientTime);
		msg.setServerTime(clientTime);
		msg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
		msg.setDisplayType(5);

		boolean isInviterMe = (inviterId == m_service.getMsgKeyHolder().userId);
		// When the inviter is the current account, the notice comes from buildMemberJoinMsg with
		// the invited uids. Otherwise it comes from buildMemberKickMsg, which also takes the
		// inviter id.
		if (isInviterMe) {
			// 自己邀请的其他人进群
			msg.computeDataFromOriginalString(GroupNoticePacker.buildMemberJoinMsg(m_service, 2,
					inviteUidList));
		} else {
			msg.computeDataFromOriginalString(GroupNoticePacker.buildMemberKickMsg(m_service, 2, inviterId,
					inviteUidList));
		}

		msg.setSent(false);
		msg.setIsRead(true);
		msg.setDeleted(false);
		msg.setDraft(true);

		m_service.getChatMsgManager().receiveMsg(msg);

	}
}
