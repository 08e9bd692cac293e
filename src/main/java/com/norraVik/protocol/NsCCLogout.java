/*
 * Sends a logout request with an empty body. The static helper fetches the shared instance for CMD
 * from the service's protocol handler and sends it. onSend adds nothing and returns true, and
 * onRespond ignores any reply.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

/**
 * 用户主动登出
 *
 */
public class NsCCLogout extends CCBaseProtocol {

	// msg==================================================================
	private static final int CMD = 1037;		   //登出
	// ==========================================================================
	
	
	//向服务器发送消息--------------------------------------------------------------
	public NsCCLogout(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendNsCCLogout(CoService _service){
		NsCCLogout _tmp = (NsCCLogout) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.send();
	}
	
	
	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		return true;
	}
	
	//解析回复的消息---------------------------------------------------------------
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
	}

}
