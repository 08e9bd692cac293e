/*
 * Handles server replies for company-group sub-ids 0 (create) and 1 (dissolve); onSend writes no
 * body. For a successful create, each field is read only to move through the buffer, and the group
 * id is logged. A successful dissolve removes the group from the lists. After every reply the full
 * group-list data is refreshed.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsCoGroupOperate  extends CCBaseProtocol{
	public static final int CMD = 0x500;
	
	private static final int SUCCESS = 0;

	private CoService m_coService = null;

		public NsCoGroupOperate(CoService _service){
		super(CMD, _service);
		m_coService = _service;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int subId = _readbuf.getbyte();
		
		switch(subId){
		case 0:
		{
			byte success = _readbuf.getbyte();
			if(success == SUCCESS){
				int gid = _readbuf.getint();
				// The fields are read and discarded in the server's order so the buffer stays
				// aligned. Only the group id is kept.
				_readbuf.getstring(); 	// m_memo
				_readbuf.getstring(); 	// m_telphone
				_readbuf.getbyte(); // m_labelNum
				_readbuf.getint(); 	//m_posID
				_readbuf.getint(); 	// m_industID
				_readbuf.getstring();	// member head url
				_readbuf.getbytes(4); // member default head
				
				_readbuf.getint();	// owner num
				_readbuf.getint();	// manager num
				_readbuf.getint();	// member num

				CCLog.i("收到0x500企业群操作协议，0x0创建群，gid: " + gid);
			}
			break;
		}
		case 1:
		{
			byte success = _readbuf.getbyte();
			if(success == SUCCESS){
				int gid = _readbuf.getint();
				CCLog.i("收到0x500企业群操作协议，0x1解散群，gid: " + gid);
				m_service.getCCObjectManager().getCoGroupListBG().removeUnpublicGroup(gid);
			}
			break;
		}
		}
		
		// Runs for every sub-id, including failed and unknown ones.
		m_coService.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
	}
}
