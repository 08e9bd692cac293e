/*
 * Sends protocol 2117 carrying one enterprise id. When the reply arrives, it hands the id that the
 * server echoes back to the processing side as an EnterpriseInfoRequest with sub-command 2. The
 * static sender fetches the handler's registered instance, stores the id in its field and calls
 * send. The field holds -1 until it is first set.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class CancelEnterpriseProtocol extends ProtocolBase {
	
	private static final String TAG = CancelEnterpriseProtocol.class.getSimpleName();
	private int enterpriseId = -1;

	public CancelEnterpriseProtocol(CoService coService) {
		super(2117, coService);
	}
	
	public static void sendCancelEnterprise(CoService context,int enterpriseId){
		CCProtocolHandler handler = context.getProtocolHandler();
		CancelEnterpriseProtocol protocol = (CancelEnterpriseProtocol)handler.getCCProtocol(2117);
		protocol.setEnterpriseId(enterpriseId);
		protocol.send();
	}
	
	private void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	
	@Override
	public boolean onSend(WriteBuffer reqBuffer) {
		reqBuffer.writeInt(enterpriseId);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer rb) {
		int oldEnterpriseId = rb.readInt();
		Logger2.info("multipleEnterprise", "2117 cancel enterprise id = " + oldEnterpriseId);
		// The id placed in the request comes from the reply, not from the enterpriseId field.
		EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(2);
		request.setIntSlot1(oldEnterpriseId);
		m_service.postProcessMessage(request);
	}

}
