/*
 * Sends a fast-auth request carrying an email and a public key. On reply, it stores the returned
 * key and user ID in the service's LSParser. A static flag stops the request from being sent again
 * until setHasSendNsFastAuth resets it, so later calls only wait.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.LSParser;

public class NsFastAuth extends CCBaseProtocol {
	public final static int CMD = 0x200;
	private static boolean m_hasSendNsFastAuth = false;

	public static boolean sendNsFastAuthAndWaitForReply(CCProtocolHandler _hnd,
			String _email, String _pubicKeyToServer) {
		NsFastAuth _tmp = (NsFastAuth) _hnd.getCCProtocol(NsFastAuth.CMD);

		if (!m_hasSendNsFastAuth) {
			_tmp.setParams(_email, _pubicKeyToServer);
			_tmp.send();
			m_hasSendNsFastAuth = true;
		}

		// Passes a 60000 ms limit to WaitForReply and returns that call's result.
		if (_tmp.WaitForReply(60000L)) {
			return true;
		} else {
			return false;
		}
	}

	public void setParams(String _email, String _pubicKeyToServer) {
		m_email = _email;
		m_publicKey = _pubicKeyToServer;
	}

	public static void setHasSendNsFastAuth(boolean m_hasSendNsFastAuth) {
		NsFastAuth.m_hasSendNsFastAuth = m_hasSendNsFastAuth;
	}

	public NsFastAuth(CoService _service) {
		super(CMD, _service);
	}

	public boolean onSend(SendBuffer _sendbuf) {
		// Two zero bytes lead the payload, ahead of the email and key strings.
		_sendbuf.setbyte((byte) 0x00);
		_sendbuf.setbyte((byte) 0x00);
		_sendbuf.setstring(m_email);
		_sendbuf.setstring(m_publicKey);

		m_email = null;
		m_pass = null;

		return true;
	}

	public void onRespond(ReadBuffer _readbuf) {
		LSParser _ls = m_service.getLSParser();

		_ls.m_key = _readbuf.getstring();
		// An int sits between the key and the user ID and is read only to skip past it.
		_readbuf.getint();
		_ls.m_userID = _readbuf.getint();
		CCLog.e("setHasSendNsFastAuth m_userID:" + _ls.m_userID);

	}

	String m_email = null;
	String m_pass = null;
	String m_publicKey = null;
}
