/*
 * Reads a server push under 0x402 made of a text, a flag byte and a type byte. It clears saved
 * login state, posts login command 7 and vibrates.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.login.LoginOp;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.processPM.LoginCmd;

// 服务器关闭通知：清理本地登录信息，并把原因通知给界面
public class ServerCloseNotifyProtocol extends ProtocolBase {
	public ServerCloseNotifyProtocol(CoService service) {
		super(0x402, service);
	}

	/**
	 * Receive-only, so onSend returns false.
	 */
	@Override
	/** 协议不用发 */
	public boolean onSend(WriteBuffer send) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer read) {
		String str = read.readUtf8String();
		byte isRe = read.readByte();
		byte _type = read.readByte();

		Logger2.verbose("NsServerCloseNotify, isre: " + isRe + ", _type: " + _type + ", str: " + str);

		// Flag 4 also clears the saved password of the history user loaded from the MISC value, if
		// one loads.
		if (isRe == 0x4) {
			HistoryLoginUser user = HistoryLoginUser.load(m_service.getFileManager().getValue("MISC"));
			if (user != null) {
				user.clearPassword();
				user.resolvePaths(m_service.getFileManager(), true);
			}
		}
		// History login is cleared for every flag.
		m_service.clearHistoryLogin();

		LoginCmd cmd = LoginCmd.create(7);
		// Type 2 sets return type 2 with the text and clears local data for the last key. Type 1
		// sets return type 3 with the text. Other types post command 7 without a return type or
		// reason.
		if (_type == 0x2) {
			cmd.setLoginReturnType(2);
			cmd.setLoginFailReason(str);

			MsgKeyHolder msgKey = m_service.getMsgKeyHolder();
			LoginOp.clearLocalData(m_service, msgKey.lastKey);
		} else if (_type == 0x1) {
			cmd.setLoginReturnType(3);
			cmd.setLoginFailReason(str);
		}
		m_service.postProcessMessage(cmd);
		m_service.getVoiceVibrateManager().vibrate();
	}
}
