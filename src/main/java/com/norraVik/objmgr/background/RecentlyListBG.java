/*
 * Keeps an in-memory recent-contacts list ordered newest first by last time and reports its
 * changes to the front end through RecentlyPM messages and to the server through
 * NsLatelyTalkChanged. Every insert goes through putRecentlyObjectNotify, which sorts the entry
 * into place, trims the tail to 50 entries while keeping unread ones, and widens the visible
 * window m_refreshRecentNum so unread entries stay inside it. Front-end refreshes send only
 * entries inside that window, and the load-more sub-command grows it in steps of 10. Activity
 * messages are dispatched by sub-command in registerActivityMsgHandlers. initList fills the list
 * from a stored snapshot and sets the init flag, and clean resets the list, the window and that
 * flag.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.RecentlyObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.protocol.NsLatelyTalkChanged;

import java.util.ArrayList;

public class RecentlyListBG extends BaseBG {

	/**
	 * Hard cap on list size; the tail is trimmed down to it unless an unread entry blocks
	 * trimming, and getAutoIncrementRefreshNum never grows the window past it.
	 */
	public static final int DEFAULT_MAX_RECENTLY_NUM_FOR_REFRESH = 50;
	public static final int DEFAULT_MAX_RECENTLY_NUM = 20;
	/**
	 * Step by which the visible window grows on each load-more request (sub-command 6).
	 */
	public static final int DEFAULT_PER_INCREMENT_RECENTLY_NUM = 10;

	private CCObjectManager m_objMgr = null;
	/**
	 * Ordered by last time, newest at index 0, and keyed by hash key so lookups and removals by
	 * key need no scan.
	 */
	private HashList<String, RecentlyObject> m_recObject = null;
	private boolean m_isinit = false;
	private String m_lastNotifyHashKey = null;
	private int m_maxRecentNum = DEFAULT_MAX_RECENTLY_NUM;
	/**
	 * Count of leading entries the front end is shown and refreshed; it starts at 20, grows by
	 * load-more steps and widens to cover unread entries.
	 */
	private int m_refreshRecentNum = DEFAULT_MAX_RECENTLY_NUM;

	public RecentlyListBG(CoService _service, CCObjectManager _mgr) {
		super(_service);

		m_objMgr = _mgr;
		m_recObject = new HashList<String, RecentlyObject>();
	}

	/**
	 * Each snapshot entry's time is copied onto its managed object before a sorted, silent insert,
	 * so every key in the snapshot must resolve to an object in the manager; discussion-group
	 * previews load only after all inserts, and the init flag is set last.
	 */
	public void initList(HashList<String, RecentlyObject> _recObject,
			boolean _isNeedClean) {
		// The constructor may have been given a null manager, so the service's manager is used
		// instead.
		if (m_objMgr == null) {
			m_objMgr = m_service.getObjectManager();
		}

		int _i = 0;
		// With _isNeedClean false the current entries stay and snapshot entries merge into them,
		// replacing any with the same key.
		reset(_isNeedClean);
		int _size = _recObject.size();
		for (_i = 0; _i < _size; _i++) {
			RecentlyObject _recObj = _recObject.getAt(_i);
			CCobject _obj = (CCobject) m_objMgr.getObject(_recObj.getHashKey());
			_obj.setLastTime(_recObj.getLastTime());

			putRecentlyObjectNotify(_recObj, false);
		}

		initLastChatForDisgroup();

		m_isinit = true;
	}

	/**
	 * For entries whose hash key parses as type 2, stores the display text of the newest message
	 * by server time as the object's last chat; entries with no messages keep their current last
	 * chat.
	 */
	public void initLastChatForDisgroup() {
		for (int _i = 0; _i < m_recObject.size(); _i++) {
			String _hashkey = m_recObject.getAt(_i).getHashKey();
			CCobject _obj;
			if (CCobject.parseHashKeyType(_hashkey) == 2) {
				ChatMsg _msg = m_service.getDatabaseManager().getMsgDB(_hashkey)
						.getNewestServerTimeMsg(m_service);
				if (_msg != null) {
					_obj = (CCobject) m_objMgr.getObject(_hashkey);
					// parseData must run first so getParseMsgData has parsed content to return.
					_msg.parseData();
					_obj.setLastChat(_msg.getParseMsgData().getOriginalStrDisplay(m_service));

				}
			}
		}
	}

	public HashList<String, RecentlyObject> getList() {
		return m_recObject;
	}

	/**
	 * An existing entry is reused so only its time changes, then it is re-sorted; the server is
	 * told (mode 0) only on request and only after the local list is updated.
	 */
	public void putRecentlyObject(String _hashKey, int _lastTime,
			boolean _needNotifyServer, boolean _needNotifyFront) {
		RecentlyObject _object = getRecentlyObject(_hashKey);
		if (_object == null) {
			_object = new RecentlyObject(_hashKey);
		}

		_object.setLastTime(_lastTime);
		putRecentlyObjectNotify(_object, _needNotifyFront);

		if (_needNotifyServer == true) {
			NsLatelyTalkChanged.sendNsLatelyTalkChanged(m_service,
					(byte) 0, _object);
		}
	}

	public RecentlyObject getRecentlyObject(String _hashKey) {
		return (RecentlyObject) m_recObject.get(_hashKey);
	}

	private void putRecentlyObjectNotify(RecentlyObject _object, boolean _needNotify) {
		// Removing the key first makes a re-put move the entry instead of duplicating it.
		m_recObject.remove(_object.getHashKey());

		int _i = 0;
		RecentlyObject _obj;

		int _insertPos = 0;

		// 最近联系人将其插入到合适的位置
		int _num = m_recObject.size();
		if (_num != 0) {
			boolean _isNotAdd = true;
			// Inserts before the first strictly older entry, so ties land after existing equal
			// times; times [90, 50, 50, 10] plus a new 50 puts it at index 3.
			for (_i = 0; _i < _num; _i++) {
				_obj = (RecentlyObject) m_recObject.getAt(_i);
				if (_obj.getLastTime() < _object.getLastTime()) {
					m_recObject.insert(_object.getHashKey(), _i, _object);
					_insertPos = _i;
					_isNotAdd = false;
					break;
				}
			}

			// No older entry was found, so it belongs at the tail.
			if (_isNotAdd == true) {
				m_recObject.append(_object.getHashKey(), _object);
				_insertPos = m_recObject.size() - 1;
			}
		} else {
			m_recObject.addFirst(_object.getHashKey(), _object);
		}

		// 如果超过最大数量则删除距离时间最远的，且是消息已读的
		while (m_recObject.size() > DEFAULT_MAX_RECENTLY_NUM_FOR_REFRESH) {
			_obj = (RecentlyObject) m_recObject.last();
			CCobject _obj2 = m_service.getObjectManager().getObject(
					_obj.getHashKey());
			if (_obj2.getNotReadMsgNum() > 0) {
				break;
			}
			m_recObject.removeLast();

			if (_needNotify == true) {
				RecentlyPM _pm = (RecentlyPM) RecentlyPM
						.genProcessMsg(1);
				_pm.setSize(1);
				_pm.setObjHashKey(0, _obj.getHashKey());
				m_service.postProcessMessage(_pm);
			}
		}
		
		// 修改刷新区域
		for (_i = m_recObject.size() - 1; _i >= m_refreshRecentNum; _i--) {
			RecentlyObject _obj3 = m_recObject.getAt(_i);
			if (m_service.getObjectManager().getObject(_obj3.getHashKey())
					.getNotReadMsgNum() > 0) {
				m_refreshRecentNum = _i + 1;
			}
		}

		// 如果该数据在前台可见，则通知前台刷新
		boolean _needNotifyFG = _needNotify && (_insertPos < m_refreshRecentNum);
		if (_needNotifyFG ) {
			CCLog.d("通知前台刷新插入联系人 "+_object.getHashKey()+"/"+m_service.getObjectManager().getObject(_object.getHashKey()).getName());
			RecentlyPM _pm = (RecentlyPM) RecentlyPM
					.genProcessMsg(0);
			_pm.setSize(1);
			_pm.setObjHashKey(0, _object.getHashKey());
			_pm.setLastTime(0, _object.getLastTime());
			m_service.postProcessMessage(_pm);
		}
	}
	
	public void removeRecentlyObject(RecentlyObject _object) {
		removeRecentlyObject(_object.getHashKey());
	}

	/**
	 * Deletes from both the stored list and memory, then tells the front end with sub-command 1;
	 * keys not in the list are ignored.
	 */
	public void removeRecentlyObject(String _hashKey) {
		if (m_recObject.containsKey(_hashKey)) {
			RecentlyObject _obj = (RecentlyObject) m_recObject
					.get(_hashKey);
			m_service.getDatabaseManager().getRecentlyListDB()
					.delete(_hashKey);
			m_recObject.remove(_hashKey);

			RecentlyPM _pm = (RecentlyPM) RecentlyPM
					.genProcessMsg(1);
			_pm.setSize(1);
			_pm.setObjHashKey(0, _obj.getHashKey());
			m_service.postProcessMessage(_pm);
		}
	}

	/**
	 * Grows the window by 10, capped at 50, unless the window already exceeds the list size:
	 * window 45 with 48 entries gives 50, while window 30 with 25 entries stays 30.
	 */
	public int getAutoIncrementRefreshNum() {
		int _newRefreshNum = m_refreshRecentNum + DEFAULT_PER_INCREMENT_RECENTLY_NUM;
		if (m_refreshRecentNum > m_recObject.size()) {
			_newRefreshNum = m_refreshRecentNum;
		} else if (_newRefreshNum > DEFAULT_MAX_RECENTLY_NUM_FOR_REFRESH) {
			_newRefreshNum = DEFAULT_MAX_RECENTLY_NUM_FOR_REFRESH;
		}
		
		return _newRefreshNum;
	}

	@Override
	public void registerActivityMsgHandlers() {
		// Handles activity message 1 by decoding a RecentlyPM from the message bundle and acting
		// on its sub-command.
		m_service.registerActivityMsgHandler(
				1,
				new CCServiceControllerMsgHandler.ActivityMsgCallBack() {
					
					@Override
					public void onActivityMsg(Message _msg) {
						RecentlyPM _pm = (RecentlyPM) RecentlyPM
								.genProcessMsg(_msg.getData());

						switch (_pm.getSubCMD()) {
						case 1: {
							String _hashKey = _pm.getObjHashKey(0);
							// Only asks the server to delete; the local list is left unchanged
							// here.
							deleteRecentlyObject(_hashKey);
						}
							break;
						case 2:
							notifyFGRefreshAll();
							break;
						case 3:
							sendFriend();
							break;
						case 5:{
							notifyFGTransponderMember();
						}break;
						case 6: {
							// The window must grow before the refresh so the resend includes the
							// new entries, and the finish notice follows so its more-flag reflects
							// the new window.
							m_refreshRecentNum = getAutoIncrementRefreshNum();
							notifyFGRefreshAll();
							CCLog.d("hmh, Recently, sub_auto_load_more, sendNs, refreshNum="+m_refreshRecentNum+" size="+m_recObject.size());
							notifyFGFinishAutoLoadMore();
						
						}break;
						case 8:{
							notifyFGAllFriendMembers();
						}break;
						}
					}
				});
	}

	/**
	 * Posts nothing and skips the unread-total update when no entry would be sent.
	 */
	public void notifyFGRefreshAll() {
		CCLog.d("通知前台刷新全部联系人 size:"+m_recObject.size());
		RecentlyPM _pmSend = getNotifyFGAutoRefreshPM();
		if(_pmSend.getSize() > 0) {
			m_service.postProcessMessage(_pmSend);
			m_service.getChatMsgManager().notifyTotalNotReadNum();
		}
	}
	
	public void notifyFGFinishAutoLoadMore() {
		// More entries remain when the window is smaller than the list.
		boolean _hasMore = m_refreshRecentNum < m_recObject.size();
		CCLog.d("hmh, Recently, bg->fg, finish auto load more, flag="+_hasMore);
		RecentlyPM _pm = (RecentlyPM) RecentlyPM.genProcessMsg(7);
		_pm.setNeedFGLoadMore(_hasMore);
		m_service.postProcessMessage(_pm);
	}

	/**
	 * Packs the first min(size, window) entries in list order; 35 entries with window 20 sends
	 * indexes 0 to 19.
	 */
	public RecentlyPM getNotifyFGAutoRefreshPM() {
		RecentlyPM _pmSend = (RecentlyPM) RecentlyPM.genProcessMsg(2);
		
		int _size = m_recObject.size();
		if(_size < m_refreshRecentNum)
			_size = _size;
		else 
			_size = m_refreshRecentNum;

		_pmSend.setSize(_size);
		CCLog.d("hmh, Recently, size="+_size+" refreshNum="+m_refreshRecentNum+" allSize="+m_recObject.size());
		for (int _i = 0; _i < _size; _i++) {
			RecentlyObject _recObj = m_recObject.getAt(_i);
			_pmSend.setObjHashKey(_i, _recObj.getHashKey());
			_pmSend.setLastTime(_i, _recObj.getLastTime());
		}
		
		return _pmSend;
	}
	
	/**
	 * Ignores the window and packs every entry.
	 */
	public RecentlyPM getNotifyFGReFreshAllPM() {
		RecentlyPM _pmSend = (RecentlyPM) RecentlyPM
				.genProcessMsg(2);
		int _size = m_recObject.size();
		_pmSend.setSize(_size);

		if (_size > 0) {
			RecentlyObject _recObj = null;

			for (int _i = 0; _i < _size; _i++) {
				_recObj = m_recObject.getAt(_i);

				_pmSend.setObjHashKey(_i, _recObj.getHashKey());
				_pmSend.setLastTime(_i, _recObj.getLastTime());
			}
		}
		
		return _pmSend;
	}

	/**
	 * Sends mode 1 to the server only for keys that are in the list.
	 */
	public void deleteRecentlyObject(String hashKey) {
		RecentlyObject _object = getRecentlyObject(hashKey);
		if (_object != null) {
			NsLatelyTalkChanged.sendNsLatelyTalkChanged(m_service, (byte) 1,
					_object);
		}
	}

	/**
	 * Silently inserts each discussion group with a nonzero last time; groups whose time is 0 are
	 * skipped.
	 */
	public void insertDiscussGroup() {
		HashList<Integer, DisGroup> discussGroupArr = m_objMgr.getDiscussGroupArr();
		if(discussGroupArr==null || discussGroupArr.size()==0){
			return;
		}
		int size = discussGroupArr.size();
		for(int i=0;i<size;i++){
			DisGroup disgroup = discussGroupArr.getAt(i);
			if(disgroup.getLastTime() == 0){
				continue;
			}
			RecentlyObject _object = getRecentlyObject(disgroup.getHashKey());
			if (_object == null) {
				_object = new RecentlyObject(disgroup.getHashKey());
			}

			_object.setLastTime(disgroup.getLastTime());
			putRecentlyObjectNotify(_object, false);
		}
	}

	/**
	 * Unread groups are marked read at the current time and their members cleared before type-2
	 * entries are removed, and each removal also deletes storage and notifies the front end.
	 */
	public void clearDisgroup() {
		HashList<Integer, DisGroup> discussGroupArr = m_objMgr.getDiscussGroupArr();
		if(discussGroupArr==null || discussGroupArr.size()==0){
			return;
		}

		int _size = discussGroupArr.size();
		for(int i=0;i<_size;i++) {
			DisGroup _obj = discussGroupArr.getAt(i);
			if(_obj.getNotReadMsgNum()>0){
				_obj.setMsgAlreadyRead(null,CCClock.getCurrentTime());
			}
			_obj.cleanMember();
		}
		// 倒序遍历，删除时不会跳过后面的元素
		for (int i = m_recObject.size() - 1; i >= 0; i--){
			String hashkey = m_recObject.keyAt(i);
			if(CCobject.parseHashKeyType(hashkey) == 2){
				removeRecentlyObject(hashkey);
			}
		}
	}

	/**
	 * Returns {count, online count} of type-0 entries whose friend exists and is neither a service
	 * account nor family; any such non-friend also triggers a forced data update to the activity.
	 */
	public int[] getSingleMemberSizeAndOnlineNum() {
		int[] result = new int[2];
		int _recSize = m_recObject.size();
		int allSingleSize = 0;
		int singleOnlineNum = 0;
		for (int i=0;i<_recSize;i++){
			RecentlyObject _recObj = m_recObject.getAt(i);
			if(_recObj.getType() == 0){
				Friend _fri = m_objMgr.getFriend(_recObj.getID());
				if(_fri != null && !_fri.isServiceAccount() && !_fri.isFamily()){
					allSingleSize++;
					if(_fri.isOnline()){
						singleOnlineNum++;
					}
					// 非好友时通知前台强制更新该对象数据
					if(!_fri.isFriend()) {
						m_service.sendMsgToActivityForceUpdateCCObjectData(_fri.getHashKey());
					}
				}
			}
		}
		result[0] = allSingleSize;
		result[1] = singleOnlineNum;
		return result;
	}

	/**
	 * Collects online type-0 friends, excluding service and family accounts, and sends them under
	 * the fixed hash key and name shown.
	 */
	public void sendOnlineSingleMember() {
		int _recSize = m_recObject.size();
		ArrayList<Friend> onlineList = new ArrayList<Friend>();
		for (int i=0;i<_recSize;i++){
			RecentlyObject _recObj = m_recObject.getAt(i);
			if(_recObj.getType() == 0){
				Friend _fri = m_objMgr.getFriend(_recObj.getID());
				if(!_fri.isServiceAccount() && !_fri.isFamily() && _fri.isOnline()){
					onlineList.add(_fri);
				}
			}
		}

		FriendSpPM _pmSend = (FriendSpPM) FriendSpPM
				.genProcessMsg(6);
		_pmSend.setSpHashkey(CCobject.makeHashKey(100, -1991));
		_pmSend.setOneSpName("最近联系人");
		_pmSend.setOnlineMember(onlineList);
		m_service.sendMessageToActivityProcess(_pmSend);
	}

	/**
	 * Same message shape as sendOnlineSingleMember but without the online filter, and entries with
	 * no friend found are skipped.
	 */
	public void sendFriend() {
		int _recSize = m_recObject.size();
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		for (int i=0;i<_recSize;i++){
			RecentlyObject _recObj = m_recObject.getAt(i);
			if(_recObj.getType() == 0){
				Friend _fri = m_objMgr.getFriend(_recObj.getID());
				if(_fri != null && !_fri.isServiceAccount() && !_fri.isFamily()){
					friendList.add(_fri);
				}
			}
		}
		
		FriendSpPM _pmSend = (FriendSpPM) FriendSpPM
				.genProcessMsg(6);
		_pmSend.setSpHashkey(CCobject.makeHashKey(100, -1991));
		_pmSend.setOneSpName("最近联系人");
		_pmSend.setOnlineMember(friendList);
		m_service.sendMessageToActivityProcess(_pmSend);
	}

	/**
	 * Leaves out only type-0 entries whose friend is a service account; entries of every other
	 * type are kept.
	 */
	public void notifyFGTransponderMember(){
		RecentlyPM _pm = (RecentlyPM) RecentlyPM.genProcessMsg(5);
		int _num = 0;
		for(int _i=0;_i<m_recObject.size();_i++){
			RecentlyObject _obj = m_recObject.getAt(_i);
			if(_obj.getType() == 0 ){
				Friend _fr = m_objMgr.getFriend(_obj.getID());
				if(_fr!=null && _fr.isServiceAccount()){
					continue;
				}
			}
			_pm.setObjHashKey(_num,_obj.getHashKey());
			_num++;
		}
		_pm.setSize(_num);
		m_service.postProcessMessage(_pm);
	}

	@Override
	public void clean() {
		m_recObject.clear();
		m_maxRecentNum = DEFAULT_MAX_RECENTLY_NUM;
		m_isinit = false;
		
		m_refreshRecentNum = DEFAULT_MAX_RECENTLY_NUM;
	}

	private void reset(boolean _isNeedClean) {
		if (_isNeedClean) {
			clean();
			m_refreshRecentNum = DEFAULT_MAX_RECENTLY_NUM;
		}

		m_maxRecentNum = DEFAULT_MAX_RECENTLY_NUM;
	}

	public boolean isInit() {
		return m_isinit;
	}

	public String getLastNotifyHashKey() {
		return m_lastNotifyHashKey;
	}
	
	/**
	 * A null last key never matches, including a null argument.
	 */
	public boolean isLastNotifyHashKey(String _hashKey) {
		if(m_lastNotifyHashKey == null)
			return false;
		return m_lastNotifyHashKey.equals(_hashKey);
	}

	public void sendAllRecentlyObjPMtoAct() {
		ObjectDataPM _pm = getAllRecentlyObjPMtoActPM();
		m_service.sendMessageToActivityProcess(_pm);
	}
	
	/**
	 * Slot i of the message holds the data of the object at list position i.
	 */
	public ObjectDataPM getAllRecentlyObjPMtoActPM() {
		ObjectDataPM _pm = (ObjectDataPM) ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_UPDATE);
	
		int _size = m_recObject.size();
		_pm.setObjectNum(_size);
		for(int i=0; i<_size; i++) {
			CCobject _obj = m_objMgr.getObject(m_recObject.keyAt(i));
			_obj.setDataIntoUpdateMsg(_pm, i);
		}
		
		return _pm;
		
	}

	/**
	 * Keeps only type-0 entries, including those with no friend found, and drops service accounts.
	 */
	public void notifyFGAllFriendMembers() {
		RecentlyPM _pm = (RecentlyPM) RecentlyPM.genProcessMsg(8);
		int _num = 0;
		for(int _i=0;_i<m_recObject.size();_i++){
			RecentlyObject _obj = m_recObject.getAt(_i);
			if(_obj.getType() == 0 ){
				Friend _fr = m_objMgr.getFriend(_obj.getID());
				if(_fr==null || !_fr.isServiceAccount()){
					_pm.setObjHashKey(_num,_obj.getHashKey());
					_num++;
				}
			}
		}
		_pm.setSize(_num);
		m_service.postProcessMessage(_pm);
	}

}
