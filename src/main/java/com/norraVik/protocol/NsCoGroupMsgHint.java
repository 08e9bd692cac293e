/*
 * Sends and receives the message-hint flag for a company group. sendNsCoGroupMsgHint stores the
 * group id and flag on the handler instance registered for CMD and then sends; onSend writes both
 * as ints. The reply carries the same two ints in the same order. It is passed to CoGroupInfoBG,
 * which stores the flag and refreshes the UI.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.background.CoGroupInfoBG;

/**
 * 设置群消息(消息提示,不接受消息等)提示协议
 */
public class NsCoGroupMsgHint extends CCBaseProtocol {
	public static final int CMD = 0x530;
	
	private int m_coGroupId = -1;	// 群id
	/**
	 * Stays 0 until setMsgHintFlag is called.
	 */
	private int m_msgHintFlag;		// 消息提示标志
	
	public NsCoGroupMsgHint(CoService _service) {
		super(CMD, _service);
	}
	
	/**
	 * 设置群消息提示封装协议
	 */
	public static void sendNsCoGroupMsgHint(CCProtocolHandler _handler, int _gid, int _flag) {
		CCLog.d("发送0x530消息提示协议，gid: " + _gid + ", flag: " + _flag);
		NsCoGroupMsgHint protocol = (NsCoGroupMsgHint)_handler.getCCProtocol(CMD);
		protocol.setCoGroupId(_gid);
		protocol.setMsgHintFlag(_flag);
		protocol.send();
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(m_coGroupId);
		_sendbuf.setint(m_msgHintFlag);
		
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// The reply layout mirrors the request: group id, then flag.
		int gid = _readbuf.getint();
		int flag = _readbuf.getint();
		
		CCLog.d("收到0x530消息提示协议，gid: " + gid + ", flag: " + flag);
		
		CoGroupInfoBG coGroupInfoBG = m_service.getCCObjectManager().getCoGroupInfoBG();
		coGroupInfoBG.setCoGroupMsgHintAndRefreshUI(gid, flag);
	}
	
	private void setCoGroupId(int _gid) {
		m_coGroupId = _gid;
	}
	
	private void setMsgHintFlag(int _flag) {
		m_msgHintFlag = _flag;
	}

}
