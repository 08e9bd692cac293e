/*
 * Handles the server's send confirmation for command 0x0428: it reads type, target, client message
 * ID, send time and result, rebuilds the conversation hash key and reports the outcome to the
 * sending-message manager. onSend writes nothing and returns true.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;

public class NsSendMsgComfirmNew extends CCBaseSubProtocol
{
	public static final int CMD = 0x0428;

	public NsSendMsgComfirmNew(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{

		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int type = _readbuf.getbyte();
		int targetId = _readbuf.getint();
		int clientMsgId = _readbuf.getint();
		int sendtime = _readbuf.getint();
		int result = _readbuf.getbyte();
		// Wire type maps to hash-key type as 1 to 0, 2 to 3, 3 to 2, 4 to 1; any other type
		// returns before the server ID is read.
		if(result == 0) // 发送成功
		{
			String _hashKey;
			if(type == 1)
			{
				_hashKey = CCobject.makeHashKey(0,targetId);
			}
			else if(type == 2)
			{
				_hashKey = CCobject.makeHashKey(3,targetId);
			}
			else if(type == 3)
			{
				_hashKey = CCobject.makeHashKey(2,targetId);
			}
			else if(type == 4)
			{
				_hashKey = CCobject.makeHashKey(1,targetId);
			}
			else
			{
				return;
			}
			// For target 694038984 the pending message is fetched by key and send time and a
			// confirmation message built from it is delivered locally, before the send is
			// confirmed; a null pending message is skipped.
			if(targetId == 694038984) // 反馈组消息需要插一条确认消息
			{
				ChatMsg _oldMsg =m_service
						.getSendingMsgManager().getSendingMsg(_hashKey,sendtime);
				processFeedbackMsgConfirm(_oldMsg);
			}
			// The server-assigned ID follows the result byte only on success.
			int serverId = _readbuf.getint();
			CCLog.d("NsSendMsgConfirm serverId:" + serverId
					+ " clientMsgId:" + clientMsgId + " _hashKey:"
					+ _hashKey);
			m_service.getSendingMsgManager().onConfirmSendMsg(_hashKey,sendtime, clientMsgId, serverId, true);
		}
		else
		{
			// On failure only type 2 is reported back, with server ID 0 and success false; the
			// reason string is read for every type.
			if(type == 2)
			{
				String _hashkey = CCobject.makeHashKey(3,targetId);
				m_service.getSendingMsgManager().onConfirmSendMsg(_hashkey,sendtime, clientMsgId, 0, false);
			}
			String reason = _readbuf.getstring();
			CCLog.e("发送消息失败原因：" + reason);
		}

	}


	private void processFeedbackMsgConfirm(ChatMsg _oldMsg)
	{
		if(_oldMsg!= null)
		{
		
		ChatMsg _localMsg = m_service.getChatMsgMgr().getFeedbackConfirmMsg(_oldMsg);
		m_service.getChatMsgMgr().receiveMsg(_localMsg);
		}
	}
}
