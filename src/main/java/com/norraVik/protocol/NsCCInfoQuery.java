/*
 * Sends sub-commands of command 0x700 that query the user's own profile, reminders, and member
 * counts of two group kinds, then applies each reply through the object manager. The static
 * senders get the handler's instance for CMD, store a group or reminder ID in a field when the
 * query needs one, and call send with the sub-command; onSend writes the matching payload.
 * onRespond reads the sub-ID byte first and parses the rest of the message by it. Every field
 * listed for that sub-ID has to be read in order, or later reads land on the wrong bytes.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objects.Remind;
import com.norraVik.objects.User;
import com.norraVik.objmgr.LSParser;
import com.norraVik.objmgr.background.RemindBG;
import com.norraVik.objmgr.background.SettingBG;
import com.norraVik.processPM.LoginPM;

/**
 * 请求服务器, 查询用户信息(个人签名信息)
 */
public class NsCCInfoQuery extends CCBaseSubProtocol {
	
	public static final int CMD = 0x700;
	private static final int QUERY_SELF_INFO = 0x02;
	private static final int QUERY_MEMO_DEFAULT_LEVEL = 0x03;
	private static final int QUERY_COGROUP_MEMBER_NUM = 0x07;
	private static final int QUERY_NORGROUP_MEMBER_NUM = 0x08;
	
	/**
	 * Set from each successful self-info reply to the profile's update time.
	 */
	private int lastQuerySelfInfoTime = 0;
	private static final int QUERY_REMIND_ALL = 0x05;
	private static final int QUERY_ONE_REMIND = 0x06;
	
	public static void sendNsQuerySelfInfo(CoService _service) {
		NsCCInfoQuery _ns = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.send(QUERY_SELF_INFO);
	}
	public static void sendNsQueryMemoDefaultLevel(CoService _service) {
		NsCCInfoQuery _ns = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.send(QUERY_MEMO_DEFAULT_LEVEL);
	}
	public static void sendNsQueryCoGroupMemberNum(CoService _service, int _gid){
		NsCCInfoQuery _tmp = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.setParamObjectId(_gid);
		_tmp.send(QUERY_COGROUP_MEMBER_NUM);
	}
	
	/**
	 * 查询提醒事项(全部)
	 * @param _service
	 */
	public static void sendNsQueryRemindAll(CoService _service){
		NsCCInfoQuery _ns = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.send(QUERY_REMIND_ALL);
	}
	
	/**
	 * 查询提醒事项(单条)
	 * @param _service
	 */
	public static void sendNsQueryOneRemind(CoService _service, int _remindID){
		NsCCInfoQuery _ns = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setParamRemindID(_remindID);
		_ns.send(QUERY_ONE_REMIND);
	}
	
	public static void sendNsQueryNorGroupMemberNum(CoService _service, int _gid){
		NsCCInfoQuery _ns = (NsCCInfoQuery) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setParamObjectId(_gid);
		_ns.send(QUERY_NORGROUP_MEMBER_NUM);
	}
	
	
	public NsCCInfoQuery(CoService _service) {
		super(CMD, _service);
	}

	/**
	 * Group ID for both member-count queries; it stays -1 until a sender sets it.
	 */
	private int m_oId = -1;
	
	private void setParamObjectId(int _oid){
		m_oId = _oid;
	}
	
	/**
	 * 被查询的提醒事项ID
	 */
	private int m_remindID = -1;
	
