/*
 * Builds and parses three lookups under one command: a user by digit ID, a co-group by ID, and a
 * free-text search. The static send helpers fetch the handler's registered instance, store their
 * parameter in its fields, and send with the matching sub-command. onRespond reads the sub-command
 * byte from the reply and turns each result into a process message for the activity side. The
 * search list lives on that single instance and is reset by setSearchString.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objects.Human;
import com.norraVik.objects.User;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.AddFriendPM;
import com.norraVik.processPM.CoGroupInfoPM;

import java.util.ArrayList;

public class NsFindFriendGroup extends CCBaseSubProtocol {
	public final static int CMD = 0x451;

	public final static int FIND_FRIEND = 0x01;
	public final static int FIND_GROUP = 0x02;
	public final static int SEARCH_BY_ALL = 0x04;

	public static void sendNsFindFriend(CoService _service, String _digitID) {
		NsFindFriendGroup _ret = (NsFindFriendGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamDigitID(_digitID);
		_ret.send(FIND_FRIEND);
	}

	public static void sendNsQueryCoGroupInfo(CoService _service, int _gid) {
		NsFindFriendGroup _ns = (NsFindFriendGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setParamGid(_gid);
		_ns.send(FIND_GROUP);
	}

	public static void sendNsFindFriendSearchString(CoService _service, AddFriendPM _pm) {

		NsFindFriendGroup _po = (NsFindFriendGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setSearchString(_pm.getSearchString());
		_po.send(SEARCH_BY_ALL);
	}

	public NsFindFriendGroup(CoService _service) {
		super(CMD, _service);
	}

	public void setParamDigitID(String _digitID) {
		m_digitID = _digitID;
	}

	private void setParamGid(int _gid) {
		m_paramGid = _gid;
	}

	/**
	 * Creating or clearing the list here means the result holds only hits for the current query,
	 * as long as this runs before the reply is parsed.
	 */
	public void setSearchString(String _searchString) {
		m_searchString = _searchString;

		if (m_searchResult == null) {
			m_searchResult = new ArrayList<Human>();
		} else {
			m_searchResult.clear();
		}
	}

	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch (_subCMD) {
		case FIND_FRIEND:
			_sendbuf.setstring(m_digitID);
			CCLog.d("NsFindFriendGroup, send 0x1, digitID=" + m_digitID);
			break;

		case FIND_GROUP:
			_sendbuf.setint(m_paramGid);
			break;

		case SEARCH_BY_ALL:
			// The search text goes out through the UTF-8 string setter, unlike the digit ID.
			_sendbuf.setstringUTF8(m_searchString);
			break;
		default:
			break;
		}
		return true;
	}

	public final static int VERIFY_NO_NEED_CHECK = 0;
	public final static int VERIFY_NEED_CHECK = 1;

	public void onRespond(ReadBuffer _readbuf) {
		int _subid = _readbuf.getbyte();
		switch (_subid) {
		case FIND_FRIEND:
			int _success = _readbuf.getbyte();
			CCLog.d("NsFindFriendGroup receive 0x1, success=" + _success);
			// Profile fields are read only when the status byte is not 0x01, and only to reach the
			// verify byte. On 0x01, nothing more is read and no message is sent.
			if (_success != 0x01) {
				int _id = _readbuf.getint();
				_readbuf.getstringUTF8(); // 群成员email
				_readbuf.getstringUTF8(); // 群成员英文名
				_readbuf.getstringUTF8(); // 群成员中文名
				_readbuf.getstringUTF8(); // 群成员手机号
				_readbuf.getstringUTF8(); // 群成员公司
				_readbuf.getstringUTF8(); // 群成员职位

				// 群成员缩略头像
				_readbuf.getbytes(2);

				_readbuf.getstringUTF8(); // 群成员大头像链接
				_readbuf.getbyte(); // 群成员在线状态

				int _verify = _readbuf.getbyte();
				CCLog.d("NsFindFriendGroup receive 0x1, id=" + _id
						+ ", verify=" + _verify);
				// Only the verify mode is passed on; the found user's ID is logged but not
				// attached.
				AddFriendPM _pm = AddFriendPM.genProcessMsg(AddFriendPM.SUB_ADD_FRIEND_REQUEST);
				_pm.setVmod(_verify);
				_pm.setQuestion("");
				m_service.sendMessageToActivityProcess(_pm);
			}
			break;

		case FIND_GROUP:
			boolean _success1;
			// Here 0x00 means found.
			if (_readbuf.getbyte() == 0x00)
				_success1 = true;
			else
				_success1 = false;

			// The ID defaults to the one requested, so a failed lookup still reports which group
			// was asked for; on success the reply's ID replaces it.
			int _gid = m_paramGid;
			if (_success1) {
				_gid = _readbuf.getint();// 获取到查找群的gid
				String _groupName = _readbuf.getstringUTF8();

				String _ownerName = _readbuf.getstringUTF8(); // 额外附赠发现群主名称

				int _memberNum = _readbuf.getlowhalfInt(); // 额外附赠发现群内人员个数

				boolean _isInIt = _readbuf.getbyte() == 0x01; // 额外附赠发现-自己是否已经添加了该群

				int _verifyType = _readbuf.getbyte();

				CCLog.i("NsFindFriendGroup, 0x451-0x2, onRespond, success, gid="
						+ _gid + ", name=" + _groupName + ", ownerName="
						+ _ownerName + ", memberNum=" + _memberNum
						+ ", isInIt=" + _isInIt + ", verifyType=" + _verifyType);
			} else {
				// 找不到该群，提示客户端，finding is fail
				CCLog.i("NsFindFriendGroup, 0x451-0x2, onRespond, fail, gid="
						+ _gid);
			}

			CoGroupInfoPM _pm = CoGroupInfoPM
					.genProcessMsgForNorGroup(13);
			_pm.setOptResult(_success1);
			_pm.setCoGroupId(_gid);

			m_service.sendMessageToActivityProcess(_pm);
			break;

		case SEARCH_BY_ALL:
			// Each hit is a bare user ID, with no further fields.
			int Len = _readbuf.getlowhalfInt();
			CCLog.i("NsFindFriend, 0x4, len=" + Len);

			CCObjectManager ccObj = m_service.getCCObjectManager();
			int userId = m_service.getLSParser().m_userID;
			for (int i = 0; i < Len; ++i) {
				final int uid = _readbuf.getint();
				CCLog.i("  " + i + ": " + uid);
				Human h;
				// The local user's own ID resolves to the User object and any other ID to a
				// Friend, so a search can list oneself.
				if (uid != userId) { // 好友
					Friend fri = ccObj.getFriend(uid);
					h = (Human) fri;
					m_searchResult.add(h);
				} else {
					User user = ccObj.getUser(uid);
					h = (Human) user;
					m_searchResult.add(h);
				}
			}
			AddFriendPM.sendSearchResult(m_service, m_searchResult);
			break;
		}
	}

	private String m_digitID = null;
	private int m_oId = -1;
	private String m_searchString = null;
	private ArrayList<Human> m_searchResult = null;
	private int m_paramGid = 0;
}
