/*
 * Asks the server to start or stop forwarding messages for a group named by a "tag@ID" hash key.
 * The static sender keeps a per-key count in a static HashList and sends only when the count
 * allows it. CCobject.parseHashKey then splits the key into an object type and an ID, and the type
 * picks one of the six sub-commands. Every sub-command carries only the group ID. Replies are
 * ignored.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.protocol.CCBaseSubProtocol;

/**
 * 开启或关闭群组消息监听
 *
 */

public class NsCoGroupMonitor extends CCBaseSubProtocol{
	private static final int CMD 							= 0x0725;
	
	public static final int START_MONITOR_COGROUP_MSG 		= 0x01;
	public static final int STOP_MONITOR_COGROUP_MSG		= 0x02;

	public static final int START_MONITOR_DISGROUP_MSG 		= 0x03;
	public static final int STOP_MONITOR_DISGROUP_MSG		= 0x04;

	public static final int START_MONITOR_NORGROUP_MSG 		= 0x05;
	public static final int STOP_MONITOR_NORGROUP_MSG		= 0x06;

	
	private int m_paramGid = 0;

	
	/**
	 * Static, but created in the constructor, so the handler instance must exist before
	 * sendNsOptMonitorGroup runs; each new instance resets every count.
	 */
	private static HashList<String, Integer> m_hkToNums = null;
	
	/**
	 * 开启或关闭群组聊天监听
	 * @param _service
	 * @param _hashkey	tag@ID的字符串
	 * @param _isStart	true - 开启；false - 关闭
	 */
	public static void sendNsOptMonitorGroup(CoService _service, String _hashkey, boolean _isStart){
		// 如果实效的hashKey，不做任何处理
		if(null == _hashkey || _hashkey.equals("")){
			return;
		}
		
		if(!m_hkToNums.containsKey(_hashkey)){
			// A key seen for the first time starts at a count of 0.
			m_hkToNums.append(_hashkey, 0);
		}
		int _curCount= m_hkToNums.get(_hashkey);
		
		// Trace from a count of 0: start gives 1 and sends; a second start is dropped; stop gives
		// 0 and sends; stop again gives -1 and sends; a further stop is dropped.
		if ((_curCount < 0) && !_isStart) {
			return;
		} else if ((_curCount > 0) && _isStart) {
			return;
		}
		
		// The count changes before the type check below, so a key whose type is not 1, 2 or 3
		// changes the count but sends nothing.
		m_hkToNums.append(_hashkey, (_curCount + (_isStart ? 1 : -1)));
		
		// Index 0 holds the object type and index 1 holds the ID, as used below.
		int[] _idAndTypes = CCobject.parseHashKey(_hashkey);
		NsCoGroupMonitor _ret = (NsCoGroupMonitor)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamGid(_idAndTypes[1]);
		// 按hashKey中的对象类型选择子命令
		switch(_idAndTypes[0]){
		case 1:
			_ret.send(_isStart ? START_MONITOR_NORGROUP_MSG : STOP_MONITOR_NORGROUP_MSG);
			break;
		case 2:
			_ret.send(_isStart ? START_MONITOR_DISGROUP_MSG : STOP_MONITOR_DISGROUP_MSG);
			break;
		case 3:
			_ret.send(_isStart ? START_MONITOR_COGROUP_MSG : STOP_MONITOR_COGROUP_MSG);
			break;
		}
		
	}
	

	
	/**
	 * 设置群id
	 * @param _gid
	 */
	public void setParamGid(int _gid){
		m_paramGid = _gid;
	}

	public NsCoGroupMonitor(CoService _service) {
		super(CMD, _service);
		m_hkToNums = new HashList<String, Integer>();
	}


	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// All six monitor sub-commands write the same body, the group ID as an int; any other
		// sub-command sends an empty body.
		switch(_subCMD){
		case START_MONITOR_COGROUP_MSG:
		case STOP_MONITOR_COGROUP_MSG:
		case START_MONITOR_DISGROUP_MSG:
		case STOP_MONITOR_DISGROUP_MSG:
		case START_MONITOR_NORGROUP_MSG:
		case STOP_MONITOR_NORGROUP_MSG:
			CCLog.d("NsCoGroupMonitor, subid="+ _subCMD + ", gid=" + m_paramGid);
			_sendbuf.setint(m_paramGid);
			break;
		}
		
		return true;
	}

	/**
	 * Server replies are not read, so the local count is the only record of monitor state.
	 */
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		
	}

	
	
}
