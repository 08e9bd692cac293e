/*
 * Command 1821 with sub-commands. Sub 2 asks for a user's phone number by uid and email; a zero
 * result forwards the returned uid and phone, and any other result forwards the requested uid with
 * a retry text as the phone. Sub 1 is pushed by the server; it sets whether phone numbers are
 * shown, stores that on the LSParser and forwards it to the activity process.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.WebUrlPM;

public class NSOaAssist extends CCBaseSubProtocol
{
	public static final int CMD = 1821;

	private static final int SUB_RECEIVE = 0x1; // 1
	private static final int SUB_REQUEST = 0x2; // 2

	private int m_uid;
	private String m_email;

	/**
	 * The values are stored on the shared instance before send(SUB_REQUEST), which reads them back
	 * in onSend.
	 */
	public static void sendNsOaAssist(CCProtocolHandler _handler, int _uid, String _email)
	{
		NSOaAssist _ns = (NSOaAssist) _handler.getCCProtocol(CMD);
		_ns.m_uid = _uid;
		_ns.m_email = _email;
		_ns.send(SUB_REQUEST);
	}

	public NSOaAssist(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		boolean _ret = false;
		// Only SUB_REQUEST builds a packet; any other sub-command returns false and nothing is
		// sent.
		switch (_subCMD)
		{
			case SUB_REQUEST:
			{
				_sendbuf.setint(m_uid);
				_sendbuf.setstring(m_email);
				_ret = true;
				break;
			}
		}

		return _ret;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// The sub-command byte comes first, matching what send(int) writes; unknown values are
		// ignored without reading further.
		int _subID = (int) _readbuf.getbyte();

		switch (_subID)
		{
			case SUB_RECEIVE:
			{
				// 我们取反1代表不显示
				byte sign = _readbuf.getbyte();
				// A sign of 0 means show; any other value hides the phone.
				m_service.getLSParser().m_isShowPhone = (sign == 0 ? true : false);

				WebUrlPM _pm = WebUrlPM.genProcesMsg(2);
				_pm.setCellPhoneLimit(m_service.getLSParser().m_isShowPhone);
				m_service.sendMessageToActivityProcess(_pm);
				break;
			}

			case SUB_REQUEST:
            {
                byte result = _readbuf.getbyte();
                CCLog.i("NsGetWebUrl onRespond result = " + result);
                switch (result)
                {
                    case 0:
                    {
                        // 依次解析出来之后，发送PM到界面进程
                        int uid = _readbuf.getint();
                        String phone = _readbuf.getstring();

                        WebUrlPM _pm = WebUrlPM.genProcesMsg(3);
                        _pm.setUserID(uid);
                        _pm.setCellPhone(phone);
                        m_service.sendMessageToActivityProcess(_pm);

                        break;
                    }
                    default: // 失败，则发送电话号码提示
                    {
                        String _errorMsg = _readbuf.getstringUTF8();
                        CCLog.e("SUB_WEB_URL error: code = " + result + " / " + _errorMsg);
                        WebUrlPM _pm = WebUrlPM.genProcesMsg(3);
                        // The failure reply carries no uid, so the uid saved by sendNsOaAssist is
                        // used; if another request was sent since then, it is that later uid.
                        _pm.setUserID(m_uid);
                        _pm.setCellPhone(m_service.getResources().getString(R.string.loading_fail_and_retry));
                        m_service.sendMessageToActivityProcess(_pm);
                        break;
                    }
                }
                break;
            }
		}

	}

}
