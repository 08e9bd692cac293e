/*
 * Receives notices of company-group member operations. It reads the sub-id, logs it, and acts only
 * on MOVE_MEMBER, which starts a background refresh of all company-group data. Every other sub-id
 * is logged and ignored. onSend writes nothing and returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

/**
 * 企业群全员操作
 *
 */
public class NsCoGroupAllMemberOperate extends CCBaseSubProtocol {
	public static final int CMD = 1825;
	
	/***********子ID************/
	public static final int ADD_MEMBER = 1; // 加人
	public static final int DELETE_MEMBER = 2; // 踢人
	public static final int FIRE_MEMBER = 3; // 炒人
	public static final int FREEZE_MEMBER = 4; // 封禁成员
	public static final int MOVE_MEMBER = 5; // 移动部门
	public static final int REINSTATE_MEMBER = 6; // 恢复人员
	public static final int UNFREEZE_MEMBER = 7; // 启用成员
	public static final int MEMBER_INDEX = 8;//修改成员部分
	public static final int LEAVE_COGROUP = 9; // 主动退群

	public NsCoGroupAllMemberOperate(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int subId = _readbuf.getbyte();
		CCLog.i("NsCoGroupAllMemberOperate : subid = " + subId);
		switch(subId){
		case MOVE_MEMBER:
			// No fields past the sub-id are read here. The move is handled by refreshing every
			// company group rather than updating a single member.
			m_service.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();
			break;
		}
		return;
	}
}
