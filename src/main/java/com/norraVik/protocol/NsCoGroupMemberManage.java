/*
 * Handles server replies about company-group membership and sends group join applications. Sending
 * uses the handler instance registered for CMD: a caller stores the group id with setCoGroupID,
 * then send causes onSend to write it. Each reply is read from the ReadBuffer as a sub-id byte
 * first. When its status byte is SUCCESS, the rest is applied to the cached CoGroup and Friend
 * objects, the member-list UI and the activity process. If a change touches the logged-in user,
 * the whole group list is rebuilt once after the switch, and the flag is then reset.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupMemberSp;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ObjectDataPM;

public class NsCoGroupMemberManage extends CCBaseSubProtocol {
	public static final int CMD = 0x502;
	public static final int SET_MEMBER_TYPE = 0x0;
	public static final int KICK_OUT_MEMBER = 0x1;
	public static final int ADD_MEMBER = 0x2;
	public static final int LEAVE_COGROUP = 0x3;
	public static final int APPLY_FOR_COGROUP = 0x4;
	public static final int ALLOW_FOR_COGROUP = 0x5;
	
	private static final int SUCCESS = 0;
	
	private CoService m_coService = null;
	/**
	 * Set by any reply branch that touches the current user, then checked and cleared at the end
	 * of onRespond, so the full group-list refresh runs at most once per reply.
	 */
	private boolean m_needToRefreshCoGroupStructure = false;
	/**
	 * Group id written by the next APPLY_FOR_COGROUP send. It stays -1 until setCoGroupID is
	 * called and keeps its last value between sends.
	 */
	private int m_gid = -1;
	
	public NsCoGroupMemberManage(CoService _service){
		super(CMD, _service);
		m_coService = _service;
	}
	
	/**
	 * Fetches the handler instance registered under CMD. setCoGroupID must run before send,
	 * because onSend reads m_gid from that same instance.
	 */
	public static void sendNsApplyForGroup(CoService _service, int _gid){
		NsCoGroupMemberManage _cp = (NsCoGroupMemberManage) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_cp.setCoGroupID(_gid);
		_cp.send(NsCoGroupMemberManage.APPLY_FOR_COGROUP);
		CCLog.d("NsCoGroupMemberManage apply_for_group gid="+_gid);
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// Only APPLY_FOR_COGROUP adds a body, the group id as an int. Other sub-commands write
		// nothing but still return true.
		switch(_subCMD){
			case NsCoGroupMemberManage.APPLY_FOR_COGROUP:
				_sendbuf.setint(m_gid);
				break;
		}
		return true;
	}

	public void setCoGroupID(int _gid){
		m_gid = _gid;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// The first byte picks the branch. Each branch then reads a status byte and parses the
		// rest only when it equals SUCCESS.
		int subId = _readbuf.getbyte();
		CCLog.i("NsCoGroupMemberManager : subid = " + subId);
		CCObjectManager _objMgr = m_service.getCCObjectManager();
		int userId = m_coService.getLSParser().m_userID;
		switch(subId){
			case NsCoGroupMemberManage.SET_MEMBER_TYPE:
				if (_readbuf.getbyte() == NsCoGroupMemberManage.SUCCESS) {
					int _gid = _readbuf.getint();
					// This int sits between the group id and the user id and is read only to reach
					// the next field.
					_readbuf.getint();
					int _uid = _readbuf.getint();
					int type = _readbuf.getbyte();
					if (_uid == userId) {
						m_needToRefreshCoGroupStructure = true;
					}
					
					// The raw server type is mapped through CoGroupMemberSp before it is stored in
					// the group.
					type=CoGroupMemberSp.getProcessedType(type);
					CoGroup _group = _objMgr.getCoGroup(_gid);
					// The member list is edited only when the group keeps an updatable list;
					// otherwise the type change is not stored. Remove-then-add replaces any
					// existing entry for the uid with the new type.
					if (_group.isUpdateMemberList()) {
						_group.removeMember(_uid);
						_group.addMember(type, _uid);
						_objMgr.getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);		
					}
				}
				break;
			case NsCoGroupMemberManage.KICK_OUT_MEMBER:
				CCLog.i("NsCoGroupMemberManager : kick out member");
				if (_readbuf.getbyte() == NsCoGroupMemberManage.SUCCESS) {
					int _gid = _readbuf.getint();
					int _uid = _readbuf.getint();
					CoGroup _group = _objMgr.getCoGroup(_gid);
					if (_group.isUpdateMemberList()) {
						_group.removeMember(_uid);
						// The count is recomputed from the list size rather than decremented, so
						// count and list stay in step.
						_group.setMemberNum(_group.getMemberList().getSize());
						_objMgr.getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);
					}
					else {
						// Without an updatable list the cached count is decremented and clamped at
						// zero: 5 becomes 4, and 0 stays 0.
						int _memberNum = _group.getMemberNum();
						_group.setMemberNum(_memberNum <= 0 ? 0 : (_memberNum -1) );
					}
					
					ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
					CCLog.i("NsCoGroupMemberManager : number of member after kick out = " + _group.getMemberNum());
					
					if (_uid == userId) {
						m_needToRefreshCoGroupStructure = true;
					}
				}
				break;
			case NsCoGroupMemberManage.ADD_MEMBER:
				CCLog.i("NsCoGroupMemberManager : add member");
				if (_readbuf.getbyte() == NsCoGroupMemberManage.SUCCESS) {
					int _gid = _readbuf.getint();
					CoGroup _group = _objMgr.getCoGroup(_gid);
					
					// The number of entries is one byte. Each entry is read in a fixed order: uid,
					// type byte, four strings, 2 icon bytes, icon file string, state byte and one
					// discarded byte. Any change in that order shifts every later entry.
					int _numAdd = _readbuf.getbyte();
					CCLog.i("NsCoGroupMemberManager : num of add member = " + _numAdd);
					for (int i=0; i<_numAdd; i++) {
						int _uid = _readbuf.getint();
						if (_uid == userId) {
							CCLog.d("NsCoGroupMemberManager : need to refresh Structure");
							m_needToRefreshCoGroupStructure = true;
							// If the current user is among the added members, the group is marked
							// as joined.
							_group.setIsJoinIn(true);
						}
						
						int _type = _readbuf.getbyte();
						String _nick = _readbuf.getstring();
						String _lEmail = _readbuf.getstring();
						String _digitId = _readbuf.getstring();
						String _signature = _readbuf.getstring();
						byte[] _icon = _readbuf.getbytes(2);
						String _iconFile = _readbuf.getstring();
						
						byte _state = _readbuf.getbyte();
						// This byte follows the online state and is read only to keep the buffer
						// aligned for the next entry.
						_readbuf.getbyte();
						
						_type=CoGroupMemberSp.getProcessedType(_type);
						if (_group.isUpdateMemberList()) {
							_group.addMember(_type, _uid);
						}
						else {
							// Without an updatable list, the cached count grows by one for each
							// added entry.
							_group.setMemberNum(_group.getMemberNum()+1);
						}
						
						// Updates the Friend cache for each added uid from the same entry. A state
						// of 1 means online, and any other value means offline.
						Friend _newFriend = _objMgr.getFriend(_uid);
						_newFriend.setName(_nick);
						_newFriend.setEmail(_lEmail);
						_newFriend.setDigid(_digitId);
						_newFriend.setSignature(_signature);
						_newFriend.setDefaultHead(_icon);
						_newFriend.setSelfHeadURL(_iconFile);
						_newFriend.setIsOnline(_state==1);
					}
					
					// After the loop, the count is set once from the list size and the UI is
					// refreshed once.
					if (_group.isUpdateMemberList()) {
						_group.setMemberNum(_group.getMemberList().getSize());
						_objMgr.getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);
					}
					
					ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
				}
				break;
			case NsCoGroupMemberManage.LEAVE_COGROUP:
				if (_readbuf.getbyte() == NsCoGroupMemberManage.SUCCESS) {
					int _gid = _readbuf.getint();
					int _uid = _readbuf.getint();
					CoGroup _group = _objMgr.getCoGroup(_gid);
					if (_group.isUpdateMemberList()) {
						_group.getMemberList().remove(_uid);
						_group.setMemberNum(_group.getMemberList().getSize());
						_objMgr.getCoGroupInfoBG().refreshCoGroupMemberListUI(_gid, true);
					}
					else {
						int _memberNum = _group.getMemberNum();
						_group.setMemberNum(_memberNum <= 0? 0: _memberNum-1);
					}
					
					ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
					CCLog.i("NsCoGroupMemberManager : number of member after leaving = " + _group.getMemberNum());
					
					if (_uid == userId) {
						m_needToRefreshCoGroupStructure = true;
					}
				}
				break;
		}
		
		// Runs after every reply, including failed or unknown sub-ids, but acts only if a branch
		// set the flag.
		if (m_needToRefreshCoGroupStructure) {
			m_coService.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
			m_needToRefreshCoGroupStructure = false;
		}
	}
}
