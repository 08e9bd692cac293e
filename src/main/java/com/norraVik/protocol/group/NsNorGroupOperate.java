/*
 * Applies the results of protocol 1138 for creating, dismissing and transferring normal groups.
 * onSend writes nothing and returns false for each sub-command. A successful create fills the
 * group object, adds it to the background group list, calls replaceNorGroup, adds a search entry
 * and notifies the activity process. A successful dismiss marks the group's messages read and
 * removes the group from the background list, the object manager, its database and the search
 * database before notifying the activity process.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.NormalGroup;
import com.norraVik.processPM.NorGroupPM;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsNorGroupOperate extends CCBaseSubProtocol {
	// 协议号:0x472
	private static final int CMD = 1138;
	
	private static final int SUB_CREATE_NOR_GROUP = 0x0;	//创建共集
	private static final int SUB_DISMISS_NOR_GROUP = 0x01;	//解散共集
	private static final int SUB_TRANSFER_NOR_GROUP = 0x02;	//圈子群群主交接
	
	public NsNorGroupOperate(CoService _service){
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		switch(_subCMD){
		case SUB_CREATE_NOR_GROUP:
			break;
		case SUB_DISMISS_NOR_GROUP:
			break;
		case SUB_TRANSFER_NOR_GROUP:
			break;
		}
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		int _subID = _readbuf.getbyte();
		
		switch(_subID){
		case SUB_CREATE_NOR_GROUP : {
			// A leading int comes before the status byte and is skipped.
			_readbuf.getint();
			boolean _result = _readbuf.getbyte() == (byte) 0x00;
			
			// All fields are read before the result is checked, so the whole reply is consumed
			// even on failure.
			int _gid = _readbuf.getint();
			String _name=_readbuf.getstringUTF8();
			int _publicType = _readbuf.getbyte();
			int _vetifyType = _readbuf.getbyte();
			String _announcement = _readbuf.getstringUTF8();
		
			if(_result)
			{
				//设置本地并通知客户端
				NormalGroup _ng  = m_service.getCCObjectManager().getNormalGroup(_gid);
				_ng.setName(_name);
				_ng.setPublicType(_publicType);
				_ng.setVetiryType(_vetifyType);
				_ng.setAnnouncement(_announcement);
				m_service.getCCObjectManager().getCoGroupListBG().putNorGroup(_ng);
				m_service.getCCObjectManager().replaceNorGroup(_gid);
				// Type 1 with the group id makes the key for the search entry; dismiss deletes
				// under the same key.
				String _hashKey = CCobject.makeHashKey(1, _gid);
				m_service.getCCObjectManager().insertSearchObject(_hashKey, _name, _gid + "");
				
				// 通知前台创建共享组成功
				NorGroupPM _pm = NorGroupPM.genProcessMsg(NorGroupPM.SUB_CREATE_NOR_GROUP);
				
				_pm.setNorGroupID(_gid);
				_pm.setNorGroupName(_name);
				_pm.setAnnouncement(_announcement);
				m_service.sendMessageToActivityProcess(_pm);
			}
			break;
		}
			
		case SUB_DISMISS_NOR_GROUP : {
			// In this reply the group id comes before the status byte, the reverse of the create
			// layout.
			int _gid = _readbuf.getint();
			boolean _success = _readbuf.getbyte() == 0;
			if(_success){
				String _hashKey = CCobject.makeHashKey(1, _gid);
				// The same type-1 key is also used by the chat manager to mark the group's
				// messages read.
				m_service.getChatMsgMgr().confirmMsgRead(_hashKey);
				m_service.getCCObjectManager().getCoGroupListBG().removeNorGroup(_gid);
				m_service.getCCObjectManager().removeNorGroup(_gid);
				m_service.getCCObjectManager().deleteNorGroupDB(_gid);
				
				m_service.getCCDatabaseManager().getSearchDataDB().delete(_hashKey);
				// 需通知前台删除了某个共享组
				NorGroupPM _pm = NorGroupPM.genProcessMsg(NorGroupPM.SUB_DISMISS_NOR_GROUP);
				_pm.setNorGroupID(_gid);
				m_service.sendMessageToActivityProcess(_pm);
			}
			break;
		}
		case SUB_TRANSFER_NOR_GROUP : {
			// 交接结果只读取,不做处理
			_readbuf.getint();
			_readbuf.getbyte();
			break;
		}
		}
	}
}
