/*
 * Asks the server for the member ids of one group under code 2089, using sub-command 0, and passes
 * the returned ids on to the group manager. requestGroupMembers stores the group id and sub type
 * on the registered instance before sendWithSub, and packBody writes those stored fields.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.protocol.MultiSubProtocol;

public class GroupMemberIdsProtocol extends MultiSubProtocol {
	private int m_groupID = 0;
	private int m_subType = 0;

	public GroupMemberIdsProtocol(CoService service) {
		super(2089, service);

	}

	public static void requestGroupMembers(CCProtocolHandler protocolHandle, int groupID, int subType) {
		GroupMemberIdsProtocol protocol = (GroupMemberIdsProtocol) protocolHandle
				.getCCProtocol(2089);
		protocol.setGroupId(groupID);
		protocol.setSubType(subType);
		protocol.sendWithSub(0);
	}

	private void setGroupId(int groupID) {
		this.m_groupID = groupID;
	}

	private void setSubType(int type) {
		this.m_subType = type;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer body) {
		switch (subCmd) {
		case 0:
			body.writeInt(this.m_groupID);
			// The sub type is written as a short, followed by the constant byte 3.
			body.writeShort(this.m_subType);
			body.writeByte((byte) 3);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		// The reply starts with the sub-command byte; only sub 0 is parsed, and any other value
		// leaves the rest of the body unread.
		byte subCmdId = body.readByte();

		CCObjectManager objMgr = m_service.getObjectManager();

		switch (subCmdId) {
		case 0:
			int gid = body.readInt();
			// Layout: int group id, short count, that many ints, then one byte. A count of 3 reads
			// three ids before the trailing byte.
			int len = body.readShort();
			int[] ids = new int[len];
			Logger2.verbose("testCreateNormalGroup, 0x829-0x0, len= " + len);
			for (int i = 0; i < len; i++) {
				ids[i] = body.readInt();
			}

			body.readByte(); // 这几个字节
			objMgr.getBgV().sendGroupMembersUpdate(gid, ids);
			break;

		default:
			break;
		}

	}

}
