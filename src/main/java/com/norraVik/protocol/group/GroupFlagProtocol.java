/*
 * Sets a discussion group's message hint flag on the server (code 870) and applies the confirmed
 * value locally. sendFlagUpdate stores the group id and flag on the shared instance before send,
 * and onSend writes the id and then the flag as one byte. On a zero result, the flag from the
 * reply becomes the group's mode, the group is republished and a rebuilt friend-group packet is
 * posted.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.protocol.ProtocolBase;

/**
 * 设置讨论组的消息提示标志
 * 
 */
public class GroupFlagProtocol extends ProtocolBase {
	public static void sendFlagUpdate(CoService coService, int gid, int flag) {
		GroupFlagProtocol protocol = (GroupFlagProtocol) coService.getProtocolHandler().getCCProtocol(
				870);
		protocol.setGroupId(gid);
		protocol.setFlag(flag);

		protocol.send();
	}

	public GroupFlagProtocol(CoService coService) {
		super(870, coService);
	}

	private int groupId = -1;
	private int flag = -1;

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	private void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeInt(this.groupId);
		// Only the low eight bits of the flag are sent.
		out.writeByte((byte) this.flag);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		byte result = rr.readByte();
		// A nonzero result stops here without reading the rest of the reply, so the local mode
		// stays unchanged.
		if (result != 0) {
			return;
		}

		int groupId = rr.readInt();
		byte newFlag = rr.readByte();

		DiscussGroup disGroup = m_service.getObjectManager().getDisGroup(groupId);
		disGroup.setMode(newFlag);

		m_service.sendObjectMessageRaw(disGroup);

		GroupInfoRequest request = m_service.getObjectManager().getBgT().buildFriendGroupsPacket();
		m_service.postProcessMessage(request);
	}

}
