/*
 * Receives the server's lock state and stores it in the background data manager; it sends nothing,
 * as onSend returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class LockStateProtocol extends ProtocolBase {
	
	public LockStateProtocol(CoService service) {
		super(1942, service);
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		byte subCmd = reader.readByte();
		switch (subCmd) {
			case 1:
				byte state = reader.readByte();
				boolean isLock = false;
				// The mapping is inverted: a state byte of 0 means locked, and any other value,
				// such as 1, means unlocked.
				if (state == 0) {
					isLock = true;
				}
				Logger2.info("protocol_info", "0x796, respond, state=" + state + ", isLock=" + isLock);
				m_service.getBackgroundDataMgr().getDataMgr().setLocked(isLock);
				break;
			default:
					break;
		}
	}
}
