/*
 * Handles the server's close notice for command 0x0402: it reads a UTF-8 reason and a trailing
 * byte, stops further background logins, sends process message 7 to the activity process and
 * resets the voice and vibrate manager. onSend returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.SimplePM;

public class NsServerCloseNotify extends CCBaseProtocol
{
	/**
	 * 下线原因通知
	 */
	public final static int CMD = 0x0402; // 服务器关闭通知

	public NsServerCloseNotify(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendBuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readBuf)
	{
		String _str = _readBuf.getstringUTF8();
		_readBuf.getbyte();
		CCLog.i("NsServerCloseNotify " + _str);
		m_service.setNotNeedBGLoginAnyMore();
		m_service.sendMessageToActivityProcess(SimplePM
				.genProcessMsg(7));
		m_service.getVoiceVibrateMgr().resetManager();
	}

}
