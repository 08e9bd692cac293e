/*
 * Queries a user's profile from the server under command 0x450. When the reply is for the
 * logged-in user, it copies the fields onto that User and notifies the views. sendNsGetUserInfo
 * stores the ID on the registered instance and sends sub-command 0. onSend writes a single-ID
 * request, and onRespond parses the reply, reading past fields it does not keep. Only sub-command
 * 0 is built or parsed here; 1 and 2 are declared but get no body and no handling.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Human;
import com.norraVik.objects.User;
import com.norraVik.objmgr.LSParser;
import com.norraVik.objmgr.background.SettingBG;
import com.norraVik.processPM.LoginPM;

import java.util.Arrays;

public class NsGetUserInfo extends CCBaseSubProtocol
{
	public static final int CMD = 0x450;
	
	//======发送的子命令短码
	public static final int QUERY_USER_INFO = 0x00;
	public static final int QUERY_USER_NET_INFO = 0x01;
	public static final int QUERY_USER_STATE_INFO = 0x02;	

	//======对外接口
	public static void sendNsGetUserInfo(CCProtocolHandler _hnd, int _uid)
	{
		NsGetUserInfo _ret = (NsGetUserInfo)_hnd.getCCProtocol(CMD);
		_ret.setParamUid(_uid);
		_ret.send(QUERY_USER_INFO);
	}
	
	/**
	 * Defaults to -1 until setParamUid is called.
	 */
	private int m_uid = -1;							//查询个人信息
	public void setParamUid(int _id){
		m_uid = _id;
	}
	
	public NsGetUserInfo(CoService _service)
	{
		super(CMD, _service);
	}

	/**
	 * 依据子命令打包发送数据
	 * @param _subCMD
	 * @param _sendbuf
	 * @return
	 */
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		switch(_subCMD)
		{
		case QUERY_USER_INFO: 			//0, 获取个人信息
			// The request is a low-half int count fixed at 1, followed by that many IDs, so each
			// request asks for one user.
			_sendbuf.setlowhalfInt(1);
			_sendbuf.setint(m_uid);
			CCLog.d("NsGetUserInfo, 获取个人信息, uid=" + m_uid);
			break;
		}
		return true;
	}
	
	/**
	 * 处理返回
	 */
	public void onRespond(ReadBuffer _readbuf)
	{
		int _subid = _readbuf.getbyte();
		switch(_subid)
		{
		case QUERY_USER_INFO: //0, 个人信息
			{
			int _uid = _readbuf.getint();
			byte _result = _readbuf.getbyte();
			// Result 0 means success. Any other value leaves the rest of the reply unread and is
			// only logged.
			if ( _result == 0 )
			{
				String _nick = _readbuf.getstringUTF8();
				// Reads whose values are discarded step past fields the reply carries but this
				// code does not keep. Removing them would shift every later read.
				_readbuf.getstring();
				String _digitID = _readbuf.getstring();
				String _signature = _readbuf.getstringUTF8();
				byte[] _iconid = _readbuf.getbytes(2);
				String _iconFile = _readbuf.getstring();
				String _email = _readbuf.getstringUTF8();
				String _branch = _readbuf.getstringUTF8();
				String _post = _readbuf.getstringUTF8();
				byte _sex = _readbuf.getbyte();		//性别
				_readbuf.getbyte();
				_readbuf.getbyte();
				_readbuf.getbyte();
				String _cellphone = _readbuf.getstring();
				String _tele = _readbuf.getstring();
				_readbuf.getint();
				_readbuf.getstring();
				CCLog.d("NsGetUserInfo, 个人信息获取, 名称=" + _nick
						+", 数字ID=" + _digitID + ", 签名=" + _signature + ", 图标ID=" + Arrays.toString(_iconid)
						+ ", 图标文件=" + _iconFile + ", 联系邮箱=" + _email + ", 部门=" + _branch
						+ ", 职位=" + _post + ", 性别=" + _sex + ", 手机=" + _cellphone + ", 电话=" + _tele);
				LSParser _parser = m_service.getLSParser();
				// A reply for any other user is parsed and logged but changes nothing. A user ID
				// still at -1 never matches.
				if ( _parser.m_userID != -1
						&& _parser.m_userID == _uid )
				{
					User _user = m_service.getCCObjectManager().getUser( _parser.m_userID );
					_user.setName(_nick);
					_user.setDigid(_digitID);
					_user.setSignature(_signature);
					_user.setDefaultHead(_iconid);
					_user.setSelfHeadURL(_iconFile);
					_user.setComEmail(_email);
					_user.setDepartment(_branch);
					_user.setJob(_post);
					_user.setGender(Human.fromServerGenderToLocalGenderFlag(_sex));
					_user.setCellphone(_cellphone);
					LoginPM.sendLoginPMToActivity(_user, m_service);  //个人资料后台通知主进程
					SettingBG _sb = m_service.getCCObjectManager().getSettingBG();
					_sb.notifyFGMyInfomationView();
				}
			}
			else
				CCLog.d("NsGetUserInfo, 获取个人信息失败, result=" + _result);
			}
			break;
		}
	}
}
