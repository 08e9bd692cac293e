package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsMutiPlatform extends CCBaseProtocol
{
	public static final int CMD = 0x597;

	public NsMutiPlatform(CoService _service)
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
		int _platform = _readbuf.getbyte();
		int _uid = _readbuf.getint();
		int _state = _readbuf.getbyte();
		CCLog.d("platform : " + _platform + " / uid : " + _uid + " / state : " + _state + " / muid : " + m_service.getLSParser().m_userID);
		
			if(_platform == 1)
			{
				if(_state == 1)
				{
					m_service.getSettingData().m_pcOnLine = true;
				}
				else
				{
					m_service.getSettingData().m_pcOnLine = false;
				}
			}
	}
}
