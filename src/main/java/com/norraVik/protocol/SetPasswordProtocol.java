/*
 * Changes the password under 0x818 by sending old and new passwords as sub-command 0. The reply
 * becomes LoginCmd 25 carrying the result and a text.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.objmgr.MsgKeyHolder;

public class SetPasswordProtocol extends MultiSubProtocol {
	public SetPasswordProtocol(CoService service) {
		super(0x818, service);
	}

	private String oldPassword = null;
	private String newPassword = null;

	public static boolean sendPassword(CCProtocolHandler CCPHandler, String oldPsd, String newPsd) {
		SetPasswordProtocol protocol = (SetPasswordProtocol) CCPHandler.getCCProtocol(0x818);
		protocol.oldPassword = oldPsd;
		protocol.newPassword = newPsd;
		protocol.sendWithSub(0);
		// Blocks for up to 40000 ms and returns what WaitForReply reports.
		return protocol.WaitForReply(40000L);
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer send) {
		// Only sub-command 0 writes a body. Any other value returns true with an empty body.
		switch (subCmd) {
			case 0:
				send.writeUtf8String(oldPassword);
				send.writeUtf8String(newPassword);
				break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer read) {
		byte _subCMD = read.readByte();

		switch (_subCMD) {
			case 0:
				byte result = read.readByte();
				LoginCmd cmd = LoginCmd.create(25);
				cmd.setPasswordResult(result);
				// On failure the reply carries a server text, and lastSeq is set to -18 with an
				// empty title. On success the text is the local success string.
				if (result != 0) {
					String message = read.readUtf8String();

					cmd.setPsdResult(message);
					MsgKeyHolder msgKey = m_service.getMsgKeyHolder();
					msgKey.lastSeq = -18;
					msgKey.title = "";
				} else {
					cmd.setPsdResult(m_service.getString(R.string.setting_success));
				}
				Logger2.verbose("NsSetPassword, sendNsSetPassword, result: " + result);
				m_service.postProcessMessage(cmd);
				break;
		}
	}
}