	/**
	 * 设置要查询提醒事项的ID
	 * @param _remindID
	 */
	private void setParamRemindID(int _remindID){
		m_remindID = _remindID;
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch (_subCMD) {
		case QUERY_SELF_INFO:
			// The self-info query carries a single zero int as its payload.
			_sendbuf.setint(0);
			break;
			
		case QUERY_REMIND_ALL:
			// The local reminder list is cleared before asking for all reminders, so the reply
			// rebuilds it rather than adding to old entries. No payload bytes are written.
			m_service.getCCObjectManager().getRemindBG().clean();
			break;
			
		case QUERY_ONE_REMIND:
			_sendbuf.setlowhalfInt(1);//查询条数
			_sendbuf.setint(m_remindID);//查询的ID
			break;
			
		case QUERY_COGROUP_MEMBER_NUM:
			_sendbuf.setint(m_oId);
			break;
			
		case QUERY_NORGROUP_MEMBER_NUM:
			_sendbuf.setint(m_oId);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int num;
		final int subid = _readbuf.getbyte();
		switch (subid) {
		case QUERY_SELF_INFO:
			LSParser _parser = m_service.getLSParser();
			User _user = m_service.getCCObjectManager().getUser(_parser.m_userID);
			// Only a result byte of 1 carries the profile fields; any other value leaves the user
			// unchanged and sends nothing to the UI.
			byte _result = _readbuf.getbyte();
			
			if (_result == 1) {
				int _updateTime = _readbuf.getint();
				String _iconFile = _readbuf.getstring();
				String _sig = _readbuf.getstring();
				String _name = _readbuf.getstring();
				
				this.lastQuerySelfInfoTime = _updateTime;
				_user.setLastTime(_updateTime);
				_user.setSelfHeadURL(_iconFile);
				_user.setSignature(_sig);
				_user.setName(_name);
				// After the user is updated, the profile is pushed to the activity and the
				// settings view is told to redraw its info.
				LoginPM.sendLoginPMToActivity(_user, m_service);
				SettingBG _settingBG = m_service.getCCObjectManager().getSettingBG();
				_settingBG.notifyFGMyInfomationView();
			}
			break;
			
		case QUERY_MEMO_DEFAULT_LEVEL:
			// The default level byte is read and discarded; nothing else is parsed for this
			// sub-ID.
			_readbuf.getbyte();
			break;
			
		case QUERY_REMIND_ALL:
		case QUERY_ONE_REMIND:
			// Both reminder queries share one reply layout: a 16-bit count, then that many
			// reminder records. Each record is added to the reminder list and shown in the UI as
			// soon as it is parsed.
			RemindBG _list = m_service.getCCObjectManager().getRemindBG();
			
			num = _readbuf.getlowhalfInt();
			for(int i = 0; i < num; i++){
				Remind _remind = new Remind();
				_remind.setRemindID(_readbuf.getint());
				_remind.setCreateTime(_readbuf.getint());
				_remind.setLoopType(_readbuf.getbyte());
				_remind.setNotifyTime(_readbuf.getint());
				_remind.setContent(_readbuf.getstring());
				_remind.setDetail(_readbuf.getstring());
				_remind.setDoneMark(_readbuf.getbyte());
				_remind.setTargetNum(_readbuf.getlowhalfInt());
				for(int j = 0; j < _remind.getTargetNum(); j++){
					// Each target is a type byte followed by an int ID, combined into one hash
					// key.
					_remind.addTarget(CCobject.makeHashKey(_readbuf.getbyte(), _readbuf.getint()));
				}
				_remind.setRemindOther(_readbuf.getbyte());
				_remind.setPush(_readbuf.getbyte());
				_remind.setEndTime(_readbuf.getint());
				
				// This string is read only to move past it to the start time.
				_readbuf.getstring();
				_remind.setStartTime(_readbuf.getint());
				// Loop type 10 carries its notify days as a string in the message, while type 3
				// works them out locally. Other types read nothing more for this record.
				if(_remind.getLoopType() ==  10){
					_remind.setNotifyDays(_readbuf.getstring());
				}else if(_remind.getLoopType() == 3){
					_remind.calculateNotifyDaysForLoopType3();
				}
				
				_list.addRemind(_remind.getRemindID(), _remind);
				_list.notifyFGRefreshOneRemind(_remind);
			}
			break;
		case QUERY_COGROUP_MEMBER_NUM:
			int gid = _readbuf.getint();
			byte authority = _readbuf.getbyte();
			CCLog.d("收到0x700 0x7协议, gid: " + gid + ", 是否有权限查看群成员人数: " + (authority == 1 ? "true" : "false"));
			// Without viewing rights the message ends after the rights byte. The group then keeps
			// -1 as its member count and is still pushed to the activity.
			int memberNum = -1;
			if (authority == 1) {// 有权限查看
				memberNum = _readbuf.getlowhalfInt();
				_readbuf.getlowhalfInt();//在线人数暂时用不到
				CCLog.d("gid: " + gid + ", 群成员人数为" + memberNum);
			}
			CoGroup coGroup = m_service.getCCObjectManager().getCoGroup(gid);
			coGroup.setMemberNum(memberNum);
			m_service.sendMsgToActivityUpdateCCObjectData(coGroup);
			break;

		case QUERY_NORGROUP_MEMBER_NUM:
			int _gid = _readbuf.getint();
			
			boolean _flag = _readbuf.getbyte() == 1;
			// When the flag byte is not 1, the group is left untouched and no update reaches the
			// activity, unlike the co-group reply, which always updates.
			if(_flag){
				num = _readbuf.getlowhalfInt();
				int _onlineNum = _readbuf.getlowhalfInt();
				
				NormalGroup _norGroup = m_service.getCCObjectManager().getNormalGroup(_gid);
				_norGroup.setMemberNum(num);
				_norGroup.setOnlineMemberNum(_onlineNum);
				m_service.sendMsgToActivityUpdateCCObjectData(_norGroup);
			}
			break;
			
		default:
			break;
		}
	}

}
