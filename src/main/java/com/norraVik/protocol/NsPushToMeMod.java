/*
 * Modifies an existing push-to-me rule, picked by index, with a new enabled flag, time range, date
 * string, and friend and group id lists. The helper stores the arguments on the shared instance
 * and calls send. The wire layout is the same one NsPushToMeAdd uses, under its own command. The
 * reply is a status byte followed, on success, by the updated id.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

import java.util.LinkedList;

public class NsPushToMeMod extends CCBaseProtocol {
	public static final int CMD = 0x608;
	
	private int m_index = 0;
	private boolean m_isValid = true;
	private int m_startTime = 0;
	private int m_endTime = 0;
	private String m_dateStr = null;
	/**
	 * The id lists are held by reference, not copied, so what gets sent is their content at the
	 * moment onSend runs.
	 */
	private LinkedList<Integer> m_friendIDs = null;
	private LinkedList<Integer> m_groupIDs = null;
	
	public NsPushToMeMod(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendPushToMeMod(CoService _service, int _index, boolean _isValid, int _startTime, int _endTime, String _dateStr, LinkedList<Integer> _friendIDs, LinkedList<Integer> _groupIDs){
		NsPushToMeMod _tmp = (NsPushToMeMod) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.setParams(_index, _isValid, _startTime, _endTime, _dateStr, _friendIDs, _groupIDs);
		_tmp.send();
	}
	
	public void setParams(int _index, boolean _isValid, int _startTime, int _endTime, String _dateStr, LinkedList<Integer> _friendIDs, LinkedList<Integer> _groupIDs){
		m_index = _index;
		m_isValid = _isValid;
		m_startTime = _startTime;
		m_endTime = _endTime;
		m_dateStr = _dateStr;
		m_friendIDs = _friendIDs;
		m_groupIDs = _groupIDs;
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){
		// Layout: the index as a low half int, a flag byte of 1 or 0, start and end ints, the date
		// string, then each list as a count and its ints. For example, one group and no friends
		// writes count 0, then count 1 and one int.
		_sendbuf.setlowhalfInt(m_index);
		_sendbuf.setbyte((byte) ((m_isValid == true) ? 1 : 0));
		_sendbuf.setint(m_startTime);
		_sendbuf.setint(m_endTime);
		_sendbuf.setstring(m_dateStr);
		// Both lists must be non-null here, because size() is called on each.
		_sendbuf.setlowhalfInt(m_friendIDs.size());
		for(int _i=0; _i < m_friendIDs.size(); ++_i){
			_sendbuf.setint(m_friendIDs.get(_i));
		}
		_sendbuf.setlowhalfInt(m_groupIDs.size());
		for(int _i=0; _i < m_groupIDs.size(); ++_i){
			_sendbuf.setint(m_groupIDs.get(_i));
		}
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		// Status 0 is success, and only then is the updated id read.
		boolean _ret = (_readbuf.getbyte() == 0) ? true : false;
		if(_ret == true){ //成功
			int _id = _readbuf.getlowhalfInt(); //更新的id（同客户端更新的id）
			
		}
		
	}
}
