/*
 * Builds command 0x726 requests for group message history from a start index, excluding ids the
 * caller already holds. The static sender stores its arguments on the instance registered under
 * CMD, then sends sub-command 2. onSend also has a sub-command 0 layout, but no sender in this
 * class prepares it. Replies go to handleFullNetChatDisGroupNew.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取群消息记录 命令字 0x726
 */
public class NsFullNetChatRecordDisGroupNew extends CCBaseSubProtocol {
	public static final int CMD = 0x726;
	public static final int GET_MAX_RECORD_INDEX = 0;
	public static final int GET_RECORD_BY_INDEX = 1;
	public static final int GET_RECORD_BY_INDEX_EXCEPT_EXIST = 2;
	
	private ReceiveChatMsgHandler m_mgr=null;
	private int m_fid;
	private int m_startNum;
	private int reqNum;
	private byte direct;
	private List<Integer> listExist = new ArrayList<Integer>();
	
	public NsFullNetChatRecordDisGroupNew(CoService _service) {
		super(CMD, _service);
		m_mgr= new ReceiveChatMsgHandler(_service);
	}

	/**
	 * The cast requires that the handler registered this class under 0x726.
	 */
	public static void sendNsFullNetChatRecordExceptExist(CoService _service, int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		NsFullNetChatRecordDisGroupNew _tmp = (NsFullNetChatRecordDisGroupNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setParams(_fid, _startId, _reqNum, _direct, _listExist);
		_tmp.send(GET_RECORD_BY_INDEX_EXCEPT_EXIST);
	}
	
	private void setParams(int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		m_fid = _fid;
		// Stores the list reference itself, so the list must not change before onSend writes it.
		listExist = _listExist;
		m_startNum = _startId;
		reqNum = _reqNum;
		direct = _direct;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch(_subCMD){
		case GET_MAX_RECORD_INDEX:
			// Layout: id followed by a fixed byte 3, the reverse order of the sub-command 2
			// header.
			_sendbuf.setint(m_fid);
			_sendbuf.setbyte((byte)3);
			break;
		case GET_RECORD_BY_INDEX_EXCEPT_EXIST:
			// Layout: byte 3, id, start index, request count, direct byte, then the existing-id
			// count and each id.
			_sendbuf.setbyte((byte)3);
			_sendbuf.setint(m_fid);
			_sendbuf.setint(m_startNum);
			_sendbuf.setlowhalfInt(reqNum);
			_sendbuf.setbyte(direct);
			// Null and empty lists both encode as a lone 0 count, so the server cannot tell them
			// apart.
			if( listExist != null && listExist.size() > 0){
				_sendbuf.setint(listExist.size());
				for(int i = 0; i < listExist.size(); i++){
					_sendbuf.setint(listExist.get(i));
				}
			}else{
				_sendbuf.setint(0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		CCLog.i("处理0x726");
		m_mgr.handleFullNetChatDisGroupNew(_readbuf);
	}

}
