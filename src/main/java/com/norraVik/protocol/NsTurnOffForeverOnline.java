/*
 * Sends a request with no payload under command 1035. sendTurnOffForeverOnline fetches the
 * instance from the service's protocol handler, and any reply is ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsTurnOffForeverOnline extends CCBaseProtocol
{
	public static final int CMD = 1035;

	public static void sendTurnOffForeverOnline(CoService coService)
	{
		NsTurnOffForeverOnline _tmp = (NsTurnOffForeverOnline) coService.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.send();
	}

	public NsTurnOffForeverOnline(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{

	}

}
