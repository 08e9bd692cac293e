/*
 * Sends command 2112 with a target id and a UTF-8 message, and turns the server's reply into an
 * EnterpriseInfoRequest with sub-command 1. sendApply sets both fields on the shared handler
 * instance before sending, and onSend writes them in that order.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class ApplyJoinCompanyProtocol extends ProtocolBase {
	private String message;
	private int targetId = -1;

	public ApplyJoinCompanyProtocol(CoService service) {
		super(2112, service);
	}

	/**
	 * 发送请求的消息
	 *
	 * @param service
	 * @param targetId
	 * @param message
	 */
	public static void sendApply(CoService service, int targetId, String message) {
		Logger2.wtf("debugTest", "YGD NsApplyJoinCompany(sendNsBatchActiveUser) : id=" + targetId + " msg=" + message);
		ApplyJoinCompanyProtocol p = (ApplyJoinCompanyProtocol) service
				.getProtocolHandler().getCCProtocol(2112);
		p.setTargetId(targetId);
		p.setMessage(message);
		p.send();
	}

	private void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	private void setMessage(String msg) {
		this.message = msg;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(this.targetId);
		buffer.writeUtf8String(this.message);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		// The reply order is result byte, message, then target id. The posted request carries all
		// three, so listeners get the id the server sent back, not the one stored in this
		// instance.
		int result = buffer.readByte();
		String msg = buffer.readUtf8String();
		int targetId = buffer.readInt();
		Logger2.info("protocol_info", "0x840, respond, id=" + targetId + ", " + result + ", " + msg);
		EnterpriseInfoRequest ret = EnterpriseInfoRequest.ofSubCmd(1);
		// This reports the targetId read above from the response.
		ret.setIntSlot1(targetId);
		ret.setIntSlot16(result);
		ret.setRetString(msg);
		m_service.postProcessMessage(ret);
	}

}
