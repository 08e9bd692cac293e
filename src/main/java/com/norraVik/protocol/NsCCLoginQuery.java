/*
 * Builds and parses the 0x47e login-query protocol. The static senders fetch the single instance
 * registered with the handler, store a parameter (an object id or a recent-list range) in its
 * fields and call send with a sub-type, and onSend writes the body for that sub-type. onRespond
 * reads the sub-type byte of each reply and updates groups, friends, settings and the recent list
 * through the object manager, then notifies the activity side. Because parameters live in shared
 * fields, each sender sets its parameter immediately before its own send. A 0xf reply queues one
 * 0xb detail query per changed friend category and then sends 0xc, and the 0xc reply moves the
 * state machine to state 3.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objects.Human;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.LoginData;
import com.norraVik.objmgr.SettingData;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RemindPM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class NsCCLoginQuery extends CCBaseSubProtocol {
	/**
	 * Command id under which the handler keeps this protocol; every static sender looks the
	 * instance up with it.
	 */
	public static final int CMD = 0x47e;
	
	public static final int QUERY_COGROUP_STRUCTURE = 1;
	public static final int QUERY_COGROUP_INFO = 2;
	public static final int QUERY_COMMON_COGROUP = 3;
	public static final int QUERY_PUSH_FRIEND = 4;
	public static final int QUERY_COGROUP_ANNOUNCEMENT = 5;
	
	public static final int QUERY_UID_INFO = 9;
	public static final int QUERY_COMMON_SETTING = 0xa;
	public static final int QUERY_FRIENDSP_DETAIL_INFO = 0xb;
	public static final int QUERY_UPDATE_FRIEND_INFO = 0xc;
	public static final int QUERY_RECENTLY_INFO = 0xd;
	public static final int QUERY_FRIEND_ONLINE_INFO = 0xe;
	public static final int QUERY_FRIENDSP_UPDATE_INFO = 0xf;
	
	
	/**
	 * Sent as the byte after the group id in a 0x1 request.
	 */
	private static final byte QUERY_COGROUP_STRUCTURE_INCLUDE_SUBGROUP = 1;
	/**
	 * Object id parameter written by the 0x1, 0x2, 0x5, 0x9 and 0xb requests; it stays -1 until a
	 * sender sets it.
	 */
	private int m_oId;
	/**
	 * Range for a 0xd request. onSend casts each value to one byte, so only the low 8 bits go out:
	 * 300 is sent as 44.
	 */
	private int m_startPos;
	/**
	 * Holds the count passed as _count to sendNsCCLoginQueryRecentlyInfo, not an end index.
	 */
	private int m_endPos;
	
	/**
	 * Ids of friend categories whose 0xb detail replies are still outstanding. A 0xf reply fills
	 * it, each 0xb reply removes its id, and the friend list is rebuilt once it is empty.
	 */
	private LinkedList<Integer> m_spUpdateList = null;
	
	public NsCCLoginQuery(CoService _service) {
		super(CMD, _service);
		m_oId = -1;
		m_startPos = 0;
		m_endPos = 0;
		m_spUpdateList = new LinkedList<Integer>();
	}
	
	// 发送0x47e-0x1的查询群结构
	static public void sendNsQueryCoGroupStructure(CCProtocolHandler _hnd, int gid) {
		// The gid is stored in the shared instance and read back by onSend when it builds the 0x1
		// body.
		NsCCLoginQuery protocol = (NsCCLoginQuery)(_hnd.getCCProtocol(CMD));
		protocol.setParamObjectId(gid);
		protocol.send(QUERY_COGROUP_STRUCTURE);
	}

	static public void sendNsCCLoginQueryCommonCoGroup(CCProtocolHandler _hnd) {
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_COMMON_COGROUP);
	}
	
	/**
	 * Sub-type 4 has no case in onSend, so the request carries no body.
	 */
	static public void sendNsCCLoginQueryPushCoGroup(CCProtocolHandler _hnd) {
		CCLog.d("发送0x47e sub4, 查询自动推送的群和个人对象");
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_PUSH_FRIEND);
	}
	
	static public void sendNsCCLoginQueryCoGroupInfo(CCProtocolHandler _hnd, int _gid) {
	}
	
	static public void sendNsCCLoginQueryCoGroupAnnouncement(CCProtocolHandler _hnd, int _gid) {
		NsCCLoginQuery _tmp = ((NsCCLoginQuery)_hnd.getCCProtocol(CMD));
		_tmp.setParamObjectId(_gid);
		_tmp.send(QUERY_COGROUP_ANNOUNCEMENT);
	}
	
	/**
	 * The reply is handled by the QUERY_UID_INFO case, which may drop it without touching the
	 * friend.
	 */
	static public void sendNsCCLoginQueryFriendInfo(CCProtocolHandler _hnd, int _fid) {
		NsCCLoginQuery _tmp = ((NsCCLoginQuery)_hnd.getCCProtocol(CMD));
		_tmp.setParamObjectId(_fid);
		_tmp.send(QUERY_UID_INFO);
	}
	
	static public void sendNsCCLoginQueryCommonSetting(CCProtocolHandler _hnd) {
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_COMMON_SETTING);
	}
	
	static public void sendNsCCLoginQueryFSPDetailInfo(CCProtocolHandler _hnd, int _spid) {
		NsCCLoginQuery _tmp = ((NsCCLoginQuery)_hnd.getCCProtocol(CMD));
		_tmp.setParamObjectId(_spid);
		_tmp.send(QUERY_FRIENDSP_DETAIL_INFO);
	}
	
	/**
	 * onSend writes the stored last login time as the only field of this request.
	 */
	static public void sendNsCCLoginQueryUpdateFriendInfo(CCProtocolHandler _hnd) {
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_UPDATE_FRIEND_INFO);
	}
	
	static public void sendNsCCLoginQueryRecentlyInfo(CCProtocolHandler _hnd, int _startPos, int _count) {
		CCLog.d("查询最近联系人更新信息");
		NsCCLoginQuery _tmp = ((NsCCLoginQuery)_hnd.getCCProtocol(CMD));
		// _count lands in m_endPos.
		_tmp.setParamRangeOfGetRecent(_startPos, _count);
		_tmp.send(QUERY_RECENTLY_INFO);
	}
	
	static public void sendNsCCLoginQueryFriendOnline(CCProtocolHandler _hnd) {
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_FRIEND_ONLINE_INFO);
	}
	
	// 发送0x47e-0xf登录后查询好友分组更新信息
	static public void sendNsCCLoginQueryFSPUpdateInfo(CCProtocolHandler _hnd) {
		((NsCCLoginQuery)_hnd.getCCProtocol(CMD)).send(QUERY_FRIENDSP_UPDATE_INFO); 
	}
	
	private void setParamObjectId(int _oid) {
		m_oId = _oid;
	}
	
	private void setParamRangeOfGetRecent(int _startPos, int _endPos) {
		m_startPos = _startPos;
		m_endPos = _endPos;
	}
	
	@Override
	public boolean onSend(int _sendType, SendBuffer _sendbuf) {
		boolean result = true;
		LoginData _ld;
		
		switch (_sendType) {
		case QUERY_COGROUP_STRUCTURE:
			_sendbuf.setint(m_oId);
			_sendbuf.setbyte(QUERY_COGROUP_STRUCTURE_INCLUDE_SUBGROUP);
			break;
		// 发送0x47e-0x2的查询群详细信息
		case QUERY_COGROUP_INFO:
			// A count of 1 is written ahead of the single group id.
			_sendbuf.setlowhalfInt(1);
			_sendbuf.setint(m_oId);
			break;
		case QUERY_COGROUP_ANNOUNCEMENT:
			_sendbuf.setint(m_oId);
			break;
			
		case QUERY_UID_INFO:
			_sendbuf.setint(m_oId);
			break;
			
		case QUERY_FRIENDSP_DETAIL_INFO:
			_sendbuf.setint(m_oId);
			break;
			
		case QUERY_UPDATE_FRIEND_INFO:
			_ld = m_service.getCCObjectManager().getLoginData();
			_sendbuf.setint(_ld.getLastLoginTime());
			break;
			
		case QUERY_RECENTLY_INFO:
			_sendbuf.setbyte((byte)m_startPos);
			_sendbuf.setbyte((byte)m_endPos);
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// Every reply starts with the sub-type byte, and the rest follows that sub-type's layout.
		// Fields are read in wire order even when unused, so the cursor stays aligned. Unknown
		// sub-types are ignored.
		int subid = _readbuf.getbyte();
		CCLog.e("NsCCLoginQuery " + subid);
		
		switch(subid) {
		// PROC_0x1_LOGIN_QUERY_GROUP_STRUCTURE
		case QUERY_COGROUP_STRUCTURE:
		{
			// The whole structure goes into group category 1 and into slot 1 of the group list.
			CoGroupSp sp = m_service.getCCObjectManager().getCoGroupSp(1);
			_readbuf.getint();//sp id
			int num = _readbuf.getlowhalfInt();//成员数量
			int parentId, groupId;
			String groupName;
			
			// Each record holds a parent id, a group id and a name, and a parent id of 0 means a
			// top-level group. For parent 5 and group 7, group 5 gains child 7 and group 7 gets
			// parent 5.
			for(int i = 0; i < num; i++) {		
				parentId = _readbuf.getint();
				groupId = _readbuf.getint();
				groupName = _readbuf.getstring();

				if(parentId != 0) {
					CoGroup parentGroup = m_service.getCCObjectManager().getCoGroup(parentId);
					parentGroup.addChildCoGroup(groupId);
				}
				
				
				CoGroup coGroup = m_service.getCCObjectManager().getCoGroup(groupId);
				coGroup.setParentID(parentId);
				coGroup.setName(groupName);
				sp.addMember(groupId);
				m_service.getCCObjectManager().getCoGroupListBG().putCoGroup(1, groupId);
			}
			break;
		}
	
		// PROC_0x1_LOGIN_QUERY_GROUP_INFO
		case QUERY_COGROUP_INFO:
		{
			// Each group gets its name and an activity update. If the remind list has a pending
			// remind for the group (type 2, gid), the name is also sent to that remind, and -1
			// means there is none.
			int _num = _readbuf.getlowhalfInt();
			for (int i = 0; i < _num; i++) {
				int _gid = _readbuf.getint();
				String _name = _readbuf.getstring();
				
				CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_gid);
				_gp.setName(_name);	
				
				m_service.sendMsgToActivityUpdateCCObjectData(_gp);
				
				// 发送消息通知对应的remind
				int _tmpRemindID = m_service.getCCObjectManager().getRemindBG().checkIsNeedForRemind(2, _gid);
				if(_tmpRemindID != -1){
					RemindPM _pm = RemindPM.genRemindGetOneTargetName(_tmpRemindID, CCobject.makeHashKey(2, _gid), _name);
					m_service.sendMessageToActivityProcess(_pm);
				}
			}
			break;
		}
		
		// PROC_0x1_LOGIN_QUERY_PUSH_FRIEND
		case QUERY_PUSH_FRIEND:
		{			
			// Reconciles push state against the friends pushed before. Each id in the reply is
			// marked pushed and removed from the old set, and whatever is left lost push. Example:
			// old {1,2,3}, reply {2,4}. Friends 2 and 4 fill slots 0 and 1, and friends 1 and 3
			// fill slots 2 and 3 with push off, giving 4 objects.
			int numPushFriend = _readbuf.getlowhalfInt();//推送个数
			ObjectDataPM _pm = ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_UPDATE);
			_pm.setObjectNum(numPushFriend);
			
			HashList<Integer, Friend> _oldPushFriends = m_service.getCCObjectManager().getFriendListBG().getAllFriendAtPushState();
			
			// 收数据设置推送状态
			for (int i = 0; i < numPushFriend; i++) {
				int fid = _readbuf.getint();
				Friend _friend = m_service.getCCObjectManager().getFriend(fid);
				_friend.setIsPush(true);
				_oldPushFriends.remove(fid);
				
				_friend.setDataIntoUpdateMsg(_pm, i);
			}
			
			// 遍历剩下的老数据，取消推送状态
			for (int _i = 0; _i < _oldPushFriends.size(); _i++) {
				Friend _friend = _oldPushFriends.getAt(_i);
				_friend.setIsPush(false);
				_friend.setDataIntoUpdateMsg(_pm, numPushFriend + _i);
			}
			
			// The count is set again after both loops, and the message is sent only when it is
			// non-zero.
			_pm.setObjectNum(_oldPushFriends.size() + numPushFriend);			
			
			if (_pm.getObjectNum() != 0) {
				m_service.sendMessageToActivityProcess(_pm);
			}
			
			// The group list is rebuilt and refreshed on every 0x4 reply, even when no friend
			// changed.
			m_service.getCCObjectManager().initCoGroupListBG();
			m_service.getCCObjectManager().getCoGroupListBG().notifyFGRefreshAll();			
			
			break;
		}
		
		// PROC_0x1_LOGIN_QUERY_GROUP_ANNOUNCEMENT
		case QUERY_COGROUP_ANNOUNCEMENT:
		{
			int gid = _readbuf.getint();
			// The announcement is read with the UTF-8 string reader, unlike the group names in 0x1
			// and 0x2.
			String announcement = _readbuf.getstringUTF8();
			
			CoGroup coGroup = m_service.getCCObjectManager().getCoGroup(gid);
			coGroup.setAnnouncement(announcement);
			
			m_service.sendMsgToActivityUpdateCCObjectData(coGroup);
			
			break;
		}
		
		// PROC_0x1_LOGIN_QUERY_USER_INFO
		case QUERY_UID_INFO:
		{
			int _uid = _readbuf.getint();
			byte _result = _readbuf.getbyte();
			// A reply for one of these ids, for id 0 or with a non-zero result ends here before
			// any other field is read, so no friend object is fetched or changed.
			if (_uid == 694038984 || _uid == 622485412
					|| _uid == 1603982502 || _uid == 0
					|| _result != 0) {
				break;
			}
			
			byte _online = _readbuf.getbyte();
			String _nick = _readbuf.getstringUTF8();
			String _lemail = _readbuf.getstringUTF8();
			String _digitid = _readbuf.getstringUTF8();
			String _sig = _readbuf.getstringUTF8();
			// The default head is a fixed 2-byte field.
			byte[] _iconid = _readbuf.getbytes(2);
			String _iconfileURL = _readbuf.getstringUTF8();
			byte _state = _readbuf.getbyte();			
			
			int _gender = _readbuf.getbyte();
			String _branch = _readbuf.getstringUTF8();
			String _job = _readbuf.getstringUTF8();
			String _tele = _readbuf.getstringUTF8();
			String _email = _readbuf.getstringUTF8();

			CCLog.d("NsCCLoginQuery, 好友详细信息, 名称=" + _nick + ", 签名=" + _sig + ",_online="+_online +
					", 状态=" + _state + ", 默认头像=" + Arrays.toString(_iconid) + ", 自定义头像=" + _iconfileURL + ", 性别=" +_gender + 
					", 部门=" + _branch + ", 职位=" + _job + ", 电话=" + _tele + ", 邮箱=" + _email);
			
			Friend _fn = m_service.getCCObjectManager().getFriend(_uid);
			_fn.setEmail(_lemail);
			_fn.setDigid(_digitid);
			_fn.setName(_nick);
			_fn.setSignature(_sig);
			_fn.setDefaultHead(_iconid);
			_fn.setSelfHeadURL(_iconfileURL);
			_fn.setIsOnline(_online != 0);
			_fn.setGender(Human.fromServerGenderToLocalGenderFlag(_gender));
			_fn.setDepartment(_branch);
			_fn.setJob(_job);
			_fn.setCellphone(_tele);
			_fn.setComEmail(_email);
			
			// States 0 and 10 give a non-friend identity state 2, and state 12 is copied over. Any
			// other state leaves the identity state unchanged.
			if (_state == 0 || _state == 10) {
				if (!_fn.isFriend()) {
					_fn.setIdentityState(2);
				}
			} else if (_state == 12) {
				_fn.setIdentityState(12);
			}

			// The friend is persisted first, then the activity is notified with the updated
			// object.
			m_service.getCCObjectManager().replaceFriend(_uid);
			m_service.sendMsgToActivityUpdateCCObjectData(_fn);
			break;
		}
		
		// PROC_0x1_LOGIN_QUERY_MY_COMMON_SETTING
		case QUERY_COMMON_SETTING:
		{
			SettingData _data = m_service.getSettingData();
			byte _onLineFlag = _readbuf.getbyte();
			byte _msgFlag = _readbuf.getbyte();
			// The voice, vibrate and block bytes exist only when the message flag is 1. Otherwise
			// the current voice and vibrate settings are kept. The online flag is only logged, and
			// replaceSetting saves the settings in both cases.
			if (_msgFlag == 1) {
				byte _normalVoice = _readbuf.getbyte();
				byte _normalShake = _readbuf.getbyte();
				@SuppressWarnings("unused")
				byte _isBlock = _readbuf.getbyte();
				
				_data.m_msgVoice = (_normalVoice == 1);
				_data.m_msgVibrate = (_normalShake == 1);
			}
			CCLog.d("NsCCLoginQuery, 0xa, 永久在线=" + _onLineFlag + ", 消息flag=" + _msgFlag + ", 声音=" + _data.m_msgVoice
					+ ", 震动=" + _data.m_msgVibrate);
			
			m_service.getCCObjectManager().replaceSetting();
			break;
		}
		
		case QUERY_FRIENDSP_DETAIL_INFO:
		{
			// The id is read before the result so that a failed reply still clears its pending
			// entry at the end of this case.
			int _id = _readbuf.getint();
			byte _result = _readbuf.getbyte();
			if (_result == 0) {
				int _updateTime = _readbuf.getint();
				String _name = _readbuf.getstring();
				int _friendNum = _readbuf.getlowhalfInt();
				CCObjectManager _objMgr = m_service.getCCObjectManager();
				FriendSp _sp = _objMgr.getFriendSp(_id);
				_sp.setName(_name);
				_sp.setLastTime(_updateTime);
				CCLog.e("spID " + _id + " _name " + _name + " _friendNum " + _friendNum);
				
				// Reconciles membership. Ids still in _oriFriendIDs after the loop are members
				// that are absent from the reply, and they are removed. Example: old {10,11,12},
				// reply {11,13}. Friend 13 is added and 10 and 12 are removed.
				LinkedList<Integer> _oriFriendIDs = _sp.getAllFriendID();
				
				for (int i = 0; i < _friendNum; i++) {
					int _fid = _readbuf.getint();		
					if(_fid == 1151136064){ //排除的特殊账号
						continue;
					}
					Friend _fn = _objMgr.getFriend(_fid);
					_fn.setIsFriend(true);
					_fn.setFriendGroupID(_id);
					_sp.addMember(_fid);
					_oriFriendIDs.remove((Integer)_fid);
				}
				
				for (int _i = 0; _i < _oriFriendIDs.size(); _i++) {
					_sp.removeMemberByID(_oriFriendIDs.get(_i));
				}
			}
			
			// When the last pending category reply arrives, the friend list is rebuilt, refreshed
			// and saved. If the list was already empty, the refresh still runs for this reply.
			m_spUpdateList.remove((Integer)_id);
			if (m_spUpdateList.size() == 0) {
				CCObjectManager _mgr = m_service.getCCObjectManager();
				_mgr.initFriendListBG();
				_mgr.getFriendListBG().notifyFGRefreshAll();
				_mgr.replaceFriendSp();
			}
			break;
		}
		
		case QUERY_UPDATE_FRIEND_INFO:
		{
			// The count is an unsigned byte, so 0 to 255 entries. All fields of an entry are read
			// before the id check, so a skipped entry does not shift the entries after it.
			int _num = _readbuf.getunsignedbyte();
			if (_num != 0) {
				ArrayList<Integer> _arrList = new ArrayList<Integer>();
				for (int i = 0; i < _num; i++) {
					int _uid = _readbuf.getint();
					String _digitid = _readbuf.getstring();
					String _nick = _readbuf.getstring();
					byte[] _icon = _readbuf.getbytes(2);
					String _remark = _readbuf.getstring();
					String _iconFile = _readbuf.getstringUTF8();
					String _sig = _readbuf.getstringUTF8();
					if(_uid == 694038984 || _uid == 622485412){
						CCLog.d("反馈 ： 跳过0x47e-0xc设置");
						continue;
						
					}			
					
					Friend _fn = m_service.getCCObjectManager().getFriend(_uid);
					_fn.setDigid(_digitid);
					_fn.setName(_nick);
					_fn.setDefaultHead(_icon);
					_fn.setRemarkName(_remark);
					_fn.setSelfHeadURL(_iconFile);
					_fn.setSignature(_sig);
					_arrList.add(_uid);
				}
			
				// Only the ids that were not skipped are persisted.
				m_service.getCCObjectManager().replaceFriends(_arrList);
			}
			
			
			// Runs even when the count is 0, so each 0xc reply reorders friends and changes to
			// state 3.
			m_service.getCCObjectManager().updateFriendInOrderForAllSp();
			m_service.getCCStateMachine().changeToState(3);
			break;
		}
		
		case QUERY_RECENTLY_INFO: 
		{
			CCLog.d("查询最近联系人信息");
			// getRecentlyData parses the whole payload. The list is then refreshed, load-more is
			// ended and the list is saved before the next record request goes out.
			m_service.getCCObjectManager().initRecentlyListBG(_readbuf.getRecentlyData(null), false);
			m_service.getCCObjectManager().getRecentlyListBG().notifyFGRefreshAll();
			m_service.getCCObjectManager().getRecentlyListBG().notifyFGFinishAutoLoadMore();
			m_service.getCCObjectManager().replaceRencetly();
			
			NsGetNetRecordRecent1.sendNsGetNetRecordRecent1(m_service);
			
			break;
		}
			
		case QUERY_FRIEND_ONLINE_INFO: 
		{
			CCObjectManager _objMgr = m_service.getCCObjectManager();
			ObjectDataPM _pm = ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_UPDATE);
			// Two id lists follow each other, each with its own count, and slot indices continue
			// across them. With counts 2 and 3, slots 0 to 1 and 2 to 4 are used and the object
			// count is 5. Unlike 0x4, the message is sent even when the count is 0.
			int _num = _readbuf.getlowhalfInt();
			int _uid;
			CCLog.i("NsCCLoginQuery 0x47e 0xe 永久在线 num = " + _num);
			for (int i = 0; i < _num; i++) {
				_uid = _readbuf.getint();	
				Friend _fn = _objMgr.getFriend(_uid);
		
				_fn.setIsOnline(true);
				
				_fn.setDataIntoUpdateMsg(_pm, i);
			}
			int _num2 = _readbuf.getlowhalfInt() + _num;
			CCLog.i("NsCCLoginQuery 0x47e 0xe 一般在线 num = " + (_num2 - _num));
			for (int i = _num; i < _num2; i++) {
				_uid = _readbuf.getint();				
				Friend _fn = _objMgr.getFriend(_uid);
		
				_fn.setIsOnline(true);
				
				_fn.setDataIntoUpdateMsg(_pm, i);

			}
			
			_pm.setObjectNum(_num2);
			m_service.sendMessageToActivityProcess(_pm);

			break;		
		}
		
		case QUERY_FRIENDSP_UPDATE_INFO:
		{
			LinkedList<Integer> _friendSpInOrder = new LinkedList<Integer>();
			// Clearing drops any ids still pending from an earlier 0xf round, so their late 0xb
			// replies find nothing to remove.
			m_spUpdateList.clear();
			
			CCObjectManager _objMgr = m_service.getCCObjectManager();
			LinkedList<Integer> _oriSpIDs = _objMgr.getFriendListBG().getAllNormalFriendSpID();
			
			// Each entry holds an id, a type byte and an update time. Type 2 entries are skipped
			// after all three fields are read. Only type 0 ids are kept in order and taken out of
			// _oriSpIDs.
			int _num = _readbuf.getunsignedbyte();
			for (int i = 0; i < _num; i++) {
				int _id = _readbuf.getint();
				byte _type = _readbuf.getbyte();
				int _updateTime = _readbuf.getint();
				if (_type == 2) {
					continue;
				}
				
				FriendSp _sp = _objMgr.getFriendSp(_id);
				_sp.setFriendSpType(_type);
				if (_type == 0) {
					_friendSpInOrder.add(_id);
					_oriSpIDs.remove((Integer)_id);
				}

				// 密友分类更新时间大于客户端缓存，重新查询其包含的密友信息
				if (_updateTime == 0
						|| _sp.getLastTime() < _updateTime) {
					m_spUpdateList.add(_id);
				}
			}
			
			// 移除不在最新列表中的密友分类
			for (int _i = 0; _i < _oriSpIDs.size(); _i++) {
				// Ids still in _oriSpIDs were not confirmed as type 0 in this reply, so their
				// categories are removed.
				_objMgr.removeFriendGroup((int)_oriSpIDs.get(_i));
			}
			_objMgr.updateFriendSpInOrder(_friendSpInOrder);
			
			CCProtocolHandler _handle = m_service.getCCProtocolHandler();
			if (m_spUpdateList != null) {
				_num = m_spUpdateList.size();
				// One 0xb request is sent per queued id, and each reply removes its id from
				// m_spUpdateList.
				for (int i = 0; i < _num; i++) {
					int _id = m_spUpdateList.get(i);
					sendNsCCLoginQueryFSPDetailInfo(_handle, _id);
				}
			}
			
			// 密友分类更新完毕，查询有更新的密友的详细信息
			sendNsCCLoginQueryUpdateFriendInfo(_handle);
						
			break;
		}
		default:
			break;
		}
	}
}
