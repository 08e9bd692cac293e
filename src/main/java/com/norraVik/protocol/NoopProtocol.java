/*
 * Registers command 1409 with an onSend that writes no body and returns true, and an onRespond
 * that ignores every reply.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class NoopProtocol extends ProtocolBase {

	public NoopProtocol(CoService service) {
		super(1409, service);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
        return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {

	}

}
