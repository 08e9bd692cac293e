/*
 * Queries the server for three per-user limits and stores each answer as a boolean on the
 * service's login parser. The static sender takes the handler instance registered for 0x0712 and
 * sends three sub-commands with empty bodies. Each reply starts with a sub-ID byte; for the three
 * queried subs, one more byte follows, and any nonzero value means the limit applies. The
 * discussion-group answer is also forwarded to the activity process.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.DisGroupPM;

/**
 * 
 * 检查用户限制权限
 *
 */

public class NsUserLimitCheck extends CCBaseSubProtocol {
	
	private static final int CMD = 0x0712;
	private static final int SUB_BACK_MANAGE = 0x01;
	private static final int SUB_MOD_NICK = 0x02;
	private static final int SUB_CREATE_DISGROUP = 0x03;
	private static final int SUB_CREATE_NORGROUP = 0x04;
	
	/**
	 * Requests only the nickname, discussion-group and normal-group checks; SUB_BACK_MANAGE is
	 * never sent from here.
	 */
	public static void sendNsUserLimitCheck(CoService _coService) {
		NsUserLimitCheck _ns = (NsUserLimitCheck)_coService.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.send(SUB_MOD_NICK);
		_ns.send(SUB_CREATE_DISGROUP);
		_ns.send(SUB_CREATE_NORGROUP);
	}

	public NsUserLimitCheck(CoService _service) {
		super(CMD, _service);
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		// No payload is written, so each request is just the command and its sub-command.
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		int _subID = _readbuf.getbyte();
		CCLog.d("NsUserLimitCheck sub 0x" + _subID);
		switch(_subID){
		// Back-management replies are not read past the sub-ID.
		case SUB_BACK_MANAGE:
			break;
		case SUB_MOD_NICK:
			// Any nonzero byte sets the flag, so 0x01 and 0xFF both give true.
			m_service.getLSParser().m_hasLimitToModNickName = _readbuf.getbyte() != 0 ? true : false;
			CCLog.d("NsUserLimitCheck modNickLimit = " + m_service.getLSParser().m_hasLimitToModNickName);
			break;
		case SUB_CREATE_DISGROUP:
			m_service.getLSParser().m_hasLimitToCreateDisGroup = _readbuf.getbyte() != 0 ? true : false;
			// Wraps the new flag in a DisGroupPM from genProcessMsg(9) and posts it to the
			// activity process.
			DisGroupPM _pm = DisGroupPM.genProcessMsg(9);
			_pm.setHasLimitToCreateDisGroup(m_service.getLSParser().m_hasLimitToCreateDisGroup);
			m_service.sendMessageToActivityProcess(_pm);
			CCLog.d("NsUserLimitCheck disGroupLimit = " + m_service.getLSParser().m_hasLimitToCreateDisGroup);
			break;
		case SUB_CREATE_NORGROUP:
			m_service.getLSParser().m_hasLimitToCreateNorGroup = _readbuf.getbyte() != 0 ? true : false;
			CCLog.d("NsUserLimitCheck norGroupLimit = " + m_service.getLSParser().m_hasLimitToCreateNorGroup);
			break;
		}
	}

}
