/*
 * Builds command 0x727 requests for group history and chat images. The static senders cover
 * sub-command 2, which asks for records from a start index while listing ids already held, and
 * sub-command 5, which asks for images in a sequence range. Each sender fills the instance
 * registered under CMD through one of two setParams overloads, then calls send. For images, the
 * group id _gid is stored in m_fid, the same field the history path uses. onSend also writes a
 * sub-command 0 layout, but no sender here sets it up. Replies go to
 * handleFullNetChatNormalGroupNew.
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
 * 获取群消息记录 命令字 0x727
 */
public class NsFullNetChatRecordNormalGroupNew extends CCBaseSubProtocol {
	public static final int CMD = 0x727;
	public static final int MAX_REQUIRE = 0xff;
	public static final int GET_MAX_RECORD_INDEX = 0;
	public static final int GET_RECORD_BY_INDEX = 1;
	public static final int GET_RECORD_BY_INDEX_EXCEPT_EXIST = 2;
	public static final int GET_ALL_CHAT_IMAGE = 5;

	private ReceiveChatMsgHandler m_mgr=null;
	private int m_fid;
	private int m_startNum;
	private int reqNum;
	private byte direct;
	private List<Integer> listExist = new ArrayList<Integer>();
	private int time;
	/**
	 * Sent as one byte, so values above 255 wrap: 260 goes out as 4.
	 */
	private int count = MAX_REQUIRE;
	private int min_seq;
	private int max_seq;
	
	public NsFullNetChatRecordNormalGroupNew(CoService _service) {
		super(CMD, _service);
		m_mgr= new ReceiveChatMsgHandler(_service);
	}

	/**
	 * The cast requires that the handler registered this class under 0x727.
	 */
	public static void sendNsFullNetChatRecordExceptExist(CoService _service, int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		NsFullNetChatRecordNormalGroupNew _tmp = (NsFullNetChatRecordNormalGroupNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setParams(_fid, _startId, _reqNum, _direct, _listExist);
		_tmp.send(GET_RECORD_BY_INDEX_EXCEPT_EXIST);
	}

	public static void sendNsGetAllChatImage(CoService _service, int _gid, int _time, int _count, int _min, int _max){
		NsFullNetChatRecordNormalGroupNew _tmp = (NsFullNetChatRecordNormalGroupNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setParams(_gid, _time, _count, _min, _max);
		_tmp.send(GET_ALL_CHAT_IMAGE);
	}

	private void setParams(int _gid, int _time, int _count, int _min, int _max){
		// The group id shares m_fid with the history overload, so whichever overload ran last
		// decides the id sent.
		m_fid = _gid;
		time = _time;
		count = _count;
		min_seq = _min;
		max_seq = _max;
	}

	private void setParams(int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		m_fid = _fid;
		// Keeps the list reference, so the list is read only when onSend runs.
		listExist = _listExist;
		m_startNum = _startId;
		reqNum = _reqNum;
		direct = _direct;
	}
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch(_subCMD){
		case GET_MAX_RECORD_INDEX:
			// Layout: id then a fixed byte 3.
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
			// A null list and an empty list both write only a 0 count.
			if( listExist != null && listExist.size() > 0){
				_sendbuf.setint(listExist.size());
				for(int i = 0; i < listExist.size(); i++){
					_sendbuf.setint(listExist.get(i));
				}
			}else{
				_sendbuf.setint(0);
			}
			break;
			case  GET_ALL_CHAT_IMAGE:
				// This layout has no leading byte 3, and the count is truncated to a byte.
				_sendbuf.setint(m_fid);
				_sendbuf.setint(time);
				_sendbuf.setbyte((byte)count);
				_sendbuf.setint(min_seq);
				_sendbuf.setint(max_seq);
				break;
		}
		// Returns true for any sub-command, even one that writes no payload.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		CCLog.i("处理0x727");
		m_mgr.handleFullNetChatNormalGroupNew(_readbuf);
	}

}
