/*
 * Handles an incoming call notice under command 0x601. It reads the caller uid and a server-made
 * connection id and stores the id. It then either starts ringing or, when the line is busy, logs
 * an entry instead. onSend returns false and writes nothing.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.processPM.RealTimeVoicePM;

public class NsSingleAudioRequest extends CCBaseProtocol
{
	public static final int CMD = 0x601;
	
	public NsSingleAudioRequest(CoService _service)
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
		int _uid =  _readbuf.getint(); 
         int _connectid = _readbuf.getint();   //服务器生成的connectid
         
         // Stored before the busy check, so the id is updated even when the call is turned away as
         // busy.
         m_service.getRealTimeVoiceMgr().setConnectID(_connectid);
         if(!m_service.isBusyLine())
         {
        	 RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(5);
        	 _pm.setHashKey(0, _uid);
        	 _pm.setConnectID(_connectid);
        	 m_service.sendMessageToActivityProcess(_pm);
        	 m_service.getRealTimeVoiceMgr().changeState(1);
        	 
        	 Friend _fn = m_service.getCCObjectManager().getFriend(_uid);
        	 CCNotificationMgr.showReceiveRealTimeVoice(m_service, _fn.getName(), _fn.getHashKey(), 1);
        	 m_service.playRingtoneAndVibrate(); // 语音通话接听提示铃声和震动提示
        	 
        	 m_service.getRealTimeVoiceMgr().receiveCallRequest(); // 设置延时回复时机
         }else
         {
        	 /**
        	  * 被拨方忙碌
        	  */
        	 m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 0, null);
        	 
         }
	}

}
