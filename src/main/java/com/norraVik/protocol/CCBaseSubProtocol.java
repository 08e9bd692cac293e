/*
 * Base for commands that carry a sub-command: the plain send() is disabled and only logs an error,
 * while send(int) writes the sub-command byte after the header before the subclass fills the rest
 * through onSend(int, SendBuffer).
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.SendBuffer;

public abstract class CCBaseSubProtocol extends CCBaseProtocol
{
	public CCBaseSubProtocol(int _cmd, CoService _service)
	{
		super(_cmd, _service);
	}

	@Override
	public boolean send()
	{
		CCLog.e("多子协议使用send发送需要加上子协议号");
		return false;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	/**
	 * 发包
	 * 
	 * @param _subCMD
	 */
	public void send(int _subCMD)
	{
		SendBuffer _sb = befordSend();
		// The cast keeps only the low 8 bits, so sub-command IDs must fit in one byte.
		_sb.setbyte((byte) _subCMD);

		if (onSend(_subCMD, _sb))
		{
			afterSend(_sb);
		}
	}

	/**
	 * 拼子协议，发包
	 * 
	 * @param _subCMD
	 * @param _sendbuf
	 * @return
	 */
	public abstract boolean onSend(int _subCMD, SendBuffer _sendbuf);
}
