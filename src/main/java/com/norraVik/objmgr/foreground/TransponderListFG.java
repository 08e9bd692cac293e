/*
 * Builds the data for picking chat targets, whose hash keys packSelectedItem writes into a
 * ChatMsgPM. The lists cover recent chats, friend sections with their members, co-groups, search
 * hits and the picked targets. They are filled by the callbacks that registerBackGroundMsgHandlers
 * installs, and every item comes from one cache keyed by hash key, so an object shares one view
 * data across all lists and object-data updates reach each of them. notifyBGRefreshAll asks the
 * background only for the current page, and once a page has loaded, change notices make it request
 * a fresh copy. After each change, only the selected list's adapter and the adapter of the visible
 * page are refreshed.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.TransponderListAdapter;
import com.norraVik.adapter.TransponderSelectedAdapter;
import com.norraVik.adapter.TransponderTreeAdapter;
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

public class TransponderListFG
{
	/**
	 * One cache holds both member and section view data. getMemberViewData and getSpViewData cast
	 * what they find, so a key first stored through one getter and later read through the other
	 * fails the cast.
	 */
	private Hashtable<String,CCViewData> m_hash=null;

	private HashList<String,TransponderMemberViewData> m_recentlyList = null;
	private HashList<String,TransponderSpViewData> m_friendList = null;
	private HashList<String,TransponderMemberViewData> m_cogroupList = null;
	/**
	 * Picked items in the order they were added, which is the order packSelectedItem writes them.
	 */
	private HashList<String,TransponderMemberViewData> m_selectedList = null;
	private HashList<String,TransponderMemberViewData> m_searchList = null;

	/**
	 * When true, notifyDataSetChanged refreshes the search adapter instead of a page adapter.
	 */
	private boolean m_isSearchPage = false;
	/**
	 * Page 0 is recent chats, 1 is friend sections and 2 is co-groups. The page picks which
	 * adapter notifyDataSetChanged refreshes and which list notifyBGRefreshAll requests.
	 */
	private int m_currentPage = 0;

	private TransponderListAdapter m_recentlyAdapter = null;
	private TransponderTreeAdapter m_friendAdapter = null;
	private TransponderListAdapter m_cogroupAdapter = null;
	private TransponderSelectedAdapter m_selectedAdapter = null;
	private TransponderListAdapter m_searchAdapter = null;

	/**
	 * Each flag is set when the first full reply for its page arrives, and nothing here clears it.
	 * Until then, change notices for that page are ignored and notifyBGRefreshAll may still
	 * request it.
	 */
	private boolean m_isRefreshRecently=false;
	private boolean m_isRefreshFriend=false;
	private boolean m_isRefreshCoGroup=false;

	public TransponderListFG()
	{
		m_hash = new Hashtable<String, CCViewData>();

		m_recentlyList = new HashList<String,TransponderMemberViewData>();
		m_friendList = new HashList<String,TransponderSpViewData>();
		m_cogroupList = new HashList<String,TransponderMemberViewData>();
		m_selectedList = new HashList<String,TransponderMemberViewData>();
		m_searchList = new HashList<String, TransponderMemberViewData>();
	}

	public HashList<String,TransponderMemberViewData> getRecentlyList()
	{
		return m_recentlyList;
	}

	public HashList<String,TransponderSpViewData> getFriendList()
	{
		return m_friendList;
	}

	public HashList<String,TransponderMemberViewData> getCogroupList()
	{
		return m_cogroupList;
	}

	public HashList<String,TransponderMemberViewData> getSelectedList()
	{
		return m_selectedList;
	}

	public HashList<String,TransponderMemberViewData> getSearchList()
	{
		return m_searchList;
	}

	public void setRecentlyAdapter(TransponderListAdapter _adapter)
	{
		m_recentlyAdapter = _adapter;
	}

	public void setFriendAdapter(TransponderTreeAdapter _adapter)
	{
		m_friendAdapter = _adapter;
	}

	public void setCoGroupAdapter(TransponderListAdapter _adapter)
	{
		m_cogroupAdapter = _adapter;
	}

	public void setSelectedAdapter(TransponderSelectedAdapter _adapter)
	{
		m_selectedAdapter = _adapter;
	}
	
	public void setSearchAdapter(TransponderListAdapter _adapter)
	{
		m_searchAdapter = _adapter;
	}

	/**
	 * The selected adapter is always refreshed, and after it exactly one other adapter. Example:
	 * off the search page with page 1, only the friend tree adapter is refreshed besides the
	 * selected one, even if the recent or co-group data changed.
	 */
	public void notifyDataSetChanged()
	{
		if(m_selectedAdapter != null)
		{
			m_selectedAdapter.notifyDataSetChanged();
		}

		if(m_isSearchPage == true)
		{
			if(m_searchAdapter != null)
			{
				m_searchAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			switch(m_currentPage)
			{
			case 0:
				if(m_recentlyAdapter != null)
				{
					m_recentlyAdapter.notifyDataSetChanged();
				}
				break;

			case 1:
				if(m_friendAdapter != null)
				{
					m_friendAdapter.notifyDataSetChanged();
				}
				break;

			case 2:
				if(m_cogroupAdapter != null)
				{
					m_cogroupAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	public void setCurrentPage(int _curPage)
	{
		m_currentPage = _curPage;
	}
	
	public void setIsSearchPage(boolean _flag)
	{
		m_isSearchPage = _flag;
	}

	/**
	 * Clears the hits and refreshes the search adapter directly, whatever m_isSearchPage holds.
	 */
	public void clearSearchList()
	{
		m_searchList.clear();
		if(m_searchAdapter != null){m_searchAdapter.notifyDataSetChanged();}
	}

	/**
	 * Sends at most one request, for the current page, and none once that page has loaded. The
	 * recent request uses sub-command 5, the same code the recent handler treats as a full list
	 * reply.
	 */
	public void notifyBGRefreshAll(BaseActivity _act)
	{
		switch(m_currentPage)
		{
		case 0:
			if(m_isRefreshRecently == false)
			{
				this.notifyBGRefreshRecently(_act);
			}
			break;

		case 1:
			if(m_isRefreshFriend == false)
			{
				this.notifyBGRefreshFriend(_act);
			}
			break;

		case 2:
			if(m_isRefreshCoGroup == false)
			{
				this.notifyBGRefreshCoGroup(_act);
			}
			break;

		default:
			break;
		}
	}

	private void notifyBGRefreshRecently(BaseActivity _act)
	{
		RecentlyPM _pm = RecentlyPM.genProcessMsg(5);
		_act.sendMessage(_pm);
	}

	private void notifyBGRefreshFriend(BaseActivity _act)
	{
		FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS);
		_act.sendMessage(_pm);
	}

	private void notifyBGRefreshCoGroup(BaseActivity _act)
	{
		CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS);
		_act.sendMessage(_pm);
	}

	/**
	 * Returns the cached member for the key, creating and caching one if the key is absent.
	 */
	public TransponderMemberViewData getMemberViewData(String _hashkey)
	{
		TransponderMemberViewData _tmp = (TransponderMemberViewData) m_hash.get(_hashkey);
		if(_tmp == null)
		{
			_tmp = new TransponderMemberViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}

		return _tmp;
	}

	public TransponderSpViewData getSpViewData(String _hashkey)
	{
		TransponderSpViewData _tmp = (TransponderSpViewData) m_hash.get(_hashkey);
		if(_tmp == null)
		{
			_tmp = new TransponderSpViewData(_hashkey);
			m_hash.put(_hashkey, _tmp);
		}

		return _tmp;
	}

	/**
	 * Returns false and changes nothing for a key that is already selected. Otherwise it appends
	 * the cached member, then scrolls the selected view to its last item before refreshing.
	 */
	public boolean addSelectedItem(String _hashkey)
	{
		if(this.m_selectedList.containsKey(_hashkey) == true)
		{
			return false;
		}
		TransponderMemberViewData _viewData = this.getMemberViewData(_hashkey);
		this.m_selectedList.append(_hashkey, _viewData);
		if(this.m_selectedAdapter != null)
		{
			this.m_selectedAdapter.jumpToDisplayLastItem();
			this.m_selectedAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Refreshes even when the key was not selected; the return value tells whether anything was
	 * removed.
	 */
	public boolean removeSelectedItem(String _hashkey)
	{
		TransponderMemberViewData _data = this.m_selectedList.remove(_hashkey);
		if(this.m_selectedAdapter != null)
		{
			this.m_selectedAdapter.notifyDataSetChanged();
		}
		return (_data != null) ? true : false;
	}

	/**
	 * Writes the count first, then each key at its index in selection order. Example: picking A
	 * and then B packs size 2, with A at index 0 and B at index 1.
	 */
	public void packSelectedItem(ChatMsgPM _pm)
	{
		_pm.setTransponderSize(this.m_selectedList.size());
		String _hk = null;

		for(int _i = 0; _i < this.m_selectedList.size(); ++_i)
		{
			_hk = this.m_selectedList.getAt(_i).getHashKey();
			_pm.setTransponderHashkey(_i, _hk);
		}
	}

	public void registerBackGroundMsgHandlers(final BaseActivity _activity)
	{
		// Handles message 1, the recent-chat traffic.
		_activity.addMessageHandler(1, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				RecentlyPM _pm = RecentlyPM.genProcessMsg(_msg.getData());
				HashList<String, TransponderMemberViewData> _list = TransponderListFG.this.m_recentlyList;
				switch(_pm.getSubCMD())
				{
				// The full list reply replaces the recent list with cached members in reply order
				// and marks the page as loaded.
				case 5:
				{
					TransponderListFG.this.m_isRefreshRecently = true;
					_list.clear();
					int _size = _pm.getSize();
					for(int _i=0; _i<_size; _i++)
					{
						String _hashkey = _pm.getObjHashKey(_i);
						TransponderMemberViewData _viewData = TransponderListFG.this.getMemberViewData(_hashkey);
						_list.append(_hashkey, _viewData);
					}
					CCLog.d("TransponderListFG RecentlyPM.SUB_REFRESH_ALL size="+_size);
				}
				break;

				case 0:
				case 1:
				case 2:
					// a single recent entry changed: request the whole list again
					if(TransponderListFG.this.m_isRefreshRecently)
					{
						TransponderListFG.this.notifyBGRefreshRecently(_activity);
					}
					break;

				default:
					break;
				}

				// Runs after every sub-command, including ones that changed nothing.
				TransponderListFG.this.notifyDataSetChanged();
			}
		});

		// Handles message 3, the friend-section traffic. Any structural change asks for the whole
		// section list again, but only once the page has loaded.
		_activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());

				switch(_pm.getSubCMD())
				{
				case FriendSpPM.SUB_INSERT_FRIEND_SP:
				case FriendSpPM.SUB_DELETE_FRIEND_SP:
				case FriendSpPM.SUB_REFRESH_ALL:
				case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP:
				case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP:
					if(TransponderListFG.this.m_isRefreshFriend)
					{
						TransponderListFG.this.notifyBGRefreshFriend(_activity);
					}
					break;

				case FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS:
				{
					// Rebuilds from scratch: the section list is cleared, and each section's
					// members are removed before the reply's members are added back, so anything
					// the reply leaves out disappears. A null member array leaves that section
					// empty.
					TransponderListFG.this.m_isRefreshFriend = true;
					TransponderListFG.this.m_friendList.clear();

					int _size = _pm.getSpSize();
					for(int _i = 0; _i < _size; ++_i)
					{
						// Section keys are built with type 100 and member keys with type 0; the
						// object-data handler's case 100 sets the names of these section entries.
						String _hashkey = CCobject.makeHashKey(100,_pm.getSpID(_i));
						TransponderSpViewData _spViewData = TransponderListFG.this.getSpViewData(_hashkey);
						TransponderListFG.this.m_friendList.append(_hashkey, _spViewData);
						_spViewData.setName(_pm.getName(_i));
						_spViewData.setIsInit(true);
						_spViewData.removeAllViewData();
						int[] _memberIDs = _pm.getAllMemberID(_i);
						if(_memberIDs != null)
						{
							for(int _j = 0; _j < _memberIDs.length; ++_j)
							{
								String _memberHashkey = CCobject.makeHashKey(0, _memberIDs[_j]);
								TransponderMemberViewData _viewData = TransponderListFG.this.getMemberViewData(_memberHashkey);
								// Members are added under their own id, in reply order.
								_spViewData.addViewDataBack(_viewData.getID(), _viewData);
							}
						}
						CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER ["+_i+"] "+_spViewData.getName()+" size="+_spViewData.getViewDataSize());
					}
					CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num="+_size);
				}
				break;

				default:
					break;
				}

				TransponderListFG.this.notifyDataSetChanged();
			}
		});

		// Handles message 4, the co-group traffic; a refresh-all notice leads to a new request
		// only after the first load.
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());

				switch(_pm.getSubCMD())
				{
				case CoGroupSpPM.SUB_REFRESH_ALL:
					if(TransponderListFG.this.m_isRefreshCoGroup)
					{
						TransponderListFG.this.notifyBGRefreshCoGroup(_activity);
					}
					break;

				case CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS:
				{
					// The reply replaces the co-group list with cached members in reply order.
					TransponderListFG.this.m_isRefreshCoGroup = true;
					TransponderListFG.this.m_cogroupList.clear();
					int _size = _pm.getCoGroupSize();
					for(int _i = 0; _i < _size; ++_i)
					{
						String _hashkey = _pm.getCoGroupHashkey(_i);
						TransponderMemberViewData _viewData = TransponderListFG.this.getMemberViewData(_hashkey);
						TransponderListFG.this.m_cogroupList.append(_hashkey, _viewData);
					}
					CCLog.d("TransponderListFG CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS size="+_size);
				}
				break;
				default:
					break;
				}

				TransponderListFG.this.notifyDataSetChanged();
			}
		});

		// Handles message 2, the object details, and updates only cached entries. Types 2 and 3
		// get a name and default head, type 0 also gets its own head file, type 100 gets only a
		// name, and other types are left alone.
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				for(int i=0; i<_objNum; i++)
				{
					CCViewData _viewData = m_hash.get(_pm.getHashKey(i));
					if(_viewData == null)
					{
						continue;
					}
					switch(_pm.getType(i))
					{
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

					case 0:
						_viewData.setName(_pm.getName(i));
						_viewData.setDefaultHead(_pm.getDefaultHead(i));
						_viewData.setHeadFile(_pm.getSelfHead(i));
						_viewData.setIsInit(true);
						break;

					case 100:
						_viewData.setName(_pm.getName(i));
						_viewData.setIsInit(true);
						break;

					default:
						break;
					}
				}

				// The visible adapters are refreshed even when no cached entry matched.
				TransponderListFG.this.notifyDataSetChanged();
			}
		});

		// Handles message 9. Each search result replaces the search list, whatever query it
		// belongs to, and reuses the cached members.
		_activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());

				switch(_pm.getSubCMD())
				{
				case SearchPM.SUB_SEARCH_RESULT:
					TransponderListFG.this.m_searchList.clear();
					int _size = _pm.getSize();
					for(int _i = 0; _i < _size; ++_i)
					{
						String _hashkey = _pm.getObjHashKey(_i);
						TransponderMemberViewData _viewData = TransponderListFG.this.getMemberViewData(_hashkey);
						TransponderListFG.this.m_searchList.append(_hashkey, _viewData);
					}
					break;

				default:
					break;
				}

				TransponderListFG.this.notifyDataSetChanged();
			}
		});
	}
}
