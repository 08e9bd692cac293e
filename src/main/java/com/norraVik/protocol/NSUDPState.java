/*
 * Handles command 1410 with an int status: 1 calls SetCanStopAuth(true), anything above 1 stops
 * the voice session, and 0 or a negative value does nothing.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NSUDPState extends CCBaseProtocol
{
	public static final int CMD = 1410;

	public NSUDPState(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int result = _readbuf.getint();

		if (result == 1)
		{
			m_service.getRealTimeVoiceMgr().SetCanStopAuth(true);
		}

		if (result > 1)
		{
			m_service.getRealTimeVoiceMgr().StopRealTimeVoice();
		}
	}

}
