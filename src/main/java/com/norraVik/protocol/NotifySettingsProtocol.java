/*
 * Sends protocol 1666 with sub-command 2 to report three notification switches. sendFlags sets all
 * three fields on the handler's registered instance before sending. packBody writes each switch as
 * one byte, 1 for true and 0 for false, in the order online, message, vibrate. Replies are
 * accepted and ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class NotifySettingsProtocol extends MultiSubProtocol {
	private boolean onlineFlag;
	private boolean msgFlag;
	private boolean vibrateFlag;
	
	public NotifySettingsProtocol(CoService service) {
		super(1666, service);
		
		this.onlineFlag = false;
		this.msgFlag = false;
		this.vibrateFlag = false;
	}
	
	public static void sendFlags(CoService service, boolean onlineFlag, boolean msgFlag, boolean vibrateFlag) {
		CCProtocolHandler handler = service.getProtocolHandler();
		NotifySettingsProtocol protocol = (NotifySettingsProtocol)(handler.getCCProtocol(1666));
		protocol.setOnlineFlag(onlineFlag);
		protocol.setMsgFlag(msgFlag);
		protocol.setVibrateFlag(vibrateFlag);
		protocol.sendWithSub(2);
	}
	
	private void setOnlineFlag(boolean onlineFlag) {
		this.onlineFlag = onlineFlag;
	}
	
	private void setMsgFlag(boolean msgFlag) {
		this.msgFlag = msgFlag;
	}
	
	private void setVibrateFlag(boolean vibrateFlag) {
		this.vibrateFlag = vibrateFlag;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wb) {
		// Any other sub-command sends an empty body.
		switch (subCmd) {
		case 2:
			wb.writeByte((byte)(onlineFlag ? 1 : 0));
			wb.writeByte((byte)(msgFlag ? 1 : 0));
			wb.writeByte((byte)(vibrateFlag ? 1 : 0));
			break;
		}
		
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
	}

}
