/*
 * Fetches a company group's member list, admin list or announcement from the server. Three static
 * senders set the shared gid field on the handler for 0x0739 and send a sub-command; onSend writes
 * only that ID. Member and admin replies rebuild the group's list for sp type 0 or 2 from a count
 * followed by that many user IDs, then refresh the member-list UI. Announcement replies store the
 * text and push the group to the activity.
 */
package com.norraVik.protocol.group;

import android.util.Log;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objmgr.background.CoGroupInfoBG;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsCoGroupQuery extends CCBaseSubProtocol {
	
	private static final int CMD = 0X0739;
	
	private static final int SUB_COGROUP_MEMBER = 0X01;//获取群成员
	private static final int SUB_COGROUP_NOTICE = 0X02;//获取单个群/组公告
	private static final int SUB_COGROUP_ADMIN = 0X03;//获取群管理员
	/**
	 * All three senders share this field and overwrite it just before sending, so it always holds
	 * the latest request's group.
	 */
	private int gid = 0;
	
	public static void sendNsCoGroupQueryMember(CCProtocolHandler ccProtocolHandler, int _gid){
		NsCoGroupQuery _ns = (NsCoGroupQuery) ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = _gid;
		_ns.send(NsCoGroupQuery.SUB_COGROUP_MEMBER);
		
	}
	public static void sendNsCoGroupQueryAdmin(CCProtocolHandler ccProtocolHandler, int _gid){
		NsCoGroupQuery _ns = (NsCoGroupQuery) ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = _gid;
		_ns.send(NsCoGroupQuery.SUB_COGROUP_ADMIN);
	}
	public static void sendNsCoGroupQueryNotice(CCProtocolHandler ccProtocolHandler, int _gid){
		NsCoGroupQuery _ns = (NsCoGroupQuery) ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = _gid;
		_ns.send(NsCoGroupQuery.SUB_COGROUP_NOTICE);
	}

	public NsCoGroupQuery(CoService _service) {
		super(CMD, _service);
	}
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// Every sub-command has the same body: the group ID as an int.
		_sendbuf.setint(gid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _subID = _readbuf.getbyte();
		int _gid;
		int _size;
		int _spType;
		int _uid;
		CCLog.d("NsCoGroupQuery sub 0x" + _subID);
		switch(_subID){
		case SUB_COGROUP_MEMBER:{
			_gid = _readbuf.getint();
			// Sp type 0 holds ordinary members; the admin reply below uses type 2.
			_spType = 0;
			
			CoGroup _coGroup = m_service.getCCObjectManager().getCoGroup(_gid);
			// The list for this type is cleared first, so the reply replaces it instead of adding
			// to it.
			_coGroup.clearMemberListBySpType(_spType);
			
			// The count is read with getlowhalfInt; a count of 0 leaves the list empty, and
			// otherwise that many int user IDs follow.
			_size = _readbuf.getlowhalfInt();
			Log.e("hmh", "NsCoGroupQuery, 0x1, size=" + _size);
			for( int i = 0; i< _size; i ++ ){
				_uid = _readbuf.getint();
				_coGroup.addMember(_spType, _uid);
			}
			// Only the member reply marks the member list as updated; the admin reply does not.
			_coGroup.setIsUpdateMemberList(true);
			CoGroupInfoBG coGroupInfoBG =m_service.getCCObjectManager().getCoGroupInfoBG();
			coGroupInfoBG.refreshCoGroupMemberListUI(_gid, true);
		}
			break;
		case SUB_COGROUP_NOTICE:{
			_gid = _readbuf.getint();
			// The reply carries the group ID, then the announcement as UTF-8 text.
			String _notice = _readbuf.getstringUTF8();
			CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_gid);
			CCLog.d("NsCoGroupQuery notice =."+_notice+".");
			_gp.setAnnouncement(_notice);
			m_service.sendMsgToActivityUpdateCCObjectData(_gp);
			
		}
			break;
		case SUB_COGROUP_ADMIN:{
			_gid = _readbuf.getint();
			_spType = 2;
			
			CoGroup _coGroup = m_service.getCCObjectManager().getCoGroup(_gid);
			_coGroup.clearMemberListBySpType(_spType);
			
			_size = _readbuf.getlowhalfInt();
			Log.e("hmh", "NsCoGroupQuery, 0x3, size=" + _size);
			for( int i = 0; i< _size; i ++ ){
				_uid = _readbuf.getint();
				_coGroup.addMember(_spType, _uid);
			}
			// Unlike the member reply, the admin reply also pushes the group to the activity
			// before the UI refresh.
			m_service.sendMsgToActivityUpdateCCObjectData(_coGroup);
			CoGroupInfoBG coGroupInfoBG =m_service.getCCObjectManager().getCoGroupInfoBG();
			coGroupInfoBG.refreshCoGroupMemberListUI(_gid, true);
		}
			break;
		}
	}

}
