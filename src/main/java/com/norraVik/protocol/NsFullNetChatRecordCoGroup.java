/*
 * Builds command 0x611 requests for group chat history. Each static sender fetches the instance
 * registered under CMD from the service's protocol handler, stores its arguments with setTime,
 * then calls send with a sub-command. onSend writes the stored fields in the layout that
 * sub-command needs. Because the fields live on that shared instance, setTime must come before
 * send. Replies are handed to ReceiveChatMsgHandler.handleFullNetChatCoGroup.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

/**
 * 获取群消息记录 命令字 0x611
 */
public class NsFullNetChatRecordCoGroup extends CCBaseSubProtocol {
	public static final int CMD = 0x611;
	public static final int GET_MSG_FROM_RANGE = 0;
	public static final int GET_MSGNUM_FROM_TIME_RANGE = 2;
	private ReceiveChatMsgHandler m_mgr=null;
	private int m_id=-1;
	private int m_num=0;
	private int m_stTime=0;
	private int m_endTime=0;
	
	public NsFullNetChatRecordCoGroup(CoService _service) {
		super(CMD, _service);
		m_mgr= new ReceiveChatMsgHandler(_service);
	}

	/**
	 * Passes 0 as the start time, so the window runs from 0 to _time, and _num limits how many
	 * records come back.
	 */
	public static void sendNsFullNetChatRecordCoGroupBeforeTime(CoService _service, int _id, int _num, int _time){
		NsFullNetChatRecordCoGroup.sendNsFullNetChatRecordCoGroup(_service, _id, _num, 0, _time);
	}
	
	private static void sendNsFullNetChatRecordCoGroup(CoService _service, int _id, int _num, int _stTime, int _endTime){
		// The cast requires that the handler registered an instance of this class under 0x611, or
		// it throws ClassCastException.
		NsFullNetChatRecordCoGroup _tmp = (NsFullNetChatRecordCoGroup) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setTime(_id,_num, _stTime, _endTime);
		_tmp.send(GET_MSG_FROM_RANGE);
	}
	public static void sendNsFullNetChatRecordNumCoGroupTimeRange(CoService _service, int _id, int _stTime, int _endTime){
		NsFullNetChatRecordCoGroup _tmp = (NsFullNetChatRecordCoGroup) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		// The count is 0 because the count-only layout never writes m_num.
		_tmp.setTime(_id, 0, _stTime, _endTime);
		_tmp.send(GET_MSGNUM_FROM_TIME_RANGE);
	}
	
	/**
	 * Overwrites all four fields at once, so nothing from an earlier request leaks into the next
	 * one.
	 */
	public void setTime(int _id, int _num, int _stTime, int _endTime){
		m_id = _id;
		m_num = _num;
		m_stTime = _stTime;
		m_endTime = _endTime;
	}
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		CCLog.e("0x611 " + m_id);
		switch(_subCMD){
		case GET_MSG_FROM_RANGE:
			// Layout: id, count, a fixed byte 3, start time, end time, with each int written in
			// this order.
			_sendbuf.setint(m_id);
			_sendbuf.setint(m_num);
			_sendbuf.setbyte((byte)3);
			_sendbuf.setint(m_stTime);
			_sendbuf.setint(m_endTime);
			break;
		case GET_MSGNUM_FROM_TIME_RANGE:
			// Layout: only id, start and end, with no count and no fixed byte.
			_sendbuf.setint(m_id);
			_sendbuf.setint(m_stTime);
			_sendbuf.setint(m_endTime);
			break;
		}
		// Returns true for every sub-command, including unknown ones that write nothing.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		m_mgr.handleFullNetChatCoGroup(_readbuf);
	}

}
