/*
 * Runs searches inside this process over the recent-contact, friend and group lists held by the
 * service's object manager, and sends matches to the activity process as SearchPM messages. search
 * re-reads the list references through init and answers an empty query with an empty result.
 * Otherwise it dispatches on the sub-command. The list-based routines reset the query, collect
 * matches through filt into the shared m_searchResult list, and finish with notifyFGRefreshAll.
 * The database routines instead query SearchDataDB, drop the current user's own key, and send the
 * rows directly.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.db.SearchDataDB;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objects.GroupMember;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objects.RecentlyObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.SearchPM;

import java.util.ArrayList;

/**
 * 进程内搜索算法
 */
public class Search {
	/**
	 * Lower-case copy of the query that filt matches against; setSearchString always sets it
	 * together with m_searchString.
	 */
	private String m_searchStringLowercase = null;
	private boolean isInit = false; // 搜索使用的数据初始化
	
	private CoService m_service;
	private CCObjectManager m_ccobjMa;
	private HashList<String, RecentlyObject> m_recentlyList;
	private HashList<Integer, FriendSp> m_friendList;
	private HashList<Integer, CoGroupSp> m_coGroupList;
    private HashList<Integer, NormalGroup> m_norGroupList;
    private HashList<Integer, DisGroup> m_disGroupList;
	
	private String m_searchString = "";
	/**
	 * Result list shared by every routine; each routine clears it at its start, so it only ever
	 * holds one query's matches.
	 */
	private ArrayList<CCobject> m_searchResult = new ArrayList<CCobject>();
	
	/**
	 * Takes the same list references that init takes; search calls init again on every call, so
	 * these are refreshed before use.
	 */
	public Search(CoService _server) {
		m_service = _server;
		m_ccobjMa = m_service.getObjectManager();
		m_recentlyList = m_ccobjMa.getRecentlyListBG().getList();
		m_friendList = m_ccobjMa.getFriendListBG().getFriendArr();
		m_coGroupList = m_ccobjMa.getCoGroupListBG().getCoGroupArr();
        m_norGroupList = m_ccobjMa.getCoGroupListBG().getNorGroupArr();
        m_disGroupList = m_ccobjMa.getCoGroupListBG().getDisGroupArr();
	}

	private void setSearchString(String _str) {
		// A null query becomes "", so the toLowerCase calls here and in filt do not throw.
		m_searchString = _str == null? "": _str;
		m_searchStringLowercase = m_searchString.toLowerCase();
	}
	
	/**
	 * 进程内搜索
	 * @param _pm 包含搜索元数据
	 */
	public void search(SearchPM _pm) {
		init();
		if(!searchStringFilter(_pm)) {
			// A sub-command not listed here hits the default branch, and no result message is
			// sent.
			switch (_pm.getSubCMD()) {
			case SearchPM.SUB_SEARCH_All:
				searchAll(_pm);
				break;
			case SearchPM.SUB_SEARCH_FOR_DISGROUP_ADD_MEMBER:
				searchForDisgroupAddMember(_pm);
				break;
			case SearchPM.SUB_SEARCH_FOR_COGROUP:
				searchInCogroupMembers(_pm);
				break;
			case SearchPM.SUB_SEARCH_FOR_DISGROUP_MEMBER:
				searchInDisgroupMembers(_pm);
                break;
			case SearchPM.SUB_SEARCH_FOR_TRANSPONDER:
				searchTransponder(_pm);
				break;
			case SearchPM.SUB_SEARCH_FOR_CREATE_DISGROUP:
				searchCreateDisgroup(_pm);
				break;
				case SearchPM.SUB_SEARCH_FOR_NORGROUP_MEMBER:
				searchInNorGroupMembers(_pm);
			default:
				break;
			}
		}
	}
	
