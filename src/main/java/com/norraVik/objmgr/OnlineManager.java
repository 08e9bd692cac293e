package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.protocol.LoginQueryProtocol;
import com.norraVik.protocol.group.CoGroupLoginProtocol;

public class OnlineManager {

	public static boolean online = false;
	private CoService service = null;
	
	public OnlineManager(CoService service) {
		this.service = service;
	}

	public void setOnline(boolean val) {
		online = val;
		
		this.service.getObjectManager().getBgT().refresh();

		CCProtocolHandler cp = this.service.getProtocolHandler();
		CoGroupLoginProtocol.sendReset(cp);
		LoginQueryProtocol.sendPushCoGroup(cp);
	}
}
