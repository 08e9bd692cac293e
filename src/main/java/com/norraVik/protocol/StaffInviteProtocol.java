/*
 * Requests a staff invite under 0x802 by sending type and uid. On success it posts staff-list
 * message 7 with the link, QR address, company name and QR deadline.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

public class StaffInviteProtocol extends ProtocolBase {
	public StaffInviteProtocol(CoService service) {
		super(0x802, service);
	}

	private int staffUid;
	private int inviteType = 2;

	public static void sendStaffInvite(CoService service, int uid, int type) {
		StaffInviteProtocol protocol = (StaffInviteProtocol) service.getProtocolHandler().getCCProtocol(0x802);
		protocol.setStaffUid(uid);
		protocol.setInviteType(type);
		protocol.send();
	}

	private void setStaffUid(int uid) {
		staffUid = uid;
	}

	private void setInviteType(int type) {
		inviteType = type;
	}

	@Override
	public boolean onSend(WriteBuffer send) {
		// The type is written before the uid.
		send.writeInt(inviteType);
		send.writeInt(staffUid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer read) {
		byte result = read.readByte();
		// A non-zero result is only logged, and no message is posted.
		if (result == 0x0) {
			int uid = read.readInt();
			String shortUrl = read.readGbkString();
			// The second GBK string is read only to move past it, so later fields line up.
			read.readGbkString();
			String companyName = read.readUtf8String();
			int qrDeadline = read.readInt();
			String qrCodeUrl = read.readUtf8String();

			StaffListMessage msg = StaffListMessage.createWithSubCmd(7);
			// The uid from the reply is stored as the company id.
			msg.setCompanyId(uid, 0);
			msg.setLinkUrl(shortUrl);
			msg.setQrUrl(qrCodeUrl);
			Logger2.verbose("dev NsStaffInvite onRespond  qrCodeUrl=" + qrCodeUrl);
			msg.setCompanyName(companyName, 0);
			msg.setQrDeadline(qrDeadline);
			m_service.postProcessMessage(msg);
		} else {
			Logger2.error("NsStaffInvite(onRespond): result=" + result);
		}
	}
}
