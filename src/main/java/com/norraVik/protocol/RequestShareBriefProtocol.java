/*
 * Asks the server, under command 0x67C, for the brief of a share code. On result 0 it stores the
 * three returned UTF-8 strings in order and posts process message 44.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ProcessMsgPacket;

public class RequestShareBriefProtocol extends ProtocolBase {

	public RequestShareBriefProtocol(CoService service) {
		super(0x67C, service);
	}

	private String shareCode;

	/**
	 * The code stays on the shared instance and is read again in onRespond, so a new request
	 * before the reply changes which code the reply is checked against.
	 */
	public static void requestShareBrief(CoService service, String shareCode) {
		RequestShareBriefProtocol protocol = (RequestShareBriefProtocol) service.getProtocolHandler().getCCProtocol(0x67C);
		protocol.setShareCode(shareCode);
		protocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer send) {
		// The code is sent GBK-encoded, while the reply strings are read as UTF-8.
		send.writeGbkString(this.shareCode);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer read) {
		byte result = read.readByte();
		if (result == 0) {
			String networkUrl = read.readUtf8String();
			String resourceUrl = read.readUtf8String();
			String shareBriefJson = read.readUtf8String();

			// share_file (code, name, size) is the only table for share briefs, and FileMsgHandler reads
			// columns 1 and 2 as the file name and size, so the three strings are stored in reply order.
			m_service.getDatabaseManager().getSyncStateTable().insert(networkUrl, resourceUrl, shareBriefJson);

			String shareCode = this.shareCode;
			// Process message 44 is posted only for a non-null, non-empty code. An empty code
			// still stores the data.
			if (shareCode != null && shareCode.equals("") == false) {
				ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(44);
				m_service.postProcessMessage(pmp);
			}
		} else {
			// A non-zero result stores nothing and only logs the code that was sent.
			Logger2.error("\u8bf7\u6c42\u7f51\u76d8\u5206\u4eab\u7b80\u8981\u5931\u8d25\uff0c\u8be5\u77ed\u7801\u5df2\u53d6\u6d88(" + this.shareCode + ")");
			return;
		}
	}

	private void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}
}
