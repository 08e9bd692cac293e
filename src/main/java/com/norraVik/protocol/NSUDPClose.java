/*
 * Command 1409 sends a packet with only the header, since onSend adds nothing and returns true;
 * replies are ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NSUDPClose extends CCBaseProtocol
{
	public static final int CMD = 1409;

	public static void sendNSUDPClose(CCProtocolHandler _hnd)
	{
		// Looks up the instance registered for CMD in the given handler.
		NSUDPClose _tmp = (NSUDPClose) _hnd.getCCProtocol(CMD);
		_tmp.send();
	}

	public NSUDPClose(CoService _service)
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
