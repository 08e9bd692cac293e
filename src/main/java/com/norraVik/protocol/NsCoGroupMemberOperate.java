/*
 * Applies server notices that change the member type of one or several users in a company group to
 * the cached CoGroup. onSend returns false and writes nothing. The single-member branch has a
 * status byte and requests a full group-list refresh only when the current user is affected. The
 * multi-member branch has no status byte and always requests that refresh.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupMemberSp;

public class NsCoGroupMemberOperate extends CCBaseSubProtocol{
	public static final int CMD = 0x723;
	public static final int SET_SINGLEMEMBER_TYPE = 1;
	public static final int SET_MULTIMEMBER_TYPE = 2;
	
	public NsCoGroupMemberOperate(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		
		byte subId=_readbuf.getbyte();
		CCLog.d("NsCoGroupMemberOperate 0x723 subid="+subId);
		boolean _needToRefreshCoGroupStructure = false;
		int _userId = m_service.getLSParser().m_userID;
		switch(subId){
		case NsCoGroupMemberOperate.SET_SINGLEMEMBER_TYPE:
			// A zero status means success, and only then are the remaining fields read.
			int _success = _readbuf.getbyte();
			if(_success == 0){
				int _uid=_readbuf.getint();
				int _gid=_readbuf.getint();
				// These two ints come between the group id and the type byte and are read only to
				// reach the type.
				_readbuf.getint();
				_readbuf.getint();
				int type=_readbuf.getbyte();
				if(_uid == _userId){
					_needToRefreshCoGroupStructure = true;
				}
				type=CoGroupMemberSp.getProcessedType(type);
				CoGroup _group = m_service.getCCObjectManager().getCoGroup(_gid);
				if (_group.isUpdateMemberList()) {
					_group.removeMember(_uid);
					_group.addMember(type, _uid);
					m_service.getCCObjectManager().getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);		
				}
				
			}
			break;
		case NsCoGroupMemberOperate.SET_MULTIMEMBER_TYPE:
			int _gid=_readbuf.getint();
			// The entry count comes from getlowhalfInt. Each entry is then a uid int followed by a
			// type byte.
			int _num=_readbuf.getlowhalfInt();
			for(int i=0;i<_num;i++){
				int _uid = _readbuf.getint();
				int type=_readbuf.getbyte();
				type=CoGroupMemberSp.getProcessedType(type);
				
				CoGroup _group = m_service.getCCObjectManager().getCoGroup(_gid);
				// Entries are replaced and the UI is refreshed one at a time, so N entries trigger
				// N member-list refreshes.
				if (_group.isUpdateMemberList()) {
					_group.removeMember(_uid);
					_group.addMember(type, _uid);
					m_service.getCCObjectManager().getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);
				}
			}
			_needToRefreshCoGroupStructure = true;
			break;
		}
		if(_needToRefreshCoGroupStructure){
			m_service.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
		}
	}
	
}
