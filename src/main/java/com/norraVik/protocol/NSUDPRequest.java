/*
 * Command 1408 asks for a voice connection with an empty body. A zero result in the reply carries
 * a passcode, IP and port; these start the real-time voice session, set its state, notify the
 * activity process and stop the beep. Non-zero results are ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.RealTimeVoicePM;

public class NSUDPRequest extends CCBaseProtocol
{
	public static final int CMD = 1408;

	public static void sendNSUDPRequest(CCProtocolHandler _hnd)
	{
		NSUDPRequest _tmp = (NSUDPRequest) _hnd.getCCProtocol(CMD);
		_tmp.send();
	}

	public NSUDPRequest(CoService _service)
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
		byte ret = _readbuf.getbyte();

		if (ret == 0)// 请求成功
		{
			int _passcode = _readbuf.getint();
			String _ip = _readbuf.getstring();
			int _port = _readbuf.getlowhalfInt();

			// An empty IP falls back to the node server address already held by the LSParser.
			if (_ip.equals(""))
			{
				_ip = m_service.getLSParser().m_nodeServerIP;
			}

			m_service.getRealTimeVoiceMgr().StartRealTimeVoice(_ip, _port, _passcode);
			m_service.getRealTimeVoiceMgr().startListeningCall();

			m_service.getRealTimeVoiceMgr().changeState(2);
			// 后续链接状态
			RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(3);
			m_service.sendMessageToActivityProcess(_pm);
			m_service.showToast("开始语音通话");

			// getLastState() is read after changeState(2) above, and only a value of 0 makes the
			// device vibrate.
			if (m_service.getRealTimeVoiceMgr().getLastState() == 0)
			{
				m_service.getVoiceVibrateMgr().vibrateDevice();
			}

			m_service.getVoiceVibrateMgr().stopBeep();
		}
	}
}
