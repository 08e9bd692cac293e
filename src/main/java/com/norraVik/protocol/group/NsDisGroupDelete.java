/*
 * Handles a deleted discussion group (command 0x365). From the reply it reads the group id. If the
 * object manager holds that group, its traces are cleared in this order: recent list, search data,
 * object manager, background group list, foreground notice, exit message, then the database row.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupDelete extends CCBaseProtocol {
	
	private final static int CMD = 0x365;
	private int gid = -1;
	
	public NsDisGroupDelete(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(gid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _gid = _readbuf.getint();
		// An unknown id does nothing, so a repeated delete notice for the same group has no
		// effect.
		if (m_service.getCCObjectManager().containDisGroup(_gid)) {
			// 先从最近联系人列表里删掉
			m_service.getCCObjectManager().getRecentlyListBG().removeRecentlyObject(CCobject.makeHashKey(2, _gid));
			m_service.getCCObjectManager().deleteSearchObject(CCobject.makeHashKey(2, _gid));
			
			// 从对象管理器删掉群信息
			m_service.getCCObjectManager().removeDisGroup(_gid);
			// 从过滤器的tmplist里删掉
			m_service.getCCObjectManager().getCoGroupListBG().removeDisCoGroup(_gid);
			
			// 通知前台更新
			m_service.getCCObjectManager().getCoGroupListBG().notifyFGGroupInfo(2);
			// Built from the hash key and not from the DisGroup, which removeDisGroup has already
			// dropped.
			DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_EXIT, CCobject.makeHashKey(2, _gid));
			m_service.sendMessageToActivityProcess(_pm);
			
			// 从sqlite删掉群信息
			m_service.getCCDatabaseManager().getDisGroupDB().delete(_gid);
		}
	}

}
