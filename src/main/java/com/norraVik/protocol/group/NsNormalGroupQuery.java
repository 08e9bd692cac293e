/*
 * Queries one normal group's members, details or admins with protocol 1856. Each static sender
 * stores the id in the shared gid field and sends a sub-command, and onSend writes only that id
 * whichever sub-command is sent. Member and admin replies replace the group's list for one sp
 * type, 0 for members and 2 for admins. The detail reply overwrites name, notice, host id, public
 * type and verify type. Member updates are shown through the group-info background refresh, while
 * detail and admin updates are sent to the activity as changed object data.
 */
package com.norraVik.protocol.group;

import android.util.Log;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.NormalGroup;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsNormalGroupQuery extends CCBaseSubProtocol {
	//协议号0x740
	private static final int CMD = 1856;
	
	private static final int SUB_COGROUP_MEMBER = 0x01;
	private static final int SUB_COGROUP_DETAIL = 0x02;
	private static final int SUB_COGROUP_ADMIN = 0x03;

	/**
	 * Holds the id for the request being sent; each static sender overwrites it before calling
	 * send.
	 */
	private int gid = 0;//通用接口

	public NsNormalGroupQuery(CoService _service){
		super(CMD, _service);
	}
	
	// 发送查询成员列表请求
	public static void sendNsNorGroupQueryMembers(CCProtocolHandler ccProtocolHandler, int id){
		NsNormalGroupQuery _ns = (NsNormalGroupQuery)ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = id;
		_ns.send(SUB_COGROUP_MEMBER);
	}
	
	// 发送查询群基本信息
	public static void sendNsNorGroupQueryDetail(CCProtocolHandler ccProtocolHandler, int id){
		NsNormalGroupQuery _ns = (NsNormalGroupQuery)ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = id;
		_ns.send(SUB_COGROUP_DETAIL);
	}
	
	// 查询共享群管理员信息
	public static void sendNsNorGroupQueryAdmin(CCProtocolHandler ccProtocolHandler, int id){
		NsNormalGroupQuery _ns = (NsNormalGroupQuery)ccProtocolHandler.getCCProtocol(CMD);
		_ns.gid = id;
		_ns.send(SUB_COGROUP_ADMIN);
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		_sendbuf.setint(gid);
		Log.e("hmh","NsNormalGroupQuery, send "+Integer.toHexString(_subCMD)+", gid="+gid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf){
		int _subID = _readbuf.getbyte();
		CCLog.d("NsNormalGroupQuery sub 0x"+_subID);
		
		switch(_subID){
		//C+S:0x01  查询成员列表
		case SUB_COGROUP_MEMBER:{			
			int _gid = _readbuf.getint();
			// Members go under sp type 0; clearing that list first makes the reply replace, not
			// merge with, the previous members.
			int _spType = 0;
			NormalGroup _ng = m_service.getCCObjectManager().getNormalGroup(_gid);
			_ng.clearMemberListBySpType(_spType);
			
			// Member count; that many 4-byte user ids follow.
			int _size = _readbuf.getlowhalfInt();
			Log.i("hmh", "NsNorGroupQuery, 0x1, size="+_size);
			for(int i = 0;  i < _size; i++){
				int _uid = _readbuf.getint();
				_ng.addMember(_spType, _uid);
			}
			// Marks the member list as filled from the server.
			_ng.setIsUpdateMemberList(true);
			
			// 需要刷新前台显示
			m_service.getCCObjectManager().getCoGroupInfoBG().refreshNorGroupMemberListUI(_gid, true);
			break;
		}
		case SUB_COGROUP_DETAIL:{
			// Reply layout: group id, name, notice, host user id, public type byte, verify type
			// byte.
			int _gid = _readbuf.getint();
			String _name = _readbuf.getstringUTF8();
			String _notice = _readbuf.getstringUTF8();
			int _uid = _readbuf.getint();
			int _publicType = _readbuf.getbyte();
			int _verifyType = _readbuf.getbyte();
			
			// 取得群对象
			NormalGroup _ng = m_service.getCCObjectManager().getNormalGroup(_gid);
			_ng.setName(_name);
			_ng.setAnnouncement(_notice);
			_ng.setPublicType(_publicType);
			_ng.setVetiryType(_verifyType);
			_ng.setHostID(_uid);
			
			// 需要刷新前台群基本信息的界面显示
			m_service.sendMsgToActivityUpdateCCObjectData(m_service.getCCObjectManager().getNormalGroup(_gid));
			break;
		}
			
		case SUB_COGROUP_ADMIN:{
			// 取得群ID
			int _gid = _readbuf.getint();
			// Admins go under sp type 2, so clearing it leaves the sp type 0 member list intact.
			int _spType = 2;
			
			// 取得群对象,并清空_sp类型的管理员
			NormalGroup _ng = m_service.getCCObjectManager().getNormalGroup(_gid);
			_ng.clearMemberListBySpType(_spType);
			
			// 循环,添加管理员
			int _size = _readbuf.getlowhalfInt();
			Log.i("hmh", "NsNorGroupQuery, 0x3, size="+_size);
			for(int i = 0;  i < _size; i++){
				int _uid = _readbuf.getint();
				_ng.addMember(_spType, _uid);
			}
			m_service.sendMsgToActivityUpdateCCObjectData(m_service.getCCObjectManager().getNormalGroup(_gid));
			break;
		}
		}
	}
}
