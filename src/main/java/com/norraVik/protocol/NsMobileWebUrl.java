/*
 * Requests a security-center web address from the server and hands the answer to the activity
 * process as a WebUrlPM. The static helper first sets the parameter type on the shared instance
 * kept by the protocol handler, then calls send, so onSend writes that value. The reply carries a
 * sub-id byte, a status byte and, on success, a UTF-8 URL.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.WebUrlPM;

public class NsMobileWebUrl extends CCBaseSubProtocol {
	private static final int CMD = 0x72D;
	
	/**
	 * Both constants equal 1 but play different roles: this one is the sub-command, and the next
	 * is the parameter written into the payload.
	 */
	private static final int GET_SECURITY_CENTER_URL = 0x1;
	private static final int SECURITY_CENTER_MOD_PSD = 0x1; 
	
	private int m_paramType = 0;
	
	public NsMobileWebUrl(CoService _service) {
		super(CMD, _service);
	}
	
	public static void sendNsGetSCForModifyPsd(CoService _service){
		NsMobileWebUrl _ns = (NsMobileWebUrl)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setParamType(SECURITY_CENTER_MOD_PSD);
		_ns.send(GET_SECURITY_CENTER_URL);
		CCLog.i("NsMobileWebUrl, sendNs, " + GET_SECURITY_CENTER_URL + ", " + SECURITY_CENTER_MOD_PSD);
	}
	
	public void setParamType(int _type){
		m_paramType = _type;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch(_subCMD){
		case GET_SECURITY_CENTER_URL:
			_sendbuf.setint(m_paramType);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _subid = _readbuf.getbyte();
		switch(_subid){
		case GET_SECURITY_CENTER_URL:{
			// Status 0 means success; on any other value no string is read and the URL stays
			// empty.
			boolean ok = (_readbuf.getbyte() == 0) ? true : false;
			String _url = "";
			if(ok){
				_url = _readbuf.getstringUTF8();
			}
			CCLog.i("NsMobileWebUrl, onRespond, ret=" + ok + ", url=" + _url);

			WebUrlPM _pm = WebUrlPM.genProcesMsg(4);
			_pm.setResult(ok);
			_pm.setUrl(_url);
			m_service.sendMessageToActivityProcess(_pm);
			break;
		}
		default:
			break;
		}
	}

}
