/*
 * Keeps the member lists for the transponder picker's three tabbed pages (recent, friend,
 * cogroup), plus a selected list and search results, and refreshes the adapter of whichever page
 * is showing. All entries come from one key-to-view-data table, so the same object can sit in
 * several lists and one update to it shows everywhere. The lists are only filled by the handlers
 * that registerBackGroundMsgHandlers installs, so those should be registered before
 * notifyBGRefreshAll asks the background for data. Each handler rebuilds or re-requests its list
 * and then calls notifyDataSetChanged.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.norraVik.adapter.transponder.TransponderSelectedAdapter;
import com.norraVik.adapter.transponder.TransponderTreeAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.viewData.TransponderSpViewData;

import java.util.Hashtable;

public class TransponderListFG {
	// save all viewdatas of every item
	private Hashtable<String, CCViewData> m_hash = null;
	// save items for every page: Recently, Friend, Coworker
	private HashList<String, TransponderMemberViewData> m_recentlyList = null;
	/**
	 * Holds the friend page's groups; each group's view data carries its own members.
	 */
	private HashList<String, TransponderSpViewData> m_friendList = null;
	private HashList<String, TransponderMemberViewData> m_cogroupList = null;
	// save selected items
	private HashList<String, TransponderMemberViewData> m_selectedList = null;
	// the result of searching
	private HashList<String, TransponderMemberViewData> m_searchList = null;
	// state fields
	private boolean m_isSearchPage = false;
	/**
	 * Selects which adapter notifyDataSetChanged and notifyBGRefreshAll use: 0, 1 or 2 as listed
	 * in the switch below. Any other value makes both of them do nothing.
	 */
	private int m_currentPage = 0;
	// adapters
	private TransponderListAdapter m_recentlyAdapter = null;
	private TransponderTreeAdapter m_friendAdapter = null;
	private TransponderListAdapter m_cogroupAdapter = null;
	private TransponderSelectedAdapter m_selectedAdapter = null;
	private TransponderListAdapter m_searchAdapter = null;

	/**
	 * These three flags turn true when the first full reply for that page arrives, and nothing
	 * here sets them back to false. Until a flag is true, change messages for that page are
	 * ignored; after that, each change message sends a fresh request.
	 */
	private boolean m_isRefreshRecently = false;
	private boolean m_isRefreshFriend = false;
	private boolean m_isRefreshCoGroup = false;

	/**
	 * Every list starts empty and every adapter null, so all the refresh calls are no-ops until
	 * adapters are set.
	 */
	public TransponderListFG() {
		m_hash = new Hashtable<String, CCViewData>();
		// init lists
		m_recentlyList = new HashList<String, TransponderMemberViewData>();
		m_friendList = new HashList<String, TransponderSpViewData>();
		m_cogroupList = new HashList<String, TransponderMemberViewData>();
		m_selectedList = new HashList<String, TransponderMemberViewData>();
		m_searchList = new HashList<String, TransponderMemberViewData>();
	}

	// ---------- getters ----------
	public HashList<String, TransponderMemberViewData> getRecentlyList() {
		return m_recentlyList;
	}

	public HashList<String, TransponderSpViewData> getFriendList() {
		return m_friendList;
	}

	public HashList<String, TransponderMemberViewData> getCogroupList() {
		return m_cogroupList;
	}

	public HashList<String, TransponderMemberViewData> getSelectedList() {
		return m_selectedList;
	}

	public HashList<String, TransponderMemberViewData> getSearchList() {
		return m_searchList;
	}

	// ---------- setters ----------
	public void setRecentlyAdapter(TransponderListAdapter _adapter) {
		this.m_recentlyAdapter = _adapter;
	}

	public void setFriendAdapter(TransponderTreeAdapter _adapter) {
		this.m_friendAdapter = _adapter;
	}

	public void setCoGroupAdapter(TransponderListAdapter _adapter) {
		this.m_cogroupAdapter = _adapter;
	}

	public void setSelectedAdapter(TransponderSelectedAdapter _adapter) {
		this.m_selectedAdapter = _adapter;
	}

	public void setSearchAdapter(TransponderListAdapter _adapter) {
		this.m_searchAdapter = _adapter;
	}

	/**
	 *
	 * refresh View
	 */

	public void notifyDataSetChanged() {
		// The selected strip is refreshed on every call, whatever page is showing.
		if (m_selectedAdapter != null) {
			m_selectedAdapter.notifyDataSetChanged();
		}

		// The search page takes precedence: while it is set, the tab pages are not refreshed even
		// if their data changed.
		if (m_isSearchPage) {
			if (m_searchAdapter != null) {
				m_searchAdapter.notifyDataSetChanged();
			}
			return;
		}

		// pages: 0 recently, 1 friend, 2 cogroup
		switch (m_currentPage) {
			case 0:
				if (m_recentlyAdapter != null) {
					m_recentlyAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (m_friendAdapter != null) {
					m_friendAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (m_cogroupAdapter != null) {
					m_cogroupAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	// ---------- state fields ----------

	public void setCurrentPage(int _curPage) {
		this.m_currentPage = _curPage;
	}

	public void setIsSearchPage(boolean _flag) {
		this.m_isSearchPage = _flag;
	}

	public void clearSearchList() {
		m_searchList.clear();
		if (m_searchAdapter != null) {
			m_searchAdapter.notifyDataSetChanged();
		}
	}


	/**
	 *
	 * Background processing functions
	 */
	public void notifyBGRefreshAll(BaseActivity _act) {
		// Only the current page is requested, and only until its first full reply sets its flag.
		// For example, with page 1 after friends have loaded, this call sends nothing.
		switch (m_currentPage) {
			case 0:
				if (!m_isRefreshRecently) {
					notifyBGRefreshRecently(_act);
				}
				break;
			case 1:
				if (!m_isRefreshFriend) {
					notifyBGRefreshFriend(_act);
				}
				break;
			case 2:
				if (!m_isRefreshCoGroup) {
					notifyBGRefreshCoGroup(_act);
				}
				break;
		}
	}

	/**
	 *
	 * notify backgrounds to refresh these lists:
	 */
	private void notifyBGRefreshRecently(BaseActivity _act) {
		// Sub-command 5 is the same one the RecentlyPM handler treats as the full-list reply.
		RecentlyPM _pm = RecentlyPM.genProcessMsg(5);
		_act.sendMessage(_pm);
	}

	private void notifyBGRefreshFriend(BaseActivity _act) {
		FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS);
		_act.sendMessage(_pm);
	}

	private void notifyBGRefreshCoGroup(BaseActivity _act) {
		CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS);
		_act.sendMessage(_pm);
	}

	// ---------- View Data Getters ----------
	public TransponderMemberViewData getMemberViewData(String _hashkey) {
		// Member and group view data share this table, so a key must always be asked for as the
		// same kind or this cast fails. A missing key gets a new object stored under it, so later
		// calls return that same instance.
		TransponderMemberViewData _tmp = (TransponderMemberViewData)m_hash.get(_hashkey);
		if (_tmp == null) {
			_tmp = new TransponderMemberViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}
		return _tmp;
	}

	public TransponderSpViewData getSpViewData(String _hashkey) {
		TransponderSpViewData _tmp = (TransponderSpViewData)m_hash.get(_hashkey);
		if (_tmp == null) {
			_tmp = new TransponderSpViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}
		return _tmp;
	}

	// ---------- modify the selected list ----------
	public boolean addSelectedItem(String _hashkey) {
		// A duplicate key returns false and leaves both the list and the adapter untouched.
		if (m_selectedList.containsKey(_hashkey)) {
			return false;
		}
		// item does not exist
		TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
		m_selectedList.append(_hashkey, _viewData);

		if (m_selectedAdapter != null) {
			// Scrolls to the end because append puts the new item last.
			m_selectedAdapter.jumpToDisplayLastItem();
			m_selectedAdapter.notifyDataSetChanged();
		}
		return true;
	}

	public boolean removeSelectedItem(String _hashkey) {
		// The adapter is notified even when nothing was removed. The result is true only if remove
		// handed back an entry.
		TransponderMemberViewData _data = m_selectedList.remove(_hashkey);
		if (m_selectedAdapter != null) {
			m_selectedAdapter.notifyDataSetChanged();
		}
		return (_data != null);
	}

	public void packSelectedItem(ChatMsgPM _pm) {
		// pack all of selected items in to ChatMsgPM
		_pm.setTransponderSize(m_selectedList.size());
		for (int _i = 0; _i < m_selectedList.size(); _i++) {
			String _hk = m_selectedList.getAt(_i).getHashKey();
			_pm.setTransponderHashkey(_i, _hk);
		}
	}

	// ---------- register background msg handlers ----------
	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
		// --------------------- RecentlyPM ---------------------
		_activity.addMessageHandler(1, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				RecentlyPM _pm = RecentlyPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					// A full reply: the list is cleared and rebuilt in reply order from cached
					// view data, and the flag is set so later changes trigger re-requests.
					case 5: {
						m_isRefreshRecently = true;
						m_recentlyList.clear();
						int _size = _pm.getSize();
						for (int _i = 0; _i < _size; _i++) {
							String _hashkey = _pm.getObjHashKey(_i);
							TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
							m_recentlyList.append(_hashkey, _viewData);
						}
						CCLog.d("TransponderListFG RecentlyPM.SUB_REFRESH_ALL size=" + _size);
					}
					break;
					// Sub-commands 0 to 2 only re-request the list once a full load has happened,
					// so an unopened page costs nothing.
					case 0:
					case 1:
					case 2:
						if (m_isRefreshRecently) {
							notifyBGRefreshRecently(_activity);
						}
						break;
				}
				// Runs for every sub-command, including ones this switch ignores.
				notifyDataSetChanged();
			}
		});
		// --------------------- FriendSpPM ---------------------
		_activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					case FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS: {
						m_isRefreshFriend = true;
						m_friendList.clear();
						int _size = _pm.getSpSize();
						for (int _i = 0; _i < _size; _i++) {
							// Group keys use 100 as the first argument to makeHashKey; the
							// ObjectDataPM handler below updates type 100 entries by name only.
							String _hashkey = CCobject.makeHashKey(100, _pm.getSpID(_i));
							TransponderSpViewData _spViewData = getSpViewData(_hashkey);
							m_friendList.append(_hashkey, _spViewData);
							_spViewData.setName(_pm.getName(_i));
							_spViewData.setIsInit(true);
							// A reused group object keeps its old members, so they are cleared
							// before the reply's members are added. A null member array leaves the
							// group empty.
							_spViewData.removeAllViewData();
							int[] _memberIDs = _pm.getAllMemberID(_i);
							if (_memberIDs != null) {
								for (int _j = 0; _j < _memberIDs.length; _j++) {
									// Member keys use 0 here. The same member under several groups
									// gets one shared view data object.
									String _memberHashkey = CCobject.makeHashKey(0, _memberIDs[_j]);
									TransponderMemberViewData _viewData = getMemberViewData(_memberHashkey);
									_spViewData.addViewDataBack(_viewData.getID(), _viewData);
								}
							}
							CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + _i + "] " + _spViewData.getName() + " size=" + _spViewData.getViewDataSize());
						}
						CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + _size);
					}
					break;
					case FriendSpPM.SUB_INSERT_FRIEND_SP:
					case FriendSpPM.SUB_DELETE_FRIEND_SP:
					case FriendSpPM.SUB_REFRESH_ALL:
					case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP:
					case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP:
						// Any of these friend-group changes re-requests the whole friend list, but
						// only after the first full load.
						if (m_isRefreshFriend) {
							notifyBGRefreshFriend(_activity);
						}
						break;
				}
				notifyDataSetChanged();
			}
		});
		// --------------------- CoGroupSpPM ---------------------
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					case CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS: {
						m_isRefreshCoGroup = true;
						m_cogroupList.clear();
						int _size = _pm.getCoGroupSize();
						for (int _i = 0; _i < _size; _i++) {
							// Unlike the friend page, cogroup entries come with ready-made
							// hashkeys and have no children.
							String _hashkey = _pm.getCoGroupHashkey(_i);
							TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
							m_cogroupList.append(_hashkey, _viewData);
						}
						CCLog.d("TransponderListFG CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS size=" + _size);
					}
					break;
					case CoGroupSpPM.SUB_REFRESH_ALL:
						if (m_isRefreshCoGroup) {
							notifyBGRefreshCoGroup(_activity);
						}
						break;
				}
				notifyDataSetChanged();
			}
		});
		// --------------------- ObjectDataPM ---------------------
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());

				int _objNum = _pm.getObjectNum();
				for (int i = 0; i < _objNum; i++) {
					// Only objects already in the table are updated. Data for keys no list has
					// asked for is skipped and never adds an entry.
					CCViewData _viewData = m_hash.get(_pm.getHashKey(i));
					if (_viewData == null) {
						continue;
					}
					switch (_pm.getType(i)) {
						// Type 0 is the only type that also sets the head file. Types 2 and 3 set
						// name and default head, type 100 sets the name only, and any other type
						// is ignored.
						case 0:
							_viewData.setName(_pm.getName(i));
							_viewData.setDefaultHead(_pm.getDefaultHead(i));
							_viewData.setHeadFile(_pm.getSelfHead(i));
							_viewData.setIsInit(true);
							break;
						case 2:
							_viewData.setName(_pm.getName(i));
							_viewData.setDefaultHead(_pm.getDefaultHead(i));
							_viewData.setIsInit(true);
							break;
						case 3:
							_viewData.setName(_pm.getName(i));
							_viewData.setDefaultHead(_pm.getDefaultHead(i));
							_viewData.setIsInit(true);
							break;
						case 100:
							_viewData.setName(_pm.getName(i));
							_viewData.setIsInit(true);
							break;
					}
				}
				notifyDataSetChanged();
			}
		});
		// --------------------- SearchPM ---------------------
		_activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());
				int _subCMD = _pm.getSubCMD();
				switch (_subCMD) {
					// Only sub-command 0 replaces the results. The search page flag is not changed
					// here, so setIsSearchPage controls whether the results are shown.
					case 0: {
						m_searchList.clear();
						int _size = _pm.getSize();
						for (int _i = 0; _i < _size; _i++) {
							String _hashkey = _pm.getObjHashKey(_i);
							TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
							m_searchList.append(_hashkey, _viewData);
						}
					}
					break;
					default:
						break;
				}
				// Goes through the same page logic, so the search adapter is only refreshed while
				// the search page flag is set.
				notifyDataSetChanged();
			}
		});
	}
}
