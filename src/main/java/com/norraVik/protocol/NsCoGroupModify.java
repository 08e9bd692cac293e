/*
 * Sends group announcement changes and applies server notices about group name, announcement,
 * freeze state, public category and settings. sendNsCoGroupModifyAnnouncement stores the group id
 * and text on the handler instance registered for CMD before send, so onSend can write them.
 * onRespond dispatches on a leading sub-id byte. Name, announcement and freeze updates change the
 * cached CoGroup and forward it to the activity process. The public and setting branches move the
 * group between typed lists in the group-list background object and ask the foreground to refresh.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ObjectDataPM;

public class NsCoGroupModify extends CCBaseSubProtocol {
	public static final int CMD = 0x501;
	public static final int MODIFY_COGROUP_INFO = 0x0;
	public static final int MODIFY_COGROUP_ANNOUNCEMENT = 0x1;
	public static final int MODIFY_COGROUP_CARD = 0x2;
	public static final int MODIFY_COGROUP_REMARK = 0x3;
	public static final int MODIFY_COGROUP_HEAD = 0x4;
	public static final int MODIFY_COGROUP_SETTING = 0x5;
	public static final int MODIFY_COGROUP_PROPERTY = 0x6;
	public static final int MODIFY_COGROUP_POSITION = 0x7;
	public static final int COGROUP_FREEZE = 0x8;
	public static final int MODIFY_COGROUP_PUBLIC = 0x9;
	
	/**
	 * Set only through the setters here. Together with m_coGroupID, it holds the body of the next
	 * announcement send.
	 */
	public String m_announcement = null;
	public int m_coGroupID = -1;
	
	public NsCoGroupModify(CoService _service) {
		super(CMD, _service);
	}
	
	/**
	 * 封装发送 0x501-0x1, 修改群公告 CCP
	 * 需要群ID, 修改后的群公告
	 * @param _service 
	 */
	public static void sendNsCoGroupModifyAnnouncement(CoService _service, int _gid, String _newAnnouncement) {
		CCLog.d("发送0x501-0x1, 修改群公告");
		NsCoGroupModify _po = (NsCoGroupModify)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setCoGroupID(_gid);
		_po.setAnnouncement(_newAnnouncement);
		_po.send(MODIFY_COGROUP_ANNOUNCEMENT);
	}
	
	public void setAnnouncement(String _announcement) {
		m_announcement= _announcement;
	}
	
	public void setCoGroupID(int _gid) {
		m_coGroupID = _gid;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// Only the announcement sub-command writes a body: the group id, then the new text.
		switch (_subCMD) {
		case MODIFY_COGROUP_ANNOUNCEMENT:
			_sendbuf.setint(m_coGroupID);
			_sendbuf.setstring(m_announcement);
			break;
		}
		
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int subid = _readbuf.getbyte();
		CCObjectManager _objMgr = m_service.getCCObjectManager();
		CCLog.d("CCP ： NsCoGroupModify - subid="+subid);
		switch (subid) {
		case MODIFY_COGROUP_ANNOUNCEMENT :
			int _gid = _readbuf.getint();
			// The announcement is read as UTF-8, while the group name in the next branch is read
			// with getstring.
			String _announcement = _readbuf.getstringUTF8();
			CoGroup _group = _objMgr.getCoGroup(_gid);
			_group.setAnnouncement(_announcement);
			// The name and announcement branches call replaceCoGroup after editing; the freeze
			// branch does not.
			_objMgr.replaceCoGroup(_gid);
			ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
			break;
		case MODIFY_COGROUP_INFO :
			_gid = _readbuf.getint();
			String _name = _readbuf.getstring();
			_group = _objMgr.getCoGroup(_gid);
			_group.setName(_name);
			_objMgr.replaceCoGroup(_gid);
			ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
			break;
		case NsCoGroupModify.COGROUP_FREEZE:
			int _groupID = _readbuf.getint();
			byte _freeze = _readbuf.getbyte();
			_group = _objMgr.getCoGroup(_groupID);
			// A byte of 1 freezes the group, and any other value unfreezes it.
			_group.setIsFreeze(_freeze==1);
			ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _group);
			break;
		case MODIFY_COGROUP_PUBLIC:
			_gid = _readbuf.getint();
			int _pbType = _readbuf.getbyte();
			_pbType = CoGroupSp.publicGroupFromServerTypeToLocalType(_pbType);
			// Returns the type the group was removed from, so both the old and new categories can
			// be refreshed later.
			int _oldType = _objMgr.getCoGroupListBG().removeUnpublicGroup(_gid);
			CCLog.d("NsCoGroupModify ： 收到0x501 0x9 gid=" + _gid + " oldtype=" + _oldType + " newType=" + _pbType);
			_objMgr.getCoGroup(_gid);
			// Checked before putCoGroup, so it shows whether the new type already had an entry. If
			// not, a full foreground refresh replaces the targeted one.
			boolean _isContainSp = _objMgr.containCoGroupSp(_pbType);
			_objMgr.getCoGroupListBG().putCoGroup(_pbType, _gid);
			if (!_isContainSp) {
				_objMgr.getCoGroupListBG().notifyFGRefreshAll();
				break;
			}
			// For a group moved from list A to list B, only lists B and A are refreshed.
			int[] _types = {_pbType, _oldType};
			_objMgr.getCoGroupListBG().notifyFGRefreshPublicSp(_types);
			break;
		
		case MODIFY_COGROUP_SETTING:
			_gid = _readbuf.getint();
			int _config = _readbuf.getint();
			int _type = 6;
			CCLog.d("NsCoGroupModify ： 收到0x501 0x5 gid=" + _gid + " config=" + _config + " type=" + _type);
			
			_objMgr.getCoGroup(_gid);
			// A config of 2 or more puts the group under list type 6. Lower values remove it from
			// its list, and the type it was removed from is the one refreshed.
			if (_config >= 2){
				_objMgr.getCoGroupListBG().putCoGroup(_type, _gid);
			} else {
				_type = _objMgr.getCoGroupListBG().removeUnpublicGroup(_gid);
			}
			
			_types = new int[] {_type};
			_objMgr.getCoGroupListBG().notifyFGRefreshPublicSp(_types);
			break;
		}
		
	}

}
