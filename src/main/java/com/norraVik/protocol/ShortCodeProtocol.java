/*
 * Queries a short code on command 0x72f. sendShortCodeQuery sends op 0x02 through the shared
 * instance, and the reply's code and id are stored as the offline file manager's login ticket.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * shortCode协议<br>
 * 査询 cmd=0x72f
 * */
public class ShortCodeProtocol extends ProtocolBase {

	public static void sendShortCodeQuery(CoService coService){
		ShortCodeProtocol protocol = (ShortCodeProtocol)coService.getProtocolHandler().getCCProtocol(0x72f);
		protocol.send();
	}
	
	public ShortCodeProtocol(CoService coService) {
		super(0x72f, coService);
	}

	/**
	 * 组包协议<br>
	 * op =0x02
	 * */
	@Override
	public boolean onSend(WriteBuffer buf) {
		buf.writeByte((byte)0x02);
		return true;
	}

	/**
	 * 解包操作<br>
	 * shortCode int<br>
	 * shortCodeId int<br>
	 * result byte
	 * */
	@Override
	public void onRespond(ReadBuffer buf) {
		int shortCode = buf.readInt();
		int shortCodeId = buf.readInt();
		byte result = buf.readByte();
		// Stored whatever the result byte says, with the code as its decimal string; for example
		// 4821 becomes "4821".
		m_service.getOfflineFileMgr().getLoginInfo().setTicket(String.valueOf(shortCode), shortCodeId);
		Logger2.debug("protocol_info", "0x72f, respond, shortCode="+shortCode+", "+shortCodeId+", "+result);
	}


}
