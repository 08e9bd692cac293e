/*
 * Handles the server notice for command 0x71C about calls placed while offline. A leading flag
 * byte of 1 means a sender ID and a timestamp follow, and these are stored as an offline call
 * message through the chat message manager.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

/**
 * 
 * 功能：
 * 拨打通话之后，接收离线拨打消息
 * 
 */
public class NsAudioUnconfirm extends CCBaseProtocol {

	private static final int CMD = 0x71C;// 1820

	public NsAudioUnconfirm(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		return false;
	}

	@Override
	public void onRespond(final ReadBuffer _readbuf) {
		CCLog.i("NsAudioUnconfirm _readbuf.length = " + _readbuf.getSize());
		int _still_send = _readbuf.getbyte();
		CCLog.i("NsAudioUnconfirm _still_send = " + _still_send);

		if(_still_send == 1){
			int _uid = _readbuf.getint();// 发送方ID 
			int _msgTime = _readbuf.getint();//消息时间戳  

			m_service.getChatMsgMgr().insertOfflineCallMsg(_uid, _msgTime);
		}
	}

}
