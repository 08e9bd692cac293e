/*
 * Sends this side's answer to an incoming call under command 0x602 and handles the server's result
 * code. Both static helpers fetch the handler's instance, set the uid, connection id and accept
 * flag, then send. Because onSend serialises those fields, setParam and setAccept must come before
 * send. Any non-zero result stops the voice session, the beep and the call screen, and resets
 * state to -1.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.RealTimeVoicePM;

public class NsSingleAudioRespond extends CCBaseProtocol
{
	public static final int CMD = 0x602;
	
	private int m_uid = -1;
	private int m_connectID = -1;
	/**
	 * Holds only 0 or 1; setAccept resets it on every call, so an earlier accept never carries
	 * into a refusal.
	 */
	private byte m_accept = 0x00; //0 拒绝
	
	public NsSingleAudioRespond(CoService _service)
	{
		super(CMD, _service);
	}
	
	public static void sendNsSingleAudioRespondAccept(CCProtocolHandler _hnd, int _uid, int _connectID)
	{
		NsSingleAudioRespond _tmp = (NsSingleAudioRespond)_hnd.getCCProtocol(CMD);
		_tmp.setParam(_uid, _connectID);
		_tmp.setAccept(true);
		_tmp.send();
	}
	
	public static void sendNsSingleAudioRespondRefuse(CCProtocolHandler _hnd, int _uid, int _connectID)
	{
		NsSingleAudioRespond _tmp = (NsSingleAudioRespond)_hnd.getCCProtocol(CMD);
		_tmp.setParam(_uid, _connectID);
		_tmp.setAccept(false);
		_tmp.send();
	}
	
	public void setParam(int _uid, int _connectID)
	{
		m_uid = _uid;
		m_connectID = _connectID;
	}
	
	public void setAccept(boolean _accept)
	{
		m_accept = (byte)(0x00);
		if(_accept == true)
		{
			m_accept = (byte)(0x01);
		}
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_uid);
		_sendbuf.setint(m_connectID);
		_sendbuf.setbyte(m_accept);
		
		// Only an accept appends the two fixed half-int values; a refusal ends after the flag
		// byte.
		if(m_accept > 0)
		{
			_sendbuf.setlowhalfInt(16000);
			_sendbuf.setlowhalfInt(16);
		}
		
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		
		// Code 0 returns at once and leaves the call running; 21, 22, 23 and any other code show a
		// toast, then fall through to the teardown.
		int _code = _readbuf.getunsignedbyte();
		CCLog.i("NsSingleAudioRespon _code = "+_code);
		switch(_code)
		{
			case 0:
				return;
				
			case 21: //21对方不是跟已方通话
				m_service.showToast("对方不是跟已方通话");
				break;
			case 22: //22connid没有对应
				m_service.showToast("connid没有对应");
				break;
			case 23://23己方已在通话状态
				m_service.showToast("己方已在通话状态");
				break;
			default:
				m_service.showToast("对方已取消会话");
				break;
		}
		
		m_service.getRealTimeVoiceMgr().StopRealTimeVoice();

		m_service.getVoiceVibrateMgr().stopBeep(); // 停响铃和震动
		RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(2); // 音频界面发消息关闭界面
		m_service.sendMessageToActivityProcess(_pm);
		m_service.getRealTimeVoiceMgr().changeState(-1);
	}
}
