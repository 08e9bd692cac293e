/*
 * Deletes a push-to-me rule by index. The helper stores the index on the shared instance and sends
 * it as a low half int. The reply is a status byte, with 0 meaning success, followed on success by
 * the id of the deleted rule.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsPushToMeDel extends CCBaseProtocol {
	public static final int CMD = 0x609;
	
	private int m_index = 0;
	
	public NsPushToMeDel(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendPushToMeDel(CoService _service, int _index){
		NsPushToMeDel _tmp = (NsPushToMeDel) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.setParams(_index);
		_tmp.send();
	}
	
	public void setParams(int _index){
		m_index = _index;
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){
		_sendbuf.setlowhalfInt(m_index);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		boolean _ret = (_readbuf.getbyte() == 0) ? true : false;
		if(_ret == true){ //成功
			int _id = _readbuf.getlowhalfInt(); //删除消息推送条件的id
			
		}
		
	}
}
