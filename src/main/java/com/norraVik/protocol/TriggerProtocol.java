/*
 * Sends protocol 1037 with an empty body through the handler's registered instance and ignores any
 * reply.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class TriggerProtocol extends ProtocolBase {
	public TriggerProtocol(CoService coService) {
		super(1037, coService);
	}
	
	public static void sendTrigger(CoService service) {
		CCProtocolHandler handler = service.getProtocolHandler();
		TriggerProtocol protocol = (TriggerProtocol)handler.getCCProtocol(1037);
		protocol.send();
	}
	
	@Override
	public boolean onSend(WriteBuffer wb) {
		// 无包体
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer rb) {
	}

}
