package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

/**
 * 通过手机号邀请员工。请求为 utf8 手机号，回复为 u8 结果, utf8 说明，说明以 StaffListMessage 子命令 11 发给前台。
 */
public class PhoneInviteProtocol extends ProtocolBase {

	private static final int CMD = 0x814;

	private String phone = null;

	public PhoneInviteProtocol(CoService service) {
		super(CMD, service);
	}

	public static void sendInvite(CoService service, String phone) {
		PhoneInviteProtocol protocol = (PhoneInviteProtocol) service.getProtocolHandler().getCCProtocol(CMD);
		protocol.phone = phone;
		protocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeUtf8String(this.phone);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buff) {
		byte result = buff.readByte();
		String desc = buff.readUtf8String();
		Logger2.info("protocol_info", "0x814, respond, result=" + result + ", desc=" + desc);

		StaffListMessage msg = StaffListMessage.createWithSubCmd(11);
		msg.setStaffResult(result);
		msg.setResultStr(desc);
		m_service.postProcessMessage(msg);
	}
}
