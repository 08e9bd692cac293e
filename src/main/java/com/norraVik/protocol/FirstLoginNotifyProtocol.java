package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserProfileData;

/**
 * Handled only on receipt: onSend returns false.
 */
public class FirstLoginNotifyProtocol extends ProtocolBase {

	public FirstLoginNotifyProtocol(CoService coService) {
		super(0x753, coService);
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		Logger2.debug("protocol_info", "0x753, onRespond. first-login notify.");
		// The first-login flag is set before the immediate login command and the profile send.
		m_service.getObjectManager().getLoginState().setFirstLogin(true);
		m_service.sendProcessMessageImmediate(LoginCmd.createType(19));
		UserProfileData.sendProfile(m_service);
	}

}
