/*
 * Reads no payload and calls notifyFGRefreshAll on the remind cache. onSend writes nothing and
 * returns false.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.protocol.CCBaseProtocol;

/**
 * 消息提醒未完成条目刷新
 */

public class NsRemindRefreshDone extends CCBaseProtocol
{
	public static final int CMD = 0x55a;

	public NsRemindRefreshDone(CoService _service) {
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
		m_service.getCCObjectManager().getRemindBG().notifyFGRefreshAll();
	}

}
