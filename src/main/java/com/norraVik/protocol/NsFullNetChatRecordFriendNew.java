/*
 * Builds command 0x62a requests for a friend's history. Sub-command 0 asks for the highest record
 * index. Sub-command 2 asks for records from a start index, skipping ids already held. Sub-command
 * 5 asks for chat images in a sequence range. Every static sender fetches the shared instance
 * registered under CMD, fills only the fields its sub-command writes, then calls send. m_fid is
 * the one field every path sets, so other fields keep values from earlier requests. Replies go to
 * handleFullNetChatFriendNew.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取好友消息记录  命令 0x62a
 */
public class NsFullNetChatRecordFriendNew extends CCBaseSubProtocol {
	public static final int CMD = 0x62a;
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
	 * The count defaults to 255, the largest value that survives the one-byte cast in onSend
	 * unchanged; 256 would go out as 0.
	 */
	private int count = MAX_REQUIRE;
	private int min_seq;
	private int max_seq;
	
	public NsFullNetChatRecordFriendNew(CoService _service) {
		super(CMD, _service);
		m_mgr= new ReceiveChatMsgHandler(_service);
	}
	
	/**
	 * Only the friend id matters for this request, so setFid leaves every other field as it was.
	 */
	public static void sendNsFUllNetChatRecordMaxRecordIndex(CoService _service, int fid){
		NsFullNetChatRecordFriendNew _tmp = (NsFullNetChatRecordFriendNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setFid(fid);
		_tmp.send(GET_MAX_RECORD_INDEX);
	}
	
	private void setFid(int fid){
		m_fid = fid;
	}
	
	/**
	 * _startId becomes m_startNum, and _reqNum is written through setlowhalfInt.
	 */
	public static void sendNsFullNetChatRecordExceptExist(CoService _service, int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		NsFullNetChatRecordFriendNew _tmp = (NsFullNetChatRecordFriendNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setParams(_fid, _startId, _reqNum, _direct, _listExist);
		_tmp.send(GET_RECORD_BY_INDEX_EXCEPT_EXIST);
	}

	/**
	 * _time, _count and the min and max sequences go to the image fields, which only sub-command 5
	 * reads.
	 */
	public static void sendNsGetAllChatImage(CoService _service, int _fid, int _time, int _count, int _min, int _max){
		NsFullNetChatRecordFriendNew _tmp = (NsFullNetChatRecordFriendNew) _service.getCCProtocolHandler().
				getCCProtocol(CMD);
		_tmp.setParams(_fid, _time, _count, _min, _max);
		_tmp.send(GET_ALL_CHAT_IMAGE);
	}
	
	private void setParams(int _fid, int _time, int _count, int _min, int _max){
		m_fid = _fid;
		time = _time;
		count = _count;
		min_seq = _min;
		max_seq = _max;
	}

	private void setParams(int _fid, int _startId, int _reqNum, byte _direct, List<Integer> _listExist){
		m_fid = _fid;
		// Stores the caller's list reference rather than a copy.
		listExist = _listExist;
		m_startNum = _startId;
		reqNum = _reqNum;
		direct = _direct;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch(_subCMD){
		case GET_MAX_RECORD_INDEX:
			// Layout: friend id, then a fixed byte 3.
			_sendbuf.setint(m_fid);
			_sendbuf.setbyte((byte)3);
			break;
		case GET_RECORD_BY_INDEX_EXCEPT_EXIST:
			// Layout: byte 3, friend id, start index, request count, direct byte, then the
			// existing-id count and the ids themselves.
			_sendbuf.setbyte((byte)3);
			_sendbuf.setint(m_fid);
			_sendbuf.setint(m_startNum);
			_sendbuf.setlowhalfInt(reqNum);
			_sendbuf.setbyte(direct);
			
			// A null or empty list writes one 0, and the list [3, 5, 6] writes 3, 3, 5, 6.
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
				{
					// Layout: friend id, time, count as a single byte, min sequence, max sequence.
					_sendbuf.setint(m_fid);
					_sendbuf.setint(time);
					_sendbuf.setbyte((byte)count);
					_sendbuf.setint(min_seq);
					_sendbuf.setint(max_seq);
					// Logs the five values after they are written, for matching against the reply.
					Log.e("QiSH", m_fid + " " + time + " " + count + " " + min_seq + " " + max_seq);
					break;
				}
		}
		// Always returns true, whether or not the sub-command matched a case.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		CCLog.i("处理0x62a");
		m_mgr.handleFullNetChatFriendNew(_readbuf);
	}

}
