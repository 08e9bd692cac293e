/*
 * Handles push 2151: onRespond reads one int and posts it in int slot 1 of an
 * EnterpriseInfoRequest with sub 14. onSend writes nothing and returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class PmForwardProtocol extends ProtocolBase{
	private static final String TAG = PmForwardProtocol.class.getSimpleName();
	public PmForwardProtocol(CoService _service){
		super(2151, _service);
	}

	@Override
	public boolean onSend(WriteBuffer _oBuffer){
		return false;
	}

	@Override
	public boolean onRespond(int _nLen, ReadBuffer _oBuffer){
	
		
		int nCode1 = _oBuffer.readInt();
		
		EnterpriseInfoRequest requst = EnterpriseInfoRequest.ofSubCmd(14);
		requst.setIntSlot1(nCode1);
		m_service.postProcessMessage(requst);
		
		return true;
	}
	
}
