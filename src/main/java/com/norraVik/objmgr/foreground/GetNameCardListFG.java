/*
 * Backs a name card picker with three lists: friend groups with their members, the cards the user
 * has selected, and search results. All group and member view data come from one cache keyed by
 * hash key strings, so an object held by several lists is one shared instance and an update
 * reaches all of them. registerBackGroundMsgHandlers fills the group tree from a full member
 * reply, refetches it after later group changes, updates cached entries from object data and
 * rebuilds the search list from search results. packSelectedItem turns the selection into a single
 * delimited string.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.NameCardListAdapter;
import com.norraVik.adapter.NameCardSelectedAdapter;
import com.norraVik.adapter.NameCardTreeAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.NameCardMemberViewData;
import com.norraVik.viewData.NameCardSpViewData;

import java.util.Hashtable;

public class GetNameCardListFG {

	/**
	 * Shared by member and group entries; getMemberViewData and getSpViewData create and store an
	 * entry on first request, and the object data handler only updates entries already here.
	 */
	private Hashtable<String, CCViewData> m_hash;

	private HashList<String, NameCardSpViewData> m_friendList;
	private HashList<String, NameCardMemberViewData> m_selectedList;
	private HashList<String, NameCardMemberViewData> m_searchList;

	/**
	 * Chooses which of the search and friend adapters notifyDataSetChanged refreshes.
	 */
	private boolean m_isSearchPage;

	private NameCardTreeAdapter m_friendAdapter;
	private NameCardListAdapter m_searchAdapter;
	private NameCardSelectedAdapter m_selectedAdapter;

	/**
	 * Set to true when the first full group reply arrives; from then on notifyBGRefreshAll sends
	 * nothing and group change messages request the refetch instead.
	 */
	private boolean m_isRefreshFriend;
	
	public GetNameCardListFG() {
		m_hash = new Hashtable<String, CCViewData>();
		m_friendAdapter = null;
		m_friendList = new HashList<String, NameCardSpViewData>();
		m_selectedAdapter = null;
		m_selectedList = new HashList<String, NameCardMemberViewData>();

		m_isSearchPage = false;
		m_searchAdapter = null;
		m_searchList = new HashList<String, NameCardMemberViewData>();
		
		m_isRefreshFriend = false;
	}

	// get
	// --------------------------------------------------------------------------------------

	public HashList<String, NameCardSpViewData> getFriendList() {
		return m_friendList;
	}

	public HashList<String, NameCardMemberViewData> getSelectedList() {
		return m_selectedList;
	}

	public HashList<String, NameCardMemberViewData> getSearchList() {
		return m_searchList;
	}

	// set
	// --------------------------------------------------------------------------------------

	public void setfriendAdapter(NameCardTreeAdapter _adapter) {
		m_friendAdapter = _adapter;
	}

	public void setSelectedAdapter(NameCardSelectedAdapter _adapter) {
		m_selectedAdapter = 	_adapter;
	}

	public void setSearchAdapter(NameCardListAdapter _adapter) {
		m_searchAdapter = _adapter;
	}

	public void notifyDataSetChanged() {
		// The selected adapter is refreshed on every call; of the other two, only the one for the
		// current page is.
		if (m_selectedAdapter != null) {
			m_selectedAdapter.notifyDataSetChanged();
		}
		
		if (m_isSearchPage == true) {
			if (m_searchAdapter != null) {
				m_searchAdapter.notifyDataSetChanged();
			}			
		} else {
			if(m_friendAdapter != null) {
				m_friendAdapter.notifyDataSetChanged();
			}		
		}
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

	// notify & get
	// --------------------------------------------------------------------------------------

	public void notifyBGRefreshAll(BaseActivity _act) {
		// Requests the full group and member list only while no reply has arrived.
		if (m_isRefreshFriend == false) {
			FriendSpPM _pm = (FriendSpPM) FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS);
			_act.sendMessage(_pm);
		}
	}

	public NameCardMemberViewData getMemberViewData(String _hashkey) {
		// Lookup is by exact key; the cast requires that the key is not already held by a group
		// entry.
		NameCardMemberViewData _tmp = (NameCardMemberViewData)m_hash.get(_hashkey);
		if (_tmp == null) {
			_tmp = new NameCardMemberViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}
		return _tmp;
	}

	public NameCardSpViewData getSpViewData(String _hashkey) {
		NameCardSpViewData _tmp = (NameCardSpViewData)m_hash.get(_hashkey);
		if (_tmp == null) {
			_tmp = new NameCardSpViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}
		return _tmp;
	}

	// add & remove
	// --------------------------------------------------------------------------------------

	public boolean addSelectedItem(String _hashkey) {
		// A duplicate key returns false without touching the list or the adapter.
		if (m_selectedList.containsKey(_hashkey) == true) {
			return false;
		}
		
		NameCardMemberViewData _viewData = getMemberViewData(_hashkey);
		m_selectedList.append(_hashkey, _viewData);

		if (m_selectedAdapter != null) {
			// Scrolls to the last item before notifying, since the new selection was appended at
			// the end.
			m_selectedAdapter.jumpToDisplayLastItem();
			m_selectedAdapter.notifyDataSetChanged();
		}
		
		return true;
	}

	public boolean removeSelectedItem(String _hashkey) {
		// The adapter is notified even when the key was not selected; the return value tells
		// whether anything was removed.
		NameCardMemberViewData _data = m_selectedList.remove(_hashkey);
		if (m_selectedAdapter != null) {
			m_selectedAdapter.notifyDataSetChanged();
		}
		return _data != null;
	}

	// pack & register
	// --------------------------------------------------------------------------------------

	public String packSelectedItem() {
		int _num = m_selectedList.size();

		// Starts with a fixed prefix and the count, adds nine comma-separated fields per item in
		// selection order, then a fixed suffix; two selections give the prefix, 2, eighteen fields
		// and the suffix.
		String oriString = "@!#10&" + String.valueOf(_num);
		
		String _hashkey = null;
		String _name = null;
		int _uid;
		String _id = null;
		int _cardColor = 0;
		String _department = null;
		String _job = null;
		String _email = null;
		String _phone = null;

		for (int _i = 0; _i < _num; _i++) {
			_hashkey = m_selectedList.getAt(_i).getHashKey();
			_name = m_selectedList.getAt(_i).getName();
			// The numeric ID is parsed from the hash key itself, while _id is the user ID stored
			// on the entry.
			_uid = CCobject.parseHashKeyID(_hashkey);
			_id = m_selectedList.getAt(_i).getUserId();
			_cardColor = m_selectedList.getAt(_i).getCardColor();
			_department = m_selectedList.getAt(_i).getDepartment();
			_job = m_selectedList.getAt(_i).getJob();
			_email = m_selectedList.getAt(_i).getEmail();
			_phone = m_selectedList.getAt(_i).getPhone();

			oriString += "," + String.valueOf(_uid) + "," + _name + "," + _id + "," + _department + ","
					+ _job + "," + _email + "," + _phone + "," + String.valueOf(_cardColor);
		}

		return oriString + "#!@";
	}

	public void registerBackGroundMsgHandlers(BaseActivity _activity) {
		
		// Handles FriendSpPM messages: a full reply rebuilds the group tree, and any other group
		// or membership change requests a new full reply once a first one has arrived.
		_activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				FriendSpPM _pm = (FriendSpPM) FriendSpPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
				case FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS:
					m_isRefreshFriend = true;
					// The tree is rebuilt from scratch but cached entries are reused, so each
					// group's members are cleared and refilled below.
					m_friendList.clear();
					
					int _size = _pm.getSpSize();
					for (int _i = 0; _i < _size; _i++) {
						// Group keys are made with type 100 and member keys with type 0.
						String _hashkey = CCobject.makeHashKey(100, _pm.getSpID(_i));
						NameCardSpViewData _spViewData = getSpViewData(_hashkey);
						m_friendList.append(_hashkey, _spViewData);
						
						_spViewData.setName(_pm.getName(_i));
						_spViewData.setIsInit(true);
						_spViewData.removeAllViewData();
						
						int[] _memberIDs = _pm.getAllMemberID(_i);
						if (_memberIDs != null) {
							for (int _j = 0; _j < _memberIDs.length; _j++) {
								String _memberHashkey = CCobject.makeHashKey(0, _memberIDs[_j]);
								NameCardMemberViewData _viewData = getMemberViewData(_memberHashkey);
								_spViewData.addViewDataBack(_viewData.getID(), _viewData);
							}
						}
						CCLog.d("FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + _i + "] " + _spViewData.getName() + " size=" + _spViewData.getViewDataSize()); 
					}
					
					CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + _size); 
					
					break;

				case FriendSpPM.SUB_DELETE_FRIEND_SP:
				case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP:
				case FriendSpPM.SUB_INSERT_FRIEND_SP:
				case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP:
				case FriendSpPM.SUB_REFRESH_ALL:
					if (m_isRefreshFriend == true) {
						_activity.sendMessage((FriendSpPM) FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS));
					}
					break;
				default:
					break;
				}
				
				// Runs after every sub command, including ones that changed nothing.
				notifyDataSetChanged();
			}
		});

		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = (ObjectDataPM) ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				NameCardMemberViewData _nameCardViewData = null;
				for (int _i = 0; _i < _objNum; _i++) {
					// Only objects already cached are updated; keys no list has asked for are
					// ignored.
					CCViewData _cached = m_hash.get(_pm.getHashKey(_i));
					// A group entry only takes its name and init flag, then the loop moves on to
					// the next object.
					if (_cached instanceof NameCardSpViewData && _pm.getType(_i) == 100) {
						((NameCardSpViewData)_cached).setName(_pm.getName(_i));
						((NameCardSpViewData)_cached).setIsInit(true);
						notifyDataSetChanged();
						continue;
					}
					_nameCardViewData = (_cached instanceof NameCardMemberViewData) ? (NameCardMemberViewData)_cached : null;
					if (_nameCardViewData != null) {
						switch (_pm.getType(_i)) {
						// For a member entry, type 0 copies all card fields and type 100 only the
						// name.
						case 0:							
							_nameCardViewData.setName(_pm.getName(_i));
							_nameCardViewData.setUserId(_pm.getDigitID(_i));
							_nameCardViewData.setDepartment(_pm.getDepartment(_i));
							_nameCardViewData.setJob(_pm.getJob(_i));
							_nameCardViewData.setEmail(_pm.getComEmail(_i));
							_nameCardViewData.setPhone(_pm.getTelephone(_i));							
							_nameCardViewData.setDefaultHead(_pm.getDefaultHead(_i));
							_nameCardViewData.setHeadFile(_pm.getSelfHead(_i));							
							_nameCardViewData.setIsInit(true);
							break;

						case 100:							
							_nameCardViewData.setName(_pm.getName(_i));
							_nameCardViewData.setIsInit(true);
							break;

						default:
							break;
						}

						// Each updated object triggers its own refresh, so a message with many
						// objects refreshes many times.
						notifyDataSetChanged();
					}
				}
			}
		});

		
		_activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				SearchPM _pm = (SearchPM) SearchPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					case SearchPM.SUB_SEARCH_RESULT:
						// Each result message replaces the previous search list.
						m_searchList.clear();

						NameCardMemberViewData _viewData = null;
						int _size = _pm.getSize();
						for (int _i = 0; _i < _size; _i++) {
							String _hashkey = _pm.getObjHashKey(_i);
							// Keys already cached as groups are skipped, so getMemberViewData is
							// never asked to cast a group entry.
							if (m_hash.get(_hashkey) instanceof NameCardSpViewData) {
								continue;
							}
							_viewData = getMemberViewData(_hashkey);							
							// Only entries of type 0 are listed.
							if (_viewData.getType() == 0) {								
								m_searchList.append(_hashkey, _viewData);
							}						
						}
						break;

					default:
						break;
					
				}

				notifyDataSetChanged();
			}
		});
	}

}
