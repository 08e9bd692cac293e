/*
 * Removes a member from a discussion group, either by a kick or by the user leaving (command
 * 0x362). Both static helpers set gid and uid on the shared instance and send them, in that order,
 * as two ints. The reply carries the group id, the removed user id and the id of whoever acted,
 * which is only logged. When the removed user is one that containUser reports, the whole group is
 * torn down locally; otherwise the foreground gets a single kick-out notice.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.SimplePM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupExit extends CCBaseProtocol {

	private final static int CMD = 0x362;
	private int gid = -1;
	private int uid = -1;
	
	public NsDisGroupExit(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(gid);	
		_sendbuf.setint(uid);	
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _gid = _readbuf.getint();
		int _uid = _readbuf.getint();
		int _handleUid = _readbuf.getint();
		CCLog.d("NsDisGroupExit gid = " + _gid + " / uid = " + _uid + " / hid = " + _handleUid);

		
		// 不管是踢人还是自己退出，都应该从群员列表里删除掉这个人
		CCObjectManager _objMgr = m_service.getCCObjectManager();
		
		DisGroup _dg = m_service.getCCObjectManager().getDisGroup(_gid);
		// A user who is not in the group is ignored.
		if (_dg.containsMember(_uid)) {
			CCLog.d("NsDisGroupExit contain uid");

			// 删除群员
			_dg.removeMemberByID(_uid);
			
			// 删除的目标是自己,这时候要删除群数据/最近联系人,并且通知前台更新
			if (_objMgr.containUser(_uid)) {

				// 有未读消息时, 将群消息的未读数目清空
				if (_dg.getNotReadMsgNum() > 0) {
					// Marked read at the current time only when the unread count is positive.
					_dg.setMsgAlreadyRead(null, CCClock.getCurrentTime());
				}
				
				_objMgr.getRecentlyListBG().removeRecentlyObject(_dg.getHashKey());
				
				DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_EXIT, CCobject.makeHashKey(2, _gid));
				
				m_service.sendMessageToActivityProcess(_pm);
				
				// A second message carrying the same group hash key follows the exit message.
				SimplePM pm = SimplePM.genProcessMsg(SimplePM.SUB_FORCE_SWITCH_TO_MAIN);
				CCLog.d("hhy dis hk = " + _dg.getHashKey());
				pm.setHashkey(_dg.getHashKey());
				m_service.sendMessageToActivityProcess(pm);
				
				_objMgr.removeDisGroup(_gid);
				
				// 从过滤器的tmplist里删掉
				_objMgr.getCoGroupListBG().removeDisCoGroup(_gid);
				
				// 通知前台更新
				_objMgr.getCoGroupListBG().notifyFGGroupInfo(2);
				
				m_service.getCCDatabaseManager().getDisGroupDB().delete(_gid);
			}
			// 不是删除自己，就只向前台发一个人的信息
			else{
				DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_KICKOUT_MEMBER, CCobject.makeHashKey(2, _gid));
				// The message names the group hash key and the removed user's type-0 hash key.
				_pm.setSingleHashkey(CCobject.makeHashKey(0, _uid));
				m_service.sendMessageToActivityProcess(_pm);
			}
		}
	}
	
	/**
	 * Both ids are parsed from hash keys, so the caller passes keys and not raw ids.
	 */
	public static void sendNsKickSomeoneOut(CoService _service, String _someOneHashKey, String _disHashKey){
		NsDisGroupExit _ns = (NsDisGroupExit)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.gid = CCobject.parseHashKeyID(_disHashKey);
		_ns.uid = CCobject.parseHashKeyID(_someOneHashKey);
	    _ns.send();
	}
	
	/**
	 * The uid sent is m_userID from getLSParser(), so the departing member is the current account.
	 */
	public static void sendNsDisGroupSelfExit(CoService _coService, int parseHashKeyID) {
		NsDisGroupExit _ns = (NsDisGroupExit)_coService.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.gid = parseHashKeyID;
		_ns.uid = _coService.getLSParser().m_userID;
	    _ns.send();		
	}

}
