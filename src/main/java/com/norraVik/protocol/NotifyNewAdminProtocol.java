/*
 * Handles push 2145, which carries an enterprise id and then a new admin id. onRespond puts the
 * admin id on the cached enterprise profile, clears the name field, saves the profile back and
 * posts an EnterpriseInfoRequest. onSend writes nothing and returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ProfileData;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class NotifyNewAdminProtocol extends ProtocolBase{
	
	public NotifyNewAdminProtocol(CoService service){
		super(2145, service);
	}
	
	@Override
	public boolean onSend(WriteBuffer _oBuffer){
		return false;
	}
	
	@Override
	public boolean onRespond(int _nLen, ReadBuffer _oBuffer){
		
		int nEntID = _oBuffer.readInt();
		int nAdminID = _oBuffer.readInt();
		
		ProfileData oProfile = m_service.getObjectManager().getEnterpriseInfo(nEntID);
		oProfile.setAge(nAdminID); // ceo_id
		oProfile.setPhone(""); // ceo_name
		m_service.getObjectManager().replaceEnterpriseInfo(oProfile);
		
		Logger2.debug("debugTest", "NsNotifyNewAdmin(onRespond) : "+nAdminID+" , "+nEntID);
		
		// Sub 8 gets the admin id in int slot 13 and the enterprise id in int slot 1, so the
		// processing side sees the same pair that was just saved.
		EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(8);
		request.setIntSlot13(nAdminID);
		request.setIntSlot1(nEntID);
		m_service.postProcessMessage(request);
		
		return true;
	}
}
