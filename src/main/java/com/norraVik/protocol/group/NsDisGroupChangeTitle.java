/*
 * Renames a discussion group. The static helper stores the group id and title on the shared
 * instance and sends them, the title as UTF-8. The reply carries the id and title back; they
 * update the in-memory DisGroup, its search entry and the foreground copy.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.DisGroup;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupChangeTitle extends CCBaseProtocol {

	private final static int CMD = 0x363;
	private int gid = -1;
	private String title = null;
	
	
	public NsDisGroupChangeTitle(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendNsDisgroupChangeTitle(
		CoService _coService, int _gid, String _title){
		// The fields are set on the registered instance before send(), because onSend reads them
		// from that instance.
		NsDisGroupChangeTitle _ns = (NsDisGroupChangeTitle)_coService.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.gid = _gid;
		_ns.title = _title;
		_ns.send();
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(gid);
		_sendbuf.setstringUTF8(title);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _gid = _readbuf.getint();
		String _tilte = _readbuf.getstringUTF8();
		
		// 解析出名称后,为dis内存对象设置名称
		DisGroup _dg = m_service.getCCObjectManager().getDisGroup(_gid);
        _dg.setName(_tilte);
        // The search entry is keyed by the group's hash key and gets the name just set, with the
        // id as text.
        m_service.getCCObjectManager().insertSearchObject(_dg.getHashKey(), _dg.getName(), "" + _dg.getID());
        
		// 把dis类型对象发送到前台做更新操作
		m_service.sendMsgToActivityUpdateCCObjectData(_dg);
	}

}
