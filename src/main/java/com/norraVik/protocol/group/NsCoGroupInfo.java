/*
 * Changes a company group's announcement and applies the server's confirmation to the cached
 * group. The static sender stores the group ID, note and current user's company ID on the shared
 * handler instance for 0x0722, then sends sub-command 0x01. onSend writes those three values. On a
 * zero result code, the reply's group ID and note update the cached CoGroup, and the change is
 * pushed to the activity process.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.User;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsCoGroupInfo extends CCBaseSubProtocol{
	
	private static final int CMD 				= 0x0722;
	private static final int SUB_MOD_ANNOUNCEMENT 		= 0x01;

	
	/**
	 * Request parameters live on the handler instance between the setters and onSend, so they must
	 * be set before each send.
	 */
	private int m_paramGid = 0;
	private int m_paramCompanyID = 0;
	private String m_paramNote = "";
	
	
	/**
	 * 修改群公告
	 * @param _service
	 * @param _gid
	 * @param _note
	 */
	public static void sendNsModCogroupAnnouncement(CoService _service, int _gid, String _note){
		NsCoGroupInfo _ret = (NsCoGroupInfo)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamGid(_gid);
		_ret.setParamNote(_note);
		
		// The company ID comes from the User object for the login parser's current userID.
		User _user = _service.getCCObjectManager().getUser(_service.getLSParser().m_userID);
		_ret.setParamCompanyID(_user.getCompanyID());
		
		_ret.send(SUB_MOD_ANNOUNCEMENT);
	}
	
	
	/**
	 * 设置群id
	 * @param _gid
	 */
	public void setParamGid(int _gid){
		m_paramGid = _gid;
	}
	
	/**
	 * 设置公司id
	 * @param _id
	 */
	public void setParamCompanyID(int _id){
		m_paramCompanyID = _id;
	}
	
	
	/**
	 * 设置公告
	 * @param _str
	 */
	public void setParamNote(String _str){
		m_paramNote = _str;
	}

	public NsCoGroupInfo(CoService _service) {
		super(CMD, _service);
	}
	


	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// Wire order: group ID, company ID, then the note string.
		_sendbuf.setint(m_paramGid);
		_sendbuf.setint(m_paramCompanyID);
		_sendbuf.setstring(m_paramNote);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _result = -1;
		int _companyID = 0;
		int _gid = 0;
		String _note = null;
		int _subID = _readbuf.getbyte();
		switch(_subID){
		case SUB_MOD_ANNOUNCEMENT:
			_result = _readbuf.getbyte();
			// A nonzero result reads nothing more and leaves the cached group unchanged.
			if(_result == 0){
				// The reply gives the company ID before the group ID, which is the reverse of the
				// request order.
				_companyID = _readbuf.getint();
				_gid = _readbuf.getint();
				// One int between the group ID and the note is read and discarded.
				_readbuf.getint();
				_note = _readbuf.getstringUTF8();
				CoGroup _co = m_service.getCCObjectManager().getCoGroup(_gid);
				_co.setAnnouncement(_note);
				ObjectDataPM.sendUpdateMessageToActivityProcess(m_service, _co);
			}
			break;
		}
	}

	
	

}
