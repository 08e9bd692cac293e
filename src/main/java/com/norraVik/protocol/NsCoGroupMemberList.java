/*
 * Requests the full member list of a company group and rebuilds that list from the reply. The
 * sender stores the gid, and onSend writes it. The reply holds the gid, a count and one record per
 * member. The group's list is cleared first. Each member's Friend gets its digit ID and online
 * state, and the member type is normalised by CoGroupMemberSp.getProcessedType before the member
 * is added. Finally the group is marked as updated and its member list UI is refreshed.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupMemberSp;
import com.norraVik.objects.Friend;

public class NsCoGroupMemberList extends CCBaseProtocol {
	public static final int CMD = 1148;

	private int m_coGroupId = -1;

	public static void sendNsCoGroupMemberList(CCProtocolHandler _handler, int _gid) {
		CCLog.d("发送0x47c获取企业群成员列表协议，gid: " + _gid);
		NsCoGroupMemberList protocol = (NsCoGroupMemberList) _handler
				.getCCProtocol(CMD);
		protocol.setCoGroupId(_gid);
		protocol.send();
	}

	public NsCoGroupMemberList(CoService _service) {
		super(CMD, _service);
	}

	/**
	 * 添加数据到发送缓冲区
	 * 
	 * @param _sendbuf
	 *            发送缓冲区
	 */
	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(m_coGroupId);
		return true;
	}

	/**
	 * 处理服务器返回的数据
	 * 
	 * @param _readbuf
	 *            服务器返回数据的缓冲区
	 */
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int gid = _readbuf.getint(); // 企业群id
		int len = _readbuf.getint();
		CoGroup coGroup = m_service.getCCObjectManager().getCoGroup(gid);
		// Clearing before the loop makes each reply a full replacement of the list, so a count of
		// 0 leaves the group with no members.
		coGroup.clearMemberList();
		
		// 读取成员列表
		for (int i = 0; i < len; ++i) {
			int id = _readbuf.getint(); // uid
			// Skipped fields are read and discarded so that the next field is read from the right
			// position.
			_readbuf.getstring(); // uid加密后
			String digitId = _readbuf.getstring();
			byte onlineState = _readbuf.getbyte();
			// The department field takes exactly two raw bytes.
			_readbuf.getbytes(2); // coGroupDepartment
			_readbuf.getstring();// 成员在企业群名称:displayName
			int memberType = _readbuf.getbyte();	// 成员类型:0-创建
													 //       1-管理者
													//			  2-普通成员
													//			  3-部门领导
			// 更新数据Friend
			Friend frd = m_service.getCCObjectManager().getFriend(id);
			frd.setDigid(digitId);
			// Any nonzero state byte counts as online.
			frd.setIsOnline(onlineState!=0);
			
			// 成员type处理
			memberType = CoGroupMemberSp.getProcessedType(memberType);
			// 更新数据Member
			coGroup.addMember(memberType, id);
		}
		coGroup.setIsUpdateMemberList(true);
		
		// 更新UI
		m_service.getCCObjectManager().getCoGroupInfoBG()
				.refreshCoGroupMemberListUI(gid, true);
	}

	private void setCoGroupId(int _gid) {
		m_coGroupId = _gid;
	}
}
