/*
 * Sends a verification text during login and turns the server's answer into a login command or an
 * error state. sendVerify stores the text and callback and sends only when the static sending flag
 * is clear, then sets the flag. In every case it waits up to 40 seconds for a reply, and
 * setSending clears the flag again. onRespond clears the stored text and callback after any
 * result.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.login.LoginOp;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.processPM.LoginCmd;

public class VerifyLoginProtocol extends ProtocolBase {
	// exchange with server
	private static boolean sending = false;
	private LoginOp callback = null;
	private String content = null;

	public VerifyLoginProtocol(CoService service) {
		super(515, service);
	}

	public static boolean sendVerify(CCProtocolHandler ccProtocolHandler, String text, LoginOp callback) {
		VerifyLoginProtocol ccProtocol = (VerifyLoginProtocol) ccProtocolHandler.getCCProtocol(515);
        if (!sending) {
			ccProtocol.content = text;
			ccProtocol.callback = callback;
			ccProtocol.send();
            sending = true;
        }
        return ccProtocol.WaitForReply(40000L);
	}
    
	public static void setSending(boolean sendingFlag) {
		sending = sendingFlag;
    }
	
	@Override
	public boolean onSend(WriteBuffer writer) {
		writer.writeUtf8String(content);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		byte cmd = reader.readByte();
		String ss = reader.readUtf8String();
		String str = reader.readUtf8String();
		// The digest of the returned string is computed up front but used only for result 0, where
		// it goes both to the callback and into the command as the password.
		String md5_ss = DigestUtil.md5String(ss);
		
		Logger2.verbose("NsLoginVerify, onRespond, result: " + cmd);
		MsgKeyHolder keyHolder = m_service.getMsgKeyHolder();
		switch ((int) cmd) {
		case 0:
			if (callback != null) {
				callback.setVerifyCode(md5_ss);
			}

			LoginCmd msg = LoginCmd.create(24);
			{
				msg.setVerifyCode(content);
				msg.setPassword(md5_ss);
			}
			m_service.postProcessMessage(msg);
			break;

		// Results 1 to 3 map to lastSeq -15, -16 and -17; the first two keep the server's text as
		// title, and the third clears it.
		case 1:
			keyHolder.lastSeq = -15;
			keyHolder.title = str;
			break;
		case 2:
			keyHolder.lastSeq = -16;
			keyHolder.title = str;
			break;
		case 3:
			keyHolder.lastSeq = -17;
			keyHolder.title = "";
			break;

		default:
			break;
		}
		this.content = null;
		this.callback = null;
	}
}
