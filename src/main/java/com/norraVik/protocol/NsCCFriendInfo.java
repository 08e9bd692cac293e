/*
 * Requests friend-group data newer than a given update time and applies the server's reply, which
 * arrives as several messages told apart by a leading sub-ID. Group records set names and types,
 * member lists link friends to their group, and service-account records fill the type-4 group. The
 * finish message clears the stored friend-group table, rebuilds and refreshes the friend list
 * view, saves the groups and records the sync time. A member's friend flag depends on the group
 * type stored from a group record, so that record needs to be applied before the group's member
 * list.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.LoginData;

/**
 * 向服务器请求好友分组信息, 接收分组名称、分组类别及分组成员
 */
public class NsCCFriendInfo extends CCBaseProtocol {

	public static final int CMD = 0x738;

	public static final int QUERY_FRIEND_SP_DETAIL = 0x00;
	public static final int QUERY_FRIEND_SP = 0x01;			// 收到每个分组信息
	public static final int QUERY_ONE_SP_FRIEND = 0x02;		// 收到每个分组中的好友列表(只有ID, 需要根据ID创建对象)
	public static final int QUERY_SPECIAL_FRIEND = 0x03;	// 查询特殊好友信息(目前只有服务号)

	public static final int FINISH_QUERY = 0x0F;

	/**
	 * 根据更新时间, 请求好友列表
	 * @param _hnd
	 * @param _updateTime
	 */
	public static void sendNsQueryFriendSPDetail(CCProtocolHandler _hnd, int _updateTime) {
		// The update time is stored on the handler's instance before send, because onSend writes
		// it as the only payload field.
		NsCCFriendInfo _ret = (NsCCFriendInfo) _hnd.getCCProtocol(CMD);
		_ret.setParamUpdateTime(_updateTime);
		Log.d("devlog", "NsCCFriendInfo, 请求好友信息, time=" + _updateTime);
		_ret.send();
	}

	private int m_updateTime = 0;

	public NsCCFriendInfo(CoService _service) {
		super(CMD, _service);
	}

	public void setParamUpdateTime(int _time) {
		this.m_updateTime = _time;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(this.m_updateTime);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _subid = _readbuf.getbyte();
		CCLog.d("NsCCFriendInfo, 响应好友信息, subid=" + _subid);

		CCObjectManager _objMgr = this.m_service.getCCObjectManager();

		switch (_subid) {
		case QUERY_FRIEND_SP:
			// A 16-bit count comes before the records. Every field of each record must be read in
			// order, including the order value that is only logged, or the next record would start
			// at the wrong offset.
			int _len = _readbuf.getlowhalfInt();
			Log.e("devlog", "NsCCFriendInfo, 0x1, size=" + _len);
			for (int _i = 0; _i < _len; ++_i) {
				int _fgid = _readbuf.getint();
				String _name = _readbuf.getstringUTF8();
				int _type = _readbuf.getbyte();
				int _order = _readbuf.getint();
				Log.e("devlog", "  " + _i + ": " + _fgid + ", " + _name + ", " + _type + ", " + _order);
				FriendSp _sp = _objMgr.getFriendSp(_fgid);

				_sp.setName(_name);
				_sp.setFriendSpType(_type);
			}
			break;

		case QUERY_ONE_SP_FRIEND:
			int _fgid = _readbuf.getint();
			FriendSp _sp = _objMgr.getFriendSp(_fgid);
			int _spType = _sp.getFriendSpType();
			_len = _readbuf.getlowhalfInt();
			Log.e("devlog", "NsCCFriendInfo, 0x2, id=" + _fgid + ", spType=" + _spType + ", size=" + _len);

			for (int _i = 0; _i < _len; ++_i) {
				int _uid = _readbuf.getint();
				Friend _friend = _objMgr.getFriend(_uid);

				_sp.addMember(_uid);
				// Members of a type-2 group are marked as not friends. For example, spType 2 gives
				// setIsFriend(false), and any other type gives true.
				_friend.setIsFriend(_spType != 2);
				_friend.setFriendGroupID(_fgid);
				Log.e("devlog", "  " + _i + ": " + _uid);
			}
			break;

		case QUERY_SPECIAL_FRIEND:
			// Type 4 is the group that holds service accounts. Without it, the rest of the message
			// is left unread and no local system entry is added.
			_sp = _objMgr.getFriendSpBySpType(4);

			if (_sp == null) {
				Log.e("devlog", "NsCCFriendInfo, 0x3, 无法获取服务账号分组对象");
				return;
			}

			int _count = _readbuf.getlowhalfInt();
			Log.e("devlog", "NsCCFriendInfo, 0x3, size=" + _count);
			for (int _i = 0; _i < _count; _i++) {
				int _uid = _readbuf.getint();
				int _flag = _readbuf.getint();
				String _remark = _readbuf.getstringUTF8();
				Log.e("devlog", "  " + _i + ": " + _uid + ", " + _flag + ", " + _remark);

				Friend _friend = _objMgr.getFriend(_uid);
				_friend.setIsServiceAccount(true);
				_friend.setServiceAccountFlag(_flag);
				_friend.setSignature(_remark);
				_friend.setFriendGroupID(_sp.getID());
				_friend.setIsOnline(true);
				_friend.setIsChatable(true);

				// The current user's own record is still updated and saved, but it is not listed
				// as a member of the group.
				if (_uid != this.m_service.getLSParser().m_userID) {	// 不添加自己的信息
					_sp.addMember(_uid);
				}

				this.m_service.getCCObjectManager().replaceFriend(_uid);
			}
			// Runs after the loop, so the local entry with ID 0 joins the same type-4 group the
			// server records were added to.
			appendLocalServerAccount();
			break;

		case FINISH_QUERY:
			this.m_service.getCCDatabaseManager().getFriendSpDB().removeAll();	// 清空好友分组数据库后重新保存
			_objMgr.initFriendListBG();
			_objMgr.getFriendListBG().notifyFGRefreshAll();
			_objMgr.replaceFriendSp();
			LoginData loginData = m_service.getCCObjectManager().getLoginData();
			// Stamps the finished sync with the local clock and saves it with the login data on
			// the next line.
			loginData.setUpdateTimeForFriendSp(CCClock.getCurrentTime());
			m_service.getCCObjectManager().replaceUserAndLoginData();
			break;

		default:
			break;
		}
	}

	/**
	 * 本地创建服务账号
	 */
	private void appendLocalServerAccount() {
		// Creates the system message entry with ID 0 locally. It shows as online, uses the
		// built-in speaker avatar, and counts as a service account that cannot be chatted with.
		CCObjectManager _objMgr = this.m_service.getCCObjectManager();
		FriendSp _sp = _objMgr.getFriendSpBySpType(4);

		if (_sp == null) {
			Log.e("devlog", "NsCCFriendInfo, 本地创建服务账号, 无法获取服务账号分组对象");
			return;
		}

        // 系统消息公共对象
		Friend systemMsg = _objMgr.getFriend(0);
        systemMsg.setName(m_service.getResources().getString(R.string.admin_msg));
		systemMsg.setSignature(this.m_service.getResources().getString(R.string.system_message_signature));
        systemMsg.setIsOnline(true);
		systemMsg.setFriendGroupID(_sp.getID());
		systemMsg.setDefaultHead("speaker");
		systemMsg.setIsServiceAccount(true);
		systemMsg.setIsChatable(false);

		// ID 0 is added without the self-ID check used for server records, then saved the same way
		// they are.
		_sp.addMember(0);
		this.m_service.getCCObjectManager().replaceFriend(systemMsg.getID());
	}
}
