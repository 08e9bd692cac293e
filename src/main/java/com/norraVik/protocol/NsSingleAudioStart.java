/*
 * Places an outgoing call under command 0x600. sendNsSingleAudioStart stores the friend id on the
 * handler's instance and sends it followed by two fixed half-int values. The reply carries a
 * result code and a uid. Any non-zero code goes to a CCHandler, whose callback waits DELAY_TIME
 * before it stops the session, closes the call screen with a toast text matched to the code, logs
 * an entry, stops the beep and sets state -1. A zero code needs no action here.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.OnHandler;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.RealTimeVoicePM;

public class NsSingleAudioStart extends CCBaseProtocol
{
	private static final int ERROR_SERVER_NOT_ALLOW = 1;// 本服不允许语音通话
	private static final int ERROR_OPP_IS_NOT_IN_SERVER = 2; // 对方不在本服
	private static final int ERROR_USER_TALKING_IN_OTHER_PLATFORM= 3;// 本人已有端在语音通话
	private static final int ERROR_OPP_TALKING = 4;//  对方正在通话
	
	public static final int CMD = 0x600;
	
	private int m_paramFriendID = 0;
	private CCHandler m_msgHandler = null;
	/**
	 * 1000 * 3 = 3000 ms pass between the handler message and the teardown.
	 */
	private static final int DELAY_TIME = 1000 * 3;
	
	
	public static void sendNsSingleAudioStart(CCProtocolHandler _hnd, int _fid)
	{
		NsSingleAudioStart _tmp = (NsSingleAudioStart)_hnd.getCCProtocol(CMD);
		_tmp.setFriendID(_fid);
		_tmp.send();
	}
	
	public NsSingleAudioStart(CoService _service)
	{
		super(CMD, _service);
		m_msgHandler = new CCHandler();
		
		m_msgHandler.registerCallBack(new OnHandler() // 用handler 处理错误
		{
			
			@Override
			public void onHandler(final int _arg1, final int _arg2, Object _obj)
			{
				m_msgHandler.postDelay(new Runnable()
				{
					
					@Override
					public void run()
					{
						final int _uid = _arg1;
						m_service.getRealTimeVoiceMgr().StopRealTimeVoice();
						RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(2); // 音频界面发消息关闭界面
						
						// A code outside 1 to 4 leaves the toast text empty but still runs the
						// full teardown.
						String _str = "";
						switch (_arg2)
						{
						case ERROR_SERVER_NOT_ALLOW:
							_str = "本服不允许语音通话";
							break;
						case ERROR_OPP_IS_NOT_IN_SERVER:
							_str = "对方不在本服";
							break;
						case ERROR_USER_TALKING_IN_OTHER_PLATFORM:
							_str = "本人已有端在语音通话";
							break;
						case ERROR_OPP_TALKING:
							_str = "对方正在通话";
							break;
						default:
							break;
						}
						
						_pm.setToastStr(_str); 
						m_service.sendMessageToActivityProcess(_pm);
						m_service.getChatMsgMgr().insertCallMsg(true, true, _uid, 5, null); // 界面提示通话未接通
						
						m_service.getVoiceVibrateMgr().stopBeep(); // 停掉实时语音的拨打震动
						m_service.getRealTimeVoiceMgr().changeState(-1);
						
					}
				}, DELAY_TIME);
				
			}
		});
	}
	
	public void setFriendID(int _fid)
	{
		m_paramFriendID = _fid;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_paramFriendID);
		_sendbuf.setlowhalfInt(16000);
		_sendbuf.setlowhalfInt(16);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		/**
		 * 0x00 成功
		 * 0x01 失败，本服不允许语音通话
		 * 0x02 失败，对方不是本服用户
		 * 0x03 失败，本人已有端正在语音通话中
		 * 0x04 失败，对方正在语音通话中
		 * 失败时延时关闭通话界面并提示
		 */

		int _ret = _readbuf.getlowhalfInt();
		
		int _uid =  _readbuf.getint();
		CCLog.d("rtv NsSingleStart ret= " + _ret);
		
		if(_ret != 0x00)
		{
			m_msgHandler.sendMessage(0, _uid, _ret, null); // 关闭通话
		}
		
	}

}
