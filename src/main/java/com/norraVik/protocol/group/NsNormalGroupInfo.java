/*
 * Downloads the user's full list of normal groups as a series of sub-messages from start to end.
 * The static sender resets m_updateTime to 0 and onSend writes it as the only field of the
 * request. The start message clears the two pending lists. Receive messages rebuild the background
 * group list and queue search entries, while the hint, rank and freeze messages update individual
 * groups. The end message writes the queued search entries, deletes keys in m_removeList, stamps
 * the login data with the current time, clears and rewrites the normal-group store and tells the
 * foreground to refresh. Pending state lives in these fields between messages, so the server's
 * order of sub-messages matters.
 */
package com.norraVik.protocol.group;

import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.db.SearchDataDB;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objmgr.LoginData;
import com.norraVik.protocol.CCBaseProtocol;

public class NsNormalGroupInfo extends CCBaseProtocol{
	//协议号0x736
	private static final int CMD = 1846;
	
	public static final int SUB_SEND_START = 0x00;//请求发送所有共享群
	public static final int SUB_RECEIVE = 0x01;//接收
	public static final int SUB_MSG_HINT = 0x02;
	public static final int SUB_USER_RANK = 0x03;
	public static final int SUB_ALLCOGROUP_FREEZE = 0x04;
	public static final int SUB_SEND_END = 0x0f;
	
	private static final int SERVER_FLAG_MEMBER_TYPE_NORMAL_MEMBER = 0;
	private static final int SERVER_FLAG_MEMBER_TYPE_HOST = 1;
	private static final int SERVER_FLAG_MEMBER_TYPE_ADMIN = 2;
	
	/**
	 * Sent as the request's only field; sendNsNormalGroupInfo sets it to 0 before each send.
	 */
	private int m_updateTime = 0;
	/**
	 * Search entries waiting for the end message, keyed by the type-1 hash key with the value
	 * {name, id}.
	 */
	private HashList<String, String[]> m_appendList = null;
	private SetList<String> m_removeList = null;
	
	public NsNormalGroupInfo(CoService _service){
		super(CMD, _service);
	}
	
	public static void sendNsNormalGroupInfo(CCProtocolHandler _handler){
		NsNormalGroupInfo _ns = (NsNormalGroupInfo)_handler.getCCProtocol(CMD);
		_ns.m_updateTime = 0;
		_ns.send();
	}
	
	// 服务器成员类型转换为本地用户级别
	private static int transformUserRankFromServerFlagToLocalFlag(int _serverFlag){
		int _userRank = 0;
		
		switch(_serverFlag){
		case SERVER_FLAG_MEMBER_TYPE_NORMAL_MEMBER:
			_userRank = 2;
			break;
		case SERVER_FLAG_MEMBER_TYPE_HOST:
			_userRank = 4;
			break;
		case SERVER_FLAG_MEMBER_TYPE_ADMIN:
			_userRank = 3;
			break;
		}
		
		return _userRank;
	}
	
