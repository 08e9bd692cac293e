/*
 * Sends profile edits and password changes under one command with two sub-commands. Field edits
 * collect in an ordered code-to-value list, and each static profile helper clears that list before
 * setting its one field. The same list is read again when the reply arrives, to report the applied
 * change to SettingBG. Password changes keep the old value, new value and strength in fields,
 * write them on send, and report the result to the activity process. Every helper relies on the
 * handler returning this shared instance, so state persists from send until respond.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCMD5;
import com.norraVik.misc.HashList;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.background.SettingBG;
import com.norraVik.processPM.MyInfomationPM;

public class NsModifyInfo extends CCBaseSubProtocol{ 
	public static final int CMD = 0x461;

	public static final int SUB_MODIFY_INFO = 0;
	public static final int SUB_MODIFY_PASSWORD = 1;
	
	public static final byte CODE_NICK_NAME = 0;  //昵称
	public static final byte CODE_SIG = 1;        //个性签名
	public static final byte CODE_MAIL = 2;      //工作邮箱
	public static final byte CODE_PHONE = 8;      //工作电话
	/**
	 * Must stay unchanged between send and reply, because onRespond passes this same list to
	 * SettingBG on success.
	 */
	private HashList<Byte, Object> m_data = null;
	private byte num = 0;
	
	private String m_oldPsw = "";
	private String m_newPsw = "";
	private int m_psdStrength = 0;
	
	public NsModifyInfo(CoService _service) {
		super(CMD, _service);	
		m_data = new HashList<Byte, Object>();		
	}
	
	public static void sendNsModifyNickName(CoService _service, String _nickName){
		NsModifyInfo _ret =  (NsModifyInfo) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.resetData();
		_ret.setParamNickName(_nickName);
		_ret.send(SUB_MODIFY_INFO);
	}
	
	public static void sendNsModifySignature(CoService _service, String _signature){
		NsModifyInfo _ret =  (NsModifyInfo) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.resetData();
		_ret.setParamSignature(_signature);
		_ret.send(SUB_MODIFY_INFO);
	}
	
	public static void sendNsModifyWorkingMail(CoService _service, String _newMail){
		NsModifyInfo _ret =  (NsModifyInfo) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.resetData();
		_ret.setParamWorkingMail(_newMail);
		_ret.send(SUB_MODIFY_INFO);
	}
	
	public static void sendNsModifyWorkingPhone(CoService _service, String _phone){
		NsModifyInfo _ret =  (NsModifyInfo) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.resetData();
		_ret.setParamWorkingPhone(_phone);
		_ret.send(SUB_MODIFY_INFO);
	}
	
	/**
	 * Unlike the profile helpers, this does not clear m_data; it only overwrites the three
	 * password fields.
	 */
	public static void sendNsModifyPassword(CoService _service, String _oldPsd, String _newPsd, int _psdStrength){
		NsModifyInfo _ret =  (NsModifyInfo) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamPassword(_oldPsd, _newPsd, _psdStrength);
		_ret.send(SUB_MODIFY_PASSWORD);
	}

	private void setParamNickName(String _nickName){
		m_data.append(CODE_NICK_NAME, _nickName);
	}
	
	private void setParamSignature(String _signature){
		m_data.append(CODE_SIG, _signature);
	}
	
	private void setParamWorkingMail(String _workingMail){
		m_data.append(CODE_MAIL, _workingMail);
	}
	
	private void setParamWorkingPhone(String _workingPhone){
		m_data.append(CODE_PHONE, _workingPhone);
	}
	
	private void setParamPassword(String _oldPsw, String _newPsw, int _psdStrength){
		m_oldPsw = _oldPsw;
		m_newPsw = _newPsw;
		m_psdStrength = _psdStrength;
	}
	
	public void resetData(){
		m_data.clear();
	}
	
	
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		CCLog.e("0x461 "+_subCMD);
		switch(_subCMD){
		case SUB_MODIFY_INFO:
			// Layout: a count byte, then for each entry a code byte followed by its UTF-8 value.
			// For example, a nickname edit writes 1, then code 0, then the name.
			_sendbuf.setbyte((byte)m_data.size());
			for(int _i=0; _i < m_data.size(); ++_i){
				byte _code = (Byte)m_data.keyAt(_i);
				_sendbuf.setbyte(_code);
				switch(_code)
				{
				case CODE_NICK_NAME:
					_sendbuf.setstringUTF8((String)m_data.getAt(_i));
					break;
				case CODE_SIG:
					_sendbuf.setstringUTF8((String)m_data.getAt(_i));
					break;
				case CODE_MAIL:
					_sendbuf.setstringUTF8((String)m_data.getAt(_i));
					break;
				case CODE_PHONE:
					_sendbuf.setstringUTF8((String)m_data.getAt(_i));
					break;
				default:					
					break;
				}
			}
			break;
		case SUB_MODIFY_PASSWORD:
			// The old password is written as given, while the new one is written as its MD5
			// digest; the strength int follows.
			_sendbuf.setstring(m_oldPsw);
			_sendbuf.setstring(CCMD5.md5(m_newPsw));
			_sendbuf.setint(m_psdStrength);
			break;
		default:
			break;
		}
		
		return true;
	}



	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _subid = _readbuf.getbyte();
		int _ret;
		switch(_subid){
			case SUB_MODIFY_INFO:
				_ret = _readbuf.getbyte();
				SettingBG settingBG = m_service.getCCObjectManager().getSettingBG();
				// Only status 0 applies the change locally; any other status is just logged.
				if (_ret == 0) {
					settingBG.modifyInfoResult(m_data);
				}
				CCLog.d("NsModifyInfo, 0x0, ret = " + _ret + ", size = " + m_data.size());
				break;
			case SUB_MODIFY_PASSWORD:
				_ret = _readbuf.getbyte();
				MyInfomationPM _pm = MyInfomationPM.genProcessMsg(MyInfomationPM.SUB_MODIFY_PASSWORD);
				_pm.setPsdModifyResult(_ret == 0);				
				// Passes on m_newPsw as entered, before the digest, rather than the MD5 form that
				// was sent.
				_pm.setNewPasswordBeforeMD5(m_newPsw);
				m_service.sendMessageToActivityProcess(_pm);
				break;
			default:
				break;
		}	
	}
}
