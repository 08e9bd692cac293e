/*
 * Sends an invite status under 0x808 as status int, flag byte and company int. It turns the reply
 * into staff-list message 9.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

public class SetInviteStatusProtocol extends ProtocolBase {
	public SetInviteStatusProtocol(CoService service) {
		super(0x808, service);
	}

	private int inviteTarget = -1;
	private int inviteStatus = 0;
	private int inviteFlag = -1;

	public static void sendInviteStatus(CoService service, int companyId, int status, int flag) {
		SetInviteStatusProtocol protocol = (SetInviteStatusProtocol) service.getProtocolHandler().getCCProtocol(0x808);
		// The companyId argument is stored as inviteTarget and written last.
		protocol.inviteTarget = companyId;
		protocol.setStatus(status, flag);
		protocol.send();
	}

	private void setStatus(int status, int flag) {
		inviteStatus = status;
		inviteFlag = flag;
	}

	@Override
	public boolean onSend(WriteBuffer send) {
		// The flag is narrowed to one byte, so only its low 8 bits are sent.
		send.writeInt(inviteStatus);
		send.writeByte((byte) inviteFlag);
		send.writeInt(inviteTarget);
		return true;
	}

	/**
	 * The reply is read as result byte, uid int, status byte and enterprise int. The message is
	 * posted for any result.
	 */
	@Override
	public boolean onRespond(int subCmd, ReadBuffer read) {
		byte result = read.readByte();
		int uid = read.readInt();
		byte _statusCode = read.readByte();
		int eid = read.readInt();

		StaffListMessage msg = StaffListMessage.createWithSubCmd(9);
		msg.setApplyId(uid, 0);
		msg.setCompanyId(eid, 0);
		// Result 0 becomes true. Any other value is passed as false, while the status and ids are
		// still set.
		msg.setStatusResult(result == 0);
		msg.setStaffStatus(_statusCode, 0);

		Logger2.error("NsSetInviteStatus(onRespond): result=" + _statusCode);

		m_service.postProcessMessage(msg);
		return true;
	}
}