	/**
	 * Creates the pending lists lazily; onRespond calls this first, so the lists exist before any
	 * case uses them.
	 */
	private void initTmpList() {
		if (m_appendList == null)
			m_appendList = new HashList<String, String[]>();
		if(m_removeList == null)
			m_removeList = new SetList<String>();
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){
		_sendbuf.setint(m_updateTime);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		int _subID = _readbuf.getbyte();
		initTmpList();
		CCLog.d("NsNormalGroupInfo sub0x"+_subID);
		switch(_subID){
		case SUB_SEND_START:
			m_appendList.clear();
			m_removeList.removeAll();
			break;
		case SUB_ALLCOGROUP_FREEZE:{
			// A count of group ids follows; each listed group is marked frozen, and groups not
			// listed are left unchanged.
			int _num = _readbuf.getlowhalfInt();
			for(int _i = 0; _i < _num; _i++){
				int _groupID = _readbuf.getint();
				NormalGroup _norGroup = m_service.getCCObjectManager().getNormalGroup(_groupID);
				_norGroup.setIsFreeze(true);
				CCLog.d("NsNormalGroupInfo 0x736 gid="+_groupID);
			}
			break;
		}
		case SUB_RECEIVE:{
			// Each receive message first empties the background list, so that list holds only the
			// groups from the latest receive message.
			m_service.getCCObjectManager().getCoGroupListBG().removeAllNorGroup();
			int _len = _readbuf.getlowhalfInt();
			CCLog.d("NsNormalGroupInfo len = "+_len);
			for(int i = 0; i < _len; i++){
				int _gid = _readbuf.getint();
				String _name = _readbuf.getstringUTF8();
				NormalGroup _ng = m_service.getCCObjectManager().getNormalGroup(_gid);
				_ng.setName(_name);
				CCLog.d("NsNormal id = "+_gid+" / name = "+_name);
				m_service.getCCObjectManager().getCoGroupListBG().putNorGroup(_ng);
				String _hashkey = CCobject.makeHashKey(1, _gid);
				// Queued rather than inserted right away; SUB_SEND_END writes all queued entries
				// in one call.
				m_appendList.append(_hashkey, new String[]{_name, "" + _gid});
			}
			break;
		}
		case SUB_MSG_HINT:{					
			int _size = _readbuf.getlowhalfInt();
			Log.e("hmh","NsNormalGroupInfo, 0x2, onRespond, size="+_size);
			for(int i = 0; i < _size; i++){
				int gid = _readbuf.getint();
				int flag = _readbuf.getbyte();
				NormalGroup _norGroup = m_service.getCCObjectManager().getNormalGroup(gid);
				// Passes true as the membership argument, which NsNorGroupModInfo instead works
				// out from the member list.
				_norGroup.setMsgHintFlagByServerFlag(true, flag);
				Log.e("hmh","  "+i+" : "+gid+" "+flag);
			}
			break;
		}
		case SUB_USER_RANK:{
			int _size = _readbuf.getlowhalfInt();
			Log.e("hmh","NsNormalGroupInfo, 0x3, onRespond, size="+_size);
			for(int i = 0; i < _size; i++){
				int _gid = _readbuf.getint();
				int _rank = _readbuf.getbyte();
				NormalGroup _norGroup = m_service.getCCObjectManager().getNormalGroup(_gid);
				// For example, a server byte of 1 (host) stores rank 4.
				_norGroup.setUserRank(transformUserRankFromServerFlagToLocalFlag(_rank));
				Log.e("hmh","  "+i+" : "+_gid+" "+_rank);
			}
			break;
		}
		case SUB_SEND_END:
			SearchDataDB _db = m_service.getCCDatabaseManager().getSearchDataDB();
			
			if (m_appendList != null) {
				// Writes every entry queued since the last start message, then clears the queue so
				// a later end message does not insert them again.
				m_service.getCCObjectManager().insertSearchObjs(m_appendList);
				m_appendList.clear();
			}
			
			if(m_removeList != null){
				for (int i=0;i<m_removeList.getSize();i++) {
					String _key = m_removeList.getByPosition(i);
					_db.delete(_key);
				}
				m_removeList.removeAll();
			}
			
			
			LoginData _loginData = m_service.getCCObjectManager().getLoginData();
			// Records when the search data was last refreshed, and replaceUserAndLoginData then
			// writes the login data.
			_loginData.setUpdateTimeForSearchData(CCClock.getCurrentTime());
			m_service.getCCObjectManager().replaceUserAndLoginData();
			// The normal-group table is emptied before replaceNorGroup() writes the groups back
			// from memory, so only groups currently held by the object manager remain.
			m_service.getCCDatabaseManager().getNormalGroupDB().removeAll();
			m_service.getCCObjectManager().replaceNorGroup();
			m_service.getCCObjectManager().getCoGroupListBG().getNotifyFGRefreshAllNorGroup(true);
			break;
		}// end switch
	}
}
