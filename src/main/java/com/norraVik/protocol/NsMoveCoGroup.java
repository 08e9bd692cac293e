/*
 * Handles a server push that moves an enterprise group under a new parent. It sends no payload of
 * its own. On receipt it reads the group id and the new parent id, logs them, and refreshes all
 * enterprise group data rather than updating just that group.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsMoveCoGroup extends CCBaseProtocol {
	private static final int CMD = 0x533;
	
	private CoService m_coService = null;
	
	public NsMoveCoGroup(CoService service) {
		super(CMD, service);
		m_coService = service;
	}

	@Override
	public boolean onSend(SendBuffer sendbuf) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readbuf) {
		int gid = readbuf.getint();
		int newParentId = readbuf.getint();
		CCLog.i("收到0x533企业群迁移协议，gid: " + gid + ", newParentId: " + newParentId);
		
		m_coService.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
	}

}
