/*
 * Parses command 517, the logged-in user's own profile, into the User for the login user ID, and
 * stores the connect ID on the LSParser. It then saves the account, turns push on and marks login
 * finished. The per-user database is opened only once per LSParser, and the activity process gets
 * two messages: a notify-login message and a login message.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.User;
import com.norraVik.objmgr.LSParser;
import com.norraVik.processPM.LoginPM;
import com.norraVik.processPM.SimplePM;
import com.norraVik.sharedPreferences.UserAccountSP;

public class NSLoginSelfInfo extends CCBaseProtocol// 用户登陆用户自己信息静态协议，自己信息专用
{

	public static final int CMD = 517;

	public NSLoginSelfInfo(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		String _digitID = _readbuf.getstring();
		String nick = _readbuf.getstringUTF8();
		String sig = _readbuf.getstringUTF8();
		// Unused fields are still read so the cursor stays aligned: one byte here, a string after
		// the connect ID and an int after the company ID.
		_readbuf.getbyte();
		byte[] _icon = _readbuf.getbytes(2);
		String headUrl = _readbuf.getstring();
		int _connectID = _readbuf.getint();
		_readbuf.getstring();
		int companyId = _readbuf.getint();

		_readbuf.getint();

		String _email = _readbuf.getstring();

		// 为登陆准备
		LSParser _parser = m_service.getLSParser();
		User _user = m_service.getCCObjectManager().getUser(_parser.m_userID);
		_parser.m_connectID = _connectID;
		_user.setEmail(_email);
		_user.setDigid(_digitID);
		_user.setName(nick);
		_user.setDefaultHead(_icon);
		_user.setSelfHeadURL(headUrl);
		_user.setSignature(sig);
		_user.setCompanyID(companyId);

		initLocalDataAndNotifyFG(_user);
		LoginPM.sendLoginPMToActivity(_user, m_service);
	}

	private void initLocalDataAndNotifyFG(User _user)
	{
		if (_user != null)
		{
			UserAccountSP _sp = m_service.getSharedPreferencesMgr().getUserAccountSP();
			_sp.saveAccount(_user.getID() + "", _user.getEmail(), _user.getDigid());

			m_service.getSettingData().m_needStartPush = true;
			m_service.savePushOnIntoFile();
			LSParser _ls = m_service.getLSParser();
			
			m_service.getCCProtocolHandler().setIsFinishLogin(true);
			// m_isInitLocalData stops a repeated self-info packet from setting up the path and
			// database again; the user path is keyed by email, so the email must already be set on
			// the user.
			if (!_ls.m_isInitLocalData)
			{
				m_service.getFileMgr().initUserPath(_user.getEmail());
				m_service.getCCObjectManager().createOrOpenDatabase(m_service.getFileMgr().getPath("U_DATA"),
				        _ls.m_isTestServer);
				_ls.m_isInitLocalData = true;
			}

			SimplePM _pm = SimplePM.genProcessMsg(SimplePM.SUB_NOTIFYLOGIN);
			_pm.setUserName(_user.getEmail());
			_pm.setDigitID(_user.getDigid());
			_pm.setLoginType(_ls.m_loginType);
			m_service.sendMessageToActivityProcess(_pm);
		}

	}

}
