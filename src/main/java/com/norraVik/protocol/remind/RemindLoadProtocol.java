/*
 * Reacts to a command 1370 reply, without reading any payload, by enabling sync on the background
 * manager and then asking it to send all reminders. onSend writes nothing.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.protocol.ProtocolBase;

public class RemindLoadProtocol extends ProtocolBase {

	public RemindLoadProtocol(CoService service) {
		super(1370, service);
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		m_service.getObjectManager().getBgX().setSyncEnabled(true);
		m_service.getObjectManager().getBgX().sendAllReminders();
	}

}
