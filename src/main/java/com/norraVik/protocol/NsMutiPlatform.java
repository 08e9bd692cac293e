/*
 * Listens for a server notice that another platform of the user went online or offline; onSend
 * returns false, so it never sends. The notice holds a platform byte, a user id int and a state
 * byte. Only platform 1 is forwarded to the UI, with state 1 passed as true and any other state as
 * false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginCmd;

public class NsMutiPlatform extends ProtocolBase
{
	public static final int CMD = 0x597;

	public NsMutiPlatform(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(WriteBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int _platform = _readbuf.readByte();
		int _uid = _readbuf.readInt();
		int _state = _readbuf.readByte();
		CCLog.d("platform : " + _platform + " / uid : " + _uid + " / state : " + _state + " / muid : " + m_service.getMsgKeyHolder().userId);
		
			// The UI hears whether the PC client is online (LoginCmd sub 34).
			if(_platform == 1)
			{
				m_service.postProcessMessage(LoginCmd.createWithInFront(_state == 1));
			}
	}
}
