/*
 * Reacts to server replies about company-group changes made by the current owner; onSend writes
 * nothing and returns false. Add, delete, move and reorder replies carry no details. Each of them
 * triggers one full local reset: the database tables and in-memory groups are cleared, the
 * foreground list is refreshed, the incremental-update time is zeroed, and NsCorpGroupLogin is
 * sent again. Rename, freeze and unfreeze replies edit one cached group and notify the activity.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objmgr.LoginData;
import com.norraVik.protocol.CCBaseSubProtocol;

/**
 * 群操作协议
 *
 */

public class NsCoGroupOperate extends CCBaseSubProtocol {
	
	private static final int CMD = 0X0720;

	private static final int SUB_ADD_COGROUP = 0X01;
	private static final int SUB_DEL_COGROUP = 0X02;
	private static final int SUB_MOVE_COGROUP = 0X03;
	private static final int SUB_MOVE_ORDER = 0X04;
	private static final int SUB_MODIFY_COGROUP_INFO = 0X05;
	private static final int SUB_FREEZE_COGROUP = 0X06;
	private static final int SUB_CANCEL_FREEZE_COGROUP = 0X07;



	public NsCoGroupOperate(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// No payload is written; the class has no static sender for these sub-commands.
		return false;
	}

	
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// Set by the four structural sub-commands so that the reset runs once, after the switch.
		boolean _needRefreshCoGroupStructure = false;
		
		int _subid = _readbuf.getbyte();
		
		switch(_subid){
		case SUB_ADD_COGROUP:/*当前主人添加群*/
		case SUB_DEL_COGROUP:/*当前主人删除群*/
		case SUB_MOVE_COGROUP:/*当前主人调整群*/
		case SUB_MOVE_ORDER:/*当前主人调整群组排列顺序*/
			_needRefreshCoGroupStructure = true;
			break;
			
		case SUB_MODIFY_COGROUP_INFO:/*修改群名称**/
			// The rename reply carries the group ID, then the new name in UTF-8.
			int _groupID = _readbuf.getint();
			String _name = _readbuf.getstringUTF8();
			CoGroup _group = m_service.getCCObjectManager().getCoGroup(_groupID);
			_group.setName(_name);
			m_service.sendMsgToActivityUpdateCCObjectData(_group);
			break;
			
		case SUB_FREEZE_COGROUP://接收冻结群组响应
			boolean _isSuccess = false;

			// Result byte 0 means success; any other value reads no further and leaves the group
			// as it is.
			if (_readbuf.getbyte() == 0) {
				_isSuccess = true;
			} else {
				_isSuccess = false;
			}
			
			if(_isSuccess){
				// A leading string is read and discarded before the group ID.
				_readbuf.getstringUTF8();
				int _groupID1 = _readbuf.getint();
				CoGroup _group1 = m_service.getCCObjectManager().getCoGroup(_groupID1);
				_group1.setIsFreeze(true);
				m_service.sendMsgToActivityUpdateCCObjectData(_group1);
			}
			
			break;
		case SUB_CANCEL_FREEZE_COGROUP://接收解冻群组响应
			
			// Same layout as the freeze reply: a result byte, a discarded string, then the group
			// ID.
			boolean _isSuccess1 = (_readbuf.getbyte() == 0);
			
			if(_isSuccess1){
				_readbuf.getstringUTF8();
				int _groupID1 = _readbuf.getint();
				CoGroup _group1 = m_service.getCCObjectManager().getCoGroup(_groupID1);
				_group1.setIsFreeze(false);
				m_service.sendMsgToActivityUpdateCCObjectData(_group1);
			}
			
			break;

		}
		
		if(_needRefreshCoGroupStructure){
			//清空本地数据库中的群组信息
			m_service.getCCDatabaseManager().getCoGroupSpDB().cleanData();
			m_service.getCCDatabaseManager().getCoGroupDB().cleanData();
			m_service.getCCObjectManager().removeAllCoGroup();
			m_service.getCCObjectManager().removeAllCoGroupSp();
			
			
			m_service.getCCObjectManager().getCoGroupListBG().getCoGroupArr().removeAll();
			m_service.getCCObjectManager().getCoGroupInfoBG().clean();
			
			m_service.getCCObjectManager().getCoGroupListBG().notifyFGRefreshAll();
			
			LoginData _ld = m_service.getCCObjectManager().getLoginData();
			// The incremental-update time is reset to 0 before the group login request reloads the
			// group data.
			_ld.setIncrementUpdateTime(0);
			
			NsCorpGroupLogin.sendNsCorpGroupLogin(m_service.getCCProtocolHandler());
		}
	}

}
