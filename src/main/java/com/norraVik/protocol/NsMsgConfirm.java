/*
 * Tells the server that a conversation's messages have been read, then applies the server's
 * confirmation locally. setParams splits an object hash key into a type and an id, and the send
 * writes those with two timestamps. The reply names the object, which is then marked read with the
 * server time, has its updated data pushed to the activity, and has its unread count reset.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;

public class NsMsgConfirm extends CCBaseProtocol {
	public static final int CMD = 0x426;
	
	private byte m_paramTp = 0;
	private int m_paramId = 0;
	private int m_paramCliTime = 0;
	private int m_paramSerTime = 0;
	
	public NsMsgConfirm(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendNsMsgConfirm(CoService _service, String _hashKey, int _cliTime, int _serTime){
		NsMsgConfirm _tmp = (NsMsgConfirm) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.setParams(_hashKey, _cliTime, _serTime);
		_tmp.send();
	}
	
	/**
	 * The wire type is the local object type plus one, so local type 0 goes out as 1;
	 * convertParamTpToCCObjectType subtracts the one again on reply.
	 */
	private byte convertCCObjectTypeToParamTp(int _type){
		return (byte) (_type + 1);
	}
	
	private int convertParamTpToCCObjectType(byte _tp){
		return _tp - 1;
	}
	
	public void setParams(String _hashKey, int _cliTime, int _serTime){
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		m_paramTp = convertCCObjectTypeToParamTp(_tmp[0]);
		m_paramId = _tmp[1];
		
		m_paramCliTime = _cliTime;
		m_paramSerTime = _serTime;
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setbyte(m_paramTp);
		_sendbuf.setint(m_paramId);
		// Writes the later of the client and server times, so client 1200 and server 1000 gives
		// 1200; the server time itself follows.
		_sendbuf.setint(((m_paramCliTime > m_paramSerTime) ? m_paramCliTime : m_paramSerTime));
		_sendbuf.setint(m_paramSerTime);
		return true;
	}
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		byte _tp = _readbuf.getbyte();
		int _sid = _readbuf.getint();
		// Skips the echoed later-of-two time; only the following server time is used.
		_readbuf.getint();
		int _serTime = _readbuf.getint();
		int _type = convertParamTpToCCObjectType(_tp);
		CCobject _obj = m_service.getCCObjectManager().getObject(_type, _sid);
		
		_obj.setMsgAlreadyRead(null, _serTime);
		m_service.sendMsgToActivityUpdateCCObjectData(_obj);

		m_service.getChatMsgMgr().getOfflineMsgInfo().setNotReadNum(_obj.getHashKey(), 0, null, CCClock.getTimeEndOfWorld());
		
	}
}
