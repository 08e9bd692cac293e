package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupCreate extends CCBaseProtocol {

	private static final int CMD = 0x360;
	private String title = null;
	private int[] members = null;
	
	public NsDisGroupCreate(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendNsDisGroupCreate(CoService _service, String _title, int[] _members){
		NsDisGroupCreate _ns = (NsDisGroupCreate)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.title = _title;
		_ns.members = _members;
		_ns.send();
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {		
		_sendbuf.setstringUTF8(title);
		
		int _size = members.length;
		// The member count goes out as a single byte, so it has to fit in one byte. A larger count
		// is logged here, and members beyond what one byte can count are not sent.
		if(_size > 128 ) CCLog.e("创建讨论组人数超过128");
		if(_size > 0xFF) _size = 0xFF;
		
		_sendbuf.setbyte((byte)_size);
		for(int i=0; i<_size; i++) {
			_sendbuf.setint(members[i]);	
		}
		
		return true;
	}

	/**
	 * The response to a create request is not handled here.
	 */
	@Override
	public void onRespond(ReadBuffer _readbuf) {
	}

}
