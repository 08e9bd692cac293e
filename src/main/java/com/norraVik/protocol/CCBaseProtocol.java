/*
 * Base for request/response commands: each instance owns one command ID. send() creates a
 * SendBuffer stamped with that ID and the current user ID, lets the subclass fill it in onSend,
 * and only if that returns true finishes it and hands it to the protocol handler. Incoming packets
 * arrive through onHandle, which runs onRespond and then sets m_isCallRespond. That flag is shared
 * by the optional timeout thread and by WaitForReply, and both treat a flag that is still false as
 * no reply yet.
 */
package com.norraVik.protocol;

import android.os.SystemClock;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCHandler;
import com.norraVik.misc.OnHandler;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public abstract class CCBaseProtocol
{
	/**
	 * Pause in milliseconds between polls in WaitForReply when handlePackProtocol handles nothing;
	 * the same amount is added to the elapsed total.
	 */
	private static long SLEEP = 33;

	protected CoService m_service = null;
	protected CCProtocolHandler m_protocolhandler = null;
	protected boolean m_isCallRespond = false;
	protected int m_cmdID = -1;
	protected CCHandler m_handler = null;

	/**
	 * Reply timeout in milliseconds; zero or less means afterSend starts no timeout thread.
	 */
	protected int m_sendTimeOut = 0;

	protected CCHandler m_hnd = null;

	public CCBaseProtocol(int _cmdID, CoService _service)
	{
		m_cmdID = _cmdID;
		m_service = _service;
	}

	public int getCmdID()
	{
		return m_cmdID;
	}

	public void setCCProtocolHandler(CCProtocolHandler _protocolhandler)
	{
		m_protocolhandler = _protocolhandler;
	}

	public CCProtocolHandler getCCProtocolHandler()
	{
		return m_protocolhandler;
	}

	public void setTimeOut(int _timeOut)
	{
		m_sendTimeOut = _timeOut;
	}

	protected SendBuffer befordSend()
	{
		SendBuffer _sb = new SendBuffer();
		_sb.init(m_cmdID, m_service.getLSParser().m_userID);
		return _sb;
	}

	protected void afterSend(SendBuffer _sb)
	{
		_sb.finish();
		m_protocolhandler.request(_sb);

		// Cleared on each send so the timeout check and WaitForReply judge only the reply to this
		// request.
		m_isCallRespond = false;
		if (m_sendTimeOut > 0)
		{
			// The handler is created on the first timed send and reused by later ones.
			if (m_hnd == null)
			{
				m_hnd = new CCHandler();
				m_hnd.registerCallBack(new OnHandler()
				{

					@Override
					public void onHandler(int _arg1, int _arg2, Object _obj)
					{
						if (!m_isCallRespond)//如果没回调，才加入队列
						{
							onRespondTimeOut();
						}
					}
				});
			}

			// Sleeps out the timeout on its own thread, then posts to m_hnd; the flag is checked
			// again in the handler callback, so a reply that lands between the post and its
			// handling does not trigger onRespondTimeOut.
			new Thread()
			{
				@Override
				public void run()
				{
					SystemClock.sleep(m_sendTimeOut);
					if (!m_isCallRespond)//如果没回调，才加入队列
					{
						m_hnd.sendMessage();
					}
				}
			}.start();
		}
	}

	public boolean send()
	{
		SendBuffer _sb = befordSend();
		boolean _ret = onSend(_sb);
		if (_ret)
		{
			afterSend(_sb);
		}

		return _ret;
	}

	/**
	 * onHandle会在接受线程触发
	 * 
	 * @param _readbuf
	 */
	public void onHandle(ReadBuffer _readbuf)
	{
		onRespond(_readbuf);
		// The flag is set only after onRespond returns, so a waiter sees the reply only once it
		// has been handled.
		m_isCallRespond = true;
	}

	/**
	 * 等待回包
	 * 
	 * @param _waitTime
	 * @return
	 */
	public boolean WaitForReply(long _waitTime)
	{
		// Elapsed time counts handling time plus sleeps, e.g. a wait of 100 with no packets sleeps
		// at 0, 33, 66 and 99 and then stops at 132, returning true; a false result means a reply
		// arrived.
		long _time = 0;
		while (_time < _waitTime && !m_isCallRespond)
		{
			long _ctime = System.currentTimeMillis();
			boolean _ret = m_protocolhandler.handlePackProtocol();

			_time += (System.currentTimeMillis() - _ctime);

			if (!_ret)
			{
				SystemClock.sleep(SLEEP);
				_time += SLEEP;
			}
		}

		return !m_isCallRespond;
	}

	/**
	 * 回包超时回调<br>
	 * 回包之前没收到包都会触发
	 */
	public void onRespondTimeOut()
	{
		return;
	}

	public abstract boolean onSend(SendBuffer _sendbuf);

	public abstract void onRespond(ReadBuffer _readbuf);
}
