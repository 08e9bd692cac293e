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
		
		// The saved last-login group ids are cleared and persisted and every department is
		// detached before the two requests go out, so the replies rebuild the tree from empty.
		this.service.getObjectManager().getBgT().resetDepartGroups();
		this.service.getObjectManager().replaceUserAndLoginData();

		CCProtocolHandler cp = this.service.getProtocolHandler();
		CoGroupLoginProtocol.sendReset(cp);
		LoginQueryProtocol.sendPushCoGroup(cp);
	}
}
