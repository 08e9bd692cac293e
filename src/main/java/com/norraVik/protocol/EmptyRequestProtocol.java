/*
 * Sends an empty request on command 1035 through the registered instance. onSend writes nothing
 * and returns true, and replies are ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/*
 * 空请求协议
 */

public class EmptyRequestProtocol extends ProtocolBase {

	public static void sendRequest(CoService service) {
		EmptyRequestProtocol p = (EmptyRequestProtocol) service.getProtocolHandler().getCCProtocol(1035);
		p.send();
	}

	public EmptyRequestProtocol(CoService service) {
		super(1035, service);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {
	}

}
