/*
 * Handles inbound group-recovery pushes. A sub-type byte picks which record layout is read, and
 * every record is read but not kept. Sub-type 0x01 always marks the group structure stale, and
 * 0x02 does so when an entry names the local user. After parsing, the flag triggers a refresh of
 * all group data and is then cleared.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsCoGroupRecover extends CCBaseProtocol {
	private static final int CMD = 0x0532;
	private CoService m_coService = null;
	
	private boolean m_needToRefreshCoGroupStructure = false;
	
	public NsCoGroupRecover(CoService _service) {
		super(CMD, _service);
		m_coService = _service;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readbuf) {
		// The logged-in user's ID, which sub-type 0x02 compares against each member entry.
		int targetUserID = m_coService.getLSParser().m_userID;
		int _sub = readbuf.getbyte();
		int _gid;
		int _size;
		int tmpUserId;
		
		switch (_sub) {
		case 0x00:
			_gid = readbuf.getint();
			int _cmd = readbuf.getlowhalfInt();
			_size = readbuf.getbyte();
			
			// Each entry is read only to move past it, because dropping any read would misalign
			// the fields that follow.
			for(int i = 0; i < _size; ++i) {
				readbuf.getint();
				readbuf.getbytes(4);
				readbuf.getstring();
				readbuf.getstring();
			}
			break;
			
		case 0x01:
			_gid = readbuf.getint();
			int _timestamp = readbuf.getint();
			_cmd = readbuf.getlowhalfInt();
			_size = readbuf.getbyte();
			for(int i = 0; i < _size; ++i) {
				_gid = readbuf.getint();
				String group_name = readbuf.getstring();
				String group_remark = readbuf.getstring();
				String group_description = readbuf.getstring();
				int create_t = readbuf.getbyte();
				int needInviteToken = readbuf.getint();
				int is_quiet = readbuf.getbyte();
			}
			
			m_needToRefreshCoGroupStructure = true;
			break;
			
		case 0x02:
			_cmd = readbuf.getlowhalfInt();
			_size = readbuf.getbyte();
			
			for(int i = 0; i < _size; ++i) {
				_gid = readbuf.getint();
				tmpUserId = readbuf.getint();
				int role = readbuf.getbyte();
				
				// One match is enough to set the flag, but the remaining entries are still read.
				if (tmpUserId == targetUserID) {
					m_needToRefreshCoGroupStructure = true;
				}
			}
			
			break;
		}
		
		if (m_needToRefreshCoGroupStructure) {
			m_coService.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
			m_needToRefreshCoGroupStructure = false;
		}
	}

}