	/**
	 * @param _pm 包含搜索元数据
	 * @return 搜索字符为空返回 true 
	 */
	public boolean searchStringFilter(SearchPM _pm) {
		// An empty query runs no routine: it clears the results and sends a result message with
		// size 0.
		if (_pm.getSearchString().length() <= 0){
			clear();
			notifyFGRefreshAll();
			return true;
		}
		return false;
	}
	
	/**
	 * 对应sqlite数据库中搜索方法
	 */
	public void searchAll2(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		m_searchResult.clear();
		SearchDataDB _db = m_service.getDatabaseManager().getSearchDataDB();
		HashList<String, String> _data = _db.search(m_searchString);
		// The current user's own hash key, type 0 with the logged-in user ID, is removed so the
		// user never appears in their own results.
		String _userHk = CCobject.makeHashKey(0, m_service.getLSParser().m_userID);
		_data.remove(_userHk);
		
		SearchPM _pmSend = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_RESULT);
		int size = _data.size();
		_pmSend.setSize(size);
		Log.d("hmh", "Search, 搜索数据, size=" + size);
		for (int i = 0; i < size; i++) {
			_pmSend.setObjHashKey(i, _data.keyAt(i));
			_pmSend.setObjName(i, _data.getAt(i));
			// Database rows carry no presence, so every row is sent as online.
			_pmSend.setObjIsOnline(i, true);
		}
		_pmSend.setSearchString(m_searchString);
		m_service.sendMessageToActivityProcess(_pmSend);
	}

	/**
	 * 按通用的方式搜索所有有交集的数据
	 * 不包含群邀请
	 * 包含：
	 * 最近联系人、好友、同事、群
	 */
	public void searchAll(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		m_searchResult.clear();
		// 搜索最近联系人
		for(int i=0; i<m_recentlyList.size(); i++) {
			RecentlyObject recObj = m_recentlyList.getAt(i);
			if(recObj == null) {
				break;
			}
			
			if(m_ccobjMa.containObject(recObj.getType(), recObj.getID())) {
				CCobject ccobj = m_ccobjMa.getObject(recObj.getType(), recObj.getID());
				filt(ccobj);
			}
		}
		
		// 搜索好友、同事
		for (int i = 0; i < m_friendList.size(); i++) {
			FriendSp fsp = m_friendList.getAt(i);
			if(fsp == null) {
				break;
			}
			for (int j = 0; j < fsp.getMemberSize(); j++) {
				GroupMember gm = fsp.getMemberByPos(j);
				if(gm == null) {
					// A null member is skipped and the search goes on.
					continue;
				}
				// Friend-list members are looked up as type 0 objects, group-list members below as
				// type 3.
				if(m_ccobjMa.containObject(0, gm.getMemberID())) {
					CCobject ccobj = m_ccobjMa.getObject(0, gm.getMemberID());
					if(ccobj != null) {
						filt(ccobj);
					}
				}
			}
		}
		// 搜索群
		for (int i = 0; i < m_coGroupList.size(); i++) {
			CoGroupSp cgsp = m_coGroupList.getAt(i);
			if(cgsp == null) {
				break;
			}
			for (int j = 0; j < cgsp.getMemberSize(); j++) {
				GroupMember gm = cgsp.getMemberByPos(j);
				if(gm == null) {
					return ;
				}
				if(m_ccobjMa.containObject(3, gm.getMemberID())) {
					CCobject ccobj = m_ccobjMa.getObject(3, gm.getMemberID());
					filt(ccobj);
				}
			}
		}
		notifyFGRefreshAll();
	}
	
	/**
	 * 搜索在线好友数据
	 * 用于：讨论组邀请好友
	 */
	public void searchForDisgroupAddMember(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		m_searchResult.clear();
		
		for (int i = 0; i < m_friendList.size(); i++) {
			FriendSp fsp = m_friendList.getAt(i);
			if(fsp == null) {
				break;
			}
			// 只搜索类型为 0、1 的好友分组
			if(fsp.getFriendSpType() != 0 && fsp.getFriendSpType() != 1) {
				continue;
			}
			for (int j = 0; j < fsp.getMemberSize(); j++) {
				GroupMember gm = fsp.getMemberByPos(j);
				if(gm == null) {
					continue;
				}
				if(m_ccobjMa.containObject(0, gm.getMemberID())) {
					Friend ccobj = m_ccobjMa.getFriend(gm.getMemberID());
					// Only online friends are kept, and only from friend groups of type 0 or 1.
					if(ccobj != null && ccobj.isOnline()) {
						filt(ccobj);
					}
					
				}
			}
		}
		notifyFGRefreshAll();
	}

	/**
	 * 搜索群对应的群成员
	 */
	public void searchInCogroupMembers(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		// The group ID comes from the hash key in the message. Only members that are also known
		// friends are passed to filt.
		int cogroupId = CCobject.parseHashKeyID(_pm.getObjHashkey());
		m_searchResult.clear();

		if(m_ccobjMa.containsCoGroup(cogroupId)) {
			CoGroup group = m_service.getObjectManager().getCoGroup(cogroupId);
			if(group.getMemberList() != null) {
				SetList<Integer> memberList = group.getMemberList();
				for(int i=0; i<memberList.getSize(); i++) {
					int memberId = memberList.getByPosition(i);
					if(m_ccobjMa.containFriend(memberId)) {
						Friend ccobj = m_ccobjMa.getFriend(memberId);
						filt(ccobj);
					}
				}
			}
		}
		notifyFGRefreshAll();
	}
	/**
	 * 搜索群对应的群成员
	 */
	public void searchInNorGroupMembers(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		int _gid = CCobject.parseHashKeyID(_pm.getObjHashkey());
		m_searchResult.clear();

		if(m_ccobjMa.containsNorGroup(_gid)) {
			NormalGroup _group = m_service.getObjectManager().getNormalGroup(_gid);
			SetList<Integer> _memberList = _group.getMemberList();
			if (_memberList != null) {
				for(int _i=0; _i<_memberList.getSize(); _i++) {
					int _memberId = _memberList.getByPosition(_i);
					if(m_ccobjMa.containFriend(_memberId)) {
						Friend _ccobj = m_ccobjMa.getFriend(_memberId);
						filt(_ccobj);
					}
				}
			}
		}
		notifyFGRefreshAll();
	}

	/**
	 * 搜索讨论组对应的群成员
	 */
	public void searchInDisgroupMembers(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		int disgroupId = CCobject.parseHashKeyID(_pm.getObjHashkey());
		m_searchResult.clear();

		DisGroup group = m_service.getObjectManager().getDisGroup(disgroupId);
		if(group != null) {
			for(int i=0; i<group.getMemberSize(); i++) {
				int memberId = group.getMemberByPos(i).getMemberID();
				if(m_ccobjMa.containFriend(memberId)) {
					Friend ccobj = m_ccobjMa.getFriend(memberId);
					filt(ccobj);
				}
			}
		}
		notifyFGRefreshAll();
	}
	
	/**
	 * 全局搜索 ：
	 * 展示搜索全部类型综合数据
	 * 包含交集数据:
	 * 搜索最近联系人中的 人、公众号、群、同事
	 */
	public void searchTransponder(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		m_searchResult.clear();
		// 搜索最近联系人
		for(int i=0; i<m_recentlyList.size(); i++) {
			RecentlyObject recObj = m_recentlyList.getAt(i);
			if(recObj == null) {
				break;
			}
			if(m_ccobjMa.containObject(recObj.getType(), recObj.getID())) {
				CCobject ccobj = m_ccobjMa.getObject(recObj.getType(), recObj.getID());
				// Type 0 objects are Friend instances, so the cast holds; service accounts are
				// left out of this search.
				if(ccobj.getType() == 0) {
					if(((Friend)ccobj).isServiceAccount()) { // 公众号不搜索
						continue;
					}
				}
				filt(ccobj);
			}
		}
		
		// 搜索好友、同事
		for (int i = 0; i < m_friendList.size(); i++) {
			FriendSp fsp = m_friendList.getAt(i);
			if(fsp == null) {
				break;
			}
			// 跳过类型为 4 和 -1990 的分组
			if (fsp.getFriendSpType() == 4 || fsp.getFriendSpType() == -1990) {
				continue;
			}
			for (int j = 0; j < fsp.getMemberSize(); j++) {
				GroupMember gm = fsp.getMemberByPos(j);
				if(gm == null) {
					continue;
				}
				if(m_ccobjMa.containObject(0, gm.getMemberID())) {
					CCobject ccobj = m_ccobjMa.getObject(0, gm.getMemberID());
					if(ccobj != null) {
						filt(ccobj);
					}
				}
			}
		}
		// 搜索群（只搜索 ID 为 1、2 的群分组）
		for (int i = 0; i < m_coGroupList.size(); i++) {
			CoGroupSp cgsp = m_coGroupList.getAt(i);
			if(cgsp == null) {
				break;
			}
			if(cgsp.getID() != 1 && cgsp.getID() != 2) {
				continue;
			}
			for (int j = 0; j < cgsp.getMemberSize(); j++) {
				GroupMember gm = cgsp.getMemberByPos(j);
				if(gm == null) {
					return ;
				}
				if(m_ccobjMa.containObject(3, gm.getMemberID())) {
					CCobject ccobj = m_ccobjMa.getObject(3, gm.getMemberID());
					filt(ccobj);
				}
			}
		}

        //正常加入的群组
        for(int _i = 0; _i < m_norGroupList.size(); _i++){
            NormalGroup _group = m_norGroupList.getAt(_i);
            filt(_group);
        }
        //讨论组
        for(int _i = 0; _i < m_disGroupList.size(); _i++){
            DisGroup _group = m_disGroupList.getAt(_i);
            filt(_group);
        }

        notifyFGRefreshAll();
	}
	
	/**
	 * 从数据库搜索好友，不包含公共号
	 */
	public void searchCreateDisgroup(SearchPM _pm) {
		setSearchString(_pm.getSearchString());
		m_searchResult.clear();
		
		SearchDataDB _db = m_service.getDatabaseManager().getSearchDataDB();
		HashList<String, String> _data = _db.search(m_searchString);
		CCLog.d("hhy dis search size=" + _data.size());
		String _userHk = CCobject.makeHashKey(0, m_service.getLSParser().m_userID);
		_data.remove(_userHk);
		
		int i = 0;
		while (i < _data.size()) { //不用 for 中的i++是因为要在循环语句中删除当前的项
			// 非好友类型和公共号不添加
			if (CCobject.parseHashKeyType(_data.keyAt(i)) != 0) {
				// removeAt(i--) followed by i++ leaves i unchanged, so the item shifted into slot
				// i is checked next. For keys [A of type 3, B of type 0], A is removed, i goes to
				// -1 and back to 0, and B is checked.
				_data.removeAt(i--);
			} else {
				int _id = CCobject.parseHashKeyID(_data.keyAt(i));
				// A type 0 key with no Friend in the object manager is kept.
				if (m_service.getObjectManager().containFriend(_id)) {
					Friend _friend = m_service.getObjectManager().getFriend(_id);
					if (_friend.isServiceAccount()) {
						_data.removeAt(i--);
					}
				}
			}
			i++;
		}
		
		// The reply uses the SUB_SEARCH_FOR_CREATE_DISGROUP sub-command instead of
		// SUB_SEARCH_RESULT, so the receiver can tell these results apart from the others.
		SearchPM _pmSend = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_FOR_CREATE_DISGROUP);
		int size = _data.size();
		_pmSend.setSize(size);
		Log.d("hmh", "Search, 搜索数据, size=" + size);
		for (i = 0; i < size; i++) {
			_pmSend.setObjHashKey(i, _data.keyAt(i));
			_pmSend.setObjName(i, _data.getAt(i));
			_pmSend.setObjIsOnline(i, true);
		}
		_pmSend.setSearchString(m_searchString);
		m_service.sendMessageToActivityProcess(_pmSend);
	}
	
	/**
	 * 过滤ccobj, 如果ccobj可以通过搜索，则添加到m_searchResult
	 * @param ccobj
	 */
	private void filt(CCobject ccobj)
	{
	    // Checks run in order: name, short pinyin, full pinyin, then by type. Type 0 matches on
	    // remark name or an exact digid. Type 1 matches only on an exact ID, so "1234" matches ID
	    // 1234 but not 12345. The first three checks are case-insensitive substring tests, so "li"
	    // matches "Li Wei". Each branch skips objects already in the list.
	    if (ccobj.getName().toLowerCase().contains(m_searchStringLowercase))
        {
            if(!m_searchResult.contains(ccobj)) {
				m_searchResult.add(ccobj);
			}
        }
        else if (ccobj.getSimplePinyin().toLowerCase().contains(m_searchStringLowercase))
        {
            if(!m_searchResult.contains(ccobj)) {
				m_searchResult.add(ccobj);
			}
        }
        else if (ccobj.getPinyin().toLowerCase().contains(m_searchStringLowercase))
        {
            if(!m_searchResult.contains(ccobj)) {
				m_searchResult.add(ccobj);
			}
        }
        else if (ccobj.getType() == 0)
        {
            // Type 0 objects are treated as Friend, which gives access to the remark name and
            // digid.
            Friend fri = (Friend) ccobj;
            if (fri.getRemarkName().toLowerCase().contains(m_searchStringLowercase) || m_searchStringLowercase.equals(fri.getDigid()))
            {
                if(!m_searchResult.contains(ccobj)) {
					m_searchResult.add(ccobj);
				}
            }
        }
        else if (ccobj.getType() == 1)
        {
            if (m_searchStringLowercase.equals(ccobj.getID() + "")) {
				if(!m_searchResult.contains(ccobj)) {
					m_searchResult.add(ccobj);
				}
			}
        }
	}

	/**
	 * 向前台发送搜索结果
	 */
	private void notifyFGRefreshAll() {
		SearchPM _pmSend = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_RESULT);
		int size = m_searchResult.size();
		_pmSend.setSize(size);
		for (int i = 0; i < size; i++) {
			CCobject ccobj = m_searchResult.get(i);
			_pmSend.setObjHashKey(i, ccobj.getHashKey());
			_pmSend.setObjName(i, ccobj.getName());
			// The online flag is set only for type 0 objects; it is not set for the other types.
			if (ccobj.getType() == 0) {
				_pmSend.setObjIsOnline(i, ((Friend) ccobj).isOnline());
			}
		}
		_pmSend.setSearchString(m_searchString);
		m_service.sendMessageToActivityProcess(_pmSend);
	}

	/**
	 * 搜索数据对象初始化
	 */
	public void init() {
		// Re-reads every list reference from the object manager, so search works on the lists the
		// manager currently returns.
		isInit = true;
		m_recentlyList = m_ccobjMa.getRecentlyListBG().getList();
		m_friendList = m_ccobjMa.getFriendListBG().getFriendArr();
		m_coGroupList = m_ccobjMa.getCoGroupListBG().getCoGroupArr();
        m_norGroupList = m_ccobjMa.getCoGroupListBG().getNorGroupArr();
        m_disGroupList = m_ccobjMa.getCoGroupListBG().getDisGroupArr();
	}

	public boolean isInit() {
		return isInit;
	}

	/**
	 * m_searchStringLowercase is left as is here; each routine sets it again through
	 * setSearchString before filtering.
	 */
	public void clear(){
		m_searchString = "";
		m_searchResult.clear();
	}
	
}
