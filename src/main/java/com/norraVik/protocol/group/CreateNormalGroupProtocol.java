/*
 * Handles the server's replies to the normal group creation command and sends nothing itself. Each
 * reply gives a sub-command, a group id, one skipped byte and a result byte. A failed create posts
 * a ContactSortPM carrying the group id, result code and user type. An assign reply resets the
 * group's members and requests a group sync on success, then posts a GroupApplyPM in either case.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.protocol.ProtocolBase;

public class CreateNormalGroupProtocol extends ProtocolBase
{
	public static final int NS_NOR_ONGOING_GROUP_CREATE = 0x750;

	public static final int SUB_CREATE_NORMAL_GROUP = 0;
	public static final int SUB_CREATE_NORMAL_GROUP_ASSIGN = 2;

	public CreateNormalGroupProtocol(CoService coService)
	{
		super(NS_NOR_ONGOING_GROUP_CREATE, coService);
	}

	@Override
	public boolean onSend(WriteBuffer writeBuffer)
	{
		// Returns false without writing into the buffer, because this class only reads replies.
		return false;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer)
	{
		int sub = readBuffer.readByte();
		int gid = readBuffer.readInt();
		readBuffer.readByte();// 跳过一个字节
		GroupApplyPM aPM;
		byte res = readBuffer.readByte();
		Logger2.verbose("testCreateNormalGroup, 0x750, subID= " + sub + ", res= " + res);
		switch ((byte) sub)
		{
			case SUB_CREATE_NORMAL_GROUP:
				// The user type byte is read before the result is checked, so the read position is
				// the same on success and on failure.
				byte dtUserType = readBuffer.readByte();
				if (res != 0) // 失败
				{
					ContactSortPM cPM = ContactSortPM.createType1(18);
					cPM.setOption(gid);
					cPM.setCode(res);
					cPM.setLevel(dtUserType);
					m_service.postProcessMessage(cPM);
				}
				break;
			case SUB_CREATE_NORMAL_GROUP_ASSIGN:
				aPM = GroupApplyPM.ofSubCmd(1);
				aPM.setId(gid);
				aPM.setApplyRes(res);
				if (res == 0) // 成功
				{
					// On success the cached member list is reset first, then the background helper
					// is asked to sync group gid.
					m_service.getObjectManager().getNorGroup(gid).resetMembers();
					m_service.getObjectManager().getBgV().sendGroupSync(gid);
				}
				// Posted for both outcomes, with the result code set on it so the receiver can
				// tell them apart.
				aPM.setCreateNormalGroupType(1);
				m_service.postProcessMessage(aPM);
				break;
			default:
				break;
		}
	}
}
