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
		// The source also set a service-side first-login flag here; nothing in this tree reads one,
		// so only the UI is told (LoginCmd 19) and the profile is sent.
		m_service.sendProcessMessageImmediate(LoginCmd.create(19));
		UserProfileData.sendProfile(m_service);
	}

}
