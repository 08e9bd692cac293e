/*
 * Sends requests to turn push on or off for a friend or a company group, and applies the server's
 * reply. sendNsCoGroupPush stores the type, operation and target on the handler registered for
 * CMD, and onSend writes them as byte, byte, int. The reply repeats those three fields. Only
 * friend replies change local state: the friend's push flag is set, the cached friend is replaced
 * and the activity process is notified. Group replies are only logged.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;

/**
 * 0x631 设置群/好友是否推送
 */
public class NsCoGroupPush extends CCBaseProtocol{
	public static final int CMD = 0x631;
	
	public static final byte TYPE_HUMAN = 0x1;
	public static final byte OPE_REMOVE_PUSH = 0x0;
	public static final byte OPE_ADD_PUSH = 0x1;
	
	/**
	 * -1 marks the value as unset until setType runs. Only TYPE_HUMAN is tested against it here.
	 */
	private byte m_type = -1; 		// 类型, 1: 人, 0: 企业群
	private byte m_ope = -1;  		// 操作, 1: 添加, 0: 移除
	private int m_targetId = -1;  	// 目标id, 根据类型, 它可能是人ID或企业群ID
	
	public NsCoGroupPush(CoService _service) {
		super(CMD, _service);
	}
	
	/**
	 * 设置群/好友推送协议封装
	 * @param _handler      协议管理器
	 * @param _type         类型, 1: 人, 0: 企业群
	 * @param _ope          操作, 1: 添加, 0: 移除
	 * @param _targetId     目标id, 根据类型, 它可能是人ID或企业群ID
	 */
	public static void sendNsCoGroupPush(CCProtocolHandler _handler, byte _type, byte _ope, int _targetId){
		CCLog.d("发送0x631设置推送协议，" + (_type == TYPE_HUMAN ? "好友" : "企业群") +"ID: " + _targetId + ", 是否推送: " + (_ope == OPE_ADD_PUSH));
		NsCoGroupPush protocol = (NsCoGroupPush)_handler.getCCProtocol(CMD);
		protocol.setType(_type);
		protocol.setOperation(_ope);
		protocol.setTargetId(_targetId);
		protocol.send();
	}
	
	
	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setbyte(m_type);
		_sendbuf.setbyte(m_ope);
		_sendbuf.setint(m_targetId);
		
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// The reply layout mirrors the request: type byte, operation byte, target id.
		byte type = _readbuf.getbyte();
		byte ope = _readbuf.getbyte();
		int targetId = _readbuf.getint();
		
		CCLog.d("收到0x631设置推送协议，type: " + (type == TYPE_HUMAN ? "好友" : "企业群") + ", 是否推送: " + (ope == OPE_ADD_PUSH) + ", targeId: " + targetId);
		
		// 更新好友的推送设置
		if (type == TYPE_HUMAN) {
			Log.d("ccdev", "nscoGroupPush, respond, fid=" + targetId + " ope=" + ope);
			Friend _friend = m_service.getCCObjectManager().getFriend(targetId);
			// Any operation value other than OPE_ADD_PUSH turns push off for the friend.
			_friend.setIsPush(ope == OPE_ADD_PUSH);
			// The friend is re-cached after the flag change and before the activity process is
			// notified of it.
			m_service.getCCObjectManager().replaceFriend(targetId);
			m_service.sendMsgToActivityUpdateCCObjectData(_friend);
		}
	}
	
	private void setType(byte _type) {
		m_type = _type;
	}
	
	private void setOperation(byte _ope) {
		m_ope = _ope;
	}
	
	private void setTargetId(int _targetId) {
		m_targetId = _targetId;
	}

}
