/*
 * Builds the data behind a grouped list of search results. A query goes to the background as a
 * SearchPM, and the reply for that query is sorted by item type into four sections that an
 * expandable list adapter reads. Items are cached per hash key in m_table, so later object-data
 * messages can fill in the names, heads and online state of items already shown. Section order is
 * kept in m_data, and updateSpOrder adjusts it after each result set. The adapter reads the data
 * through getSpSize, getSpByPos and each section's accessors, and is told to refresh when results
 * or updates arrive.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseExpandableListAdapter;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.SearchViewData;

import java.util.Hashtable;

public class SearchNewListFG
{
	private BaseActivity m_act=null;
	private BaseExpandableListAdapter m_adapter=null;
	/**
	 * Last query sent to the background; the result handler drops any reply that carries a
	 * different string.
	 */
	private String m_searchString=null;

	/**
	 * Holds every item built by getSearchViewData, keyed by hash key; nothing here removes
	 * entries, so an item keeps its filled-in fields across searches.
	 */
	private Hashtable<String,SearchViewData> m_table=null;
	/**
	 * Sections in display order; getSpByPos indexes this list by position, so the adapter's group
	 * positions follow this order.
	 */
	private HashList<Integer,SearchSpViewData> m_data=null;// key--type
	private SearchSpViewData m_spDisgroup=null;
	private SearchSpViewData m_spFriend=null;
	private SearchSpViewData m_spCoGroup=null;
	private SearchSpViewData m_spNormalGroup=null;

	public SearchNewListFG(BaseActivity _act)
	{
		this.m_act = _act;
		this.m_table = new Hashtable<String,SearchViewData>();
		this.m_data = new HashList<Integer,SearchNewListFG.SearchSpViewData>();

		// Sections are built before the handlers are registered, because the search handler adds
		// items straight into them.
		this.initData();
		this.registerBackGroundMsgHandlers();
	}

	private void initData()
	{
		// types: 0 friend, 1 normal group, 2 disgroup, 3 co-group
		this.m_spDisgroup = new SearchSpViewData(this.m_act, 2);
		this.m_spFriend = new SearchSpViewData(this.m_act, 0);
		this.m_spCoGroup = new SearchSpViewData(this.m_act, 3);
		this.m_spNormalGroup = new SearchSpViewData(this.m_act, 1);

		// The sections start in the order friend, disgroup, co-group, normal group; updateSpOrder
		// may change that after results arrive.
		this.m_data.append(0, this.m_spFriend);
		this.m_data.append(2, this.m_spDisgroup);
		this.m_data.append(3, this.m_spCoGroup);
		this.m_data.append(1, this.m_spNormalGroup);
	}

	/**
	 * Returns the cached item for the key; on the first request it creates one, marks it not
	 * initialised and caches it, and the object-data handler marks it initialised once details
	 * arrive.
	 */
	public SearchViewData getSearchViewData(String _hashKey)
	{
		SearchViewData _ret = this.m_table.get(_hashKey);

		if(_ret == null)
		{
			_ret = new SearchViewData(_hashKey);
			_ret.setIsInit(false);
			this.m_table.put(_hashKey, _ret);
		}

		return _ret;
	}

	/**
	 * Runs after each result set. The friend section is appended at the end when it has no hits
	 * and is put first with addFirst when it has hits. The normal group section is appended at the
	 * end only when all three group sections are empty. Example: with no friend hits and the
	 * normal group section last, lastKey is 1, so the friend section is appended.
	 */
	private void updateSpOrder()
	{
		if(this.m_spFriend.getViewDataRawSize() == 0 && this.m_data.lastKey() != 0)
		{
			this.m_data.append(0, m_spFriend);
		}
		else if(this.m_spFriend.getViewDataRawSize() != 0 && this.m_data.firstKey() != 0)
		{
			this.m_data.addFirst(0, m_spFriend);
		}

		if(this.m_spNormalGroup.getViewDataRawSize() == 0
			&& this.m_spCoGroup.getViewDataRawSize() == 0
			&& this.m_spDisgroup.getViewDataRawSize() == 0
			&& this.m_data.lastKey() != 1)
		{
			this.m_data.append(1, this.m_spNormalGroup);
		}
	}

	/**
	 * Empties each section's item list, while the cached items in m_table stay.
	 */
	public void clear()
	{
		for(int _i=0; _i<this.m_data.size(); ++_i)
		{
			this.m_data.getAt(_i).clear();
		}
	}

	public void bindAdapter(BaseExpandableListAdapter _adapter)
	{
		this.m_adapter = _adapter;
	}

	public int getSpSize()
	{
		return this.m_data.size();
	}

	public SearchSpViewData getSpByPos(int _index)
	{
		return this.m_data.getAt(_index);
	}

	/**
	 * Sends a request only when the query differs from the last one sent, so repeating a string
	 * sends nothing; searchString must not be null because equals is called on it.
	 */
	public void notifyBGSearchStringToBG(String searchString)
	{
		if(searchString.equals(this.m_searchString) == false)
		{
			SearchPM _pmSend = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_All);
			// The string is stored before sending so that the reply to this query passes the match
			// check in the result handler.
			this.m_searchString = searchString;
			_pmSend.setSearchString(searchString);
			this.m_act.sendMessage(_pmSend);
		}
	}

	private void registerBackGroundMsgHandlers()
	{
		// Handles message 9, which carries search traffic; only the result sub-command is acted
		// on.
		this.m_act.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());

				switch(_pm.getSubCMD())
				{
				case SearchPM.SUB_SEARCH_RESULT:
					String _searchString = _pm.getSearchString();

					// Drops replies to an older query, for example results for "ab" that arrive
					// after "abc" was sent.
					if(SearchNewListFG.this.m_searchString != null
						&& SearchNewListFG.this.m_searchString.equals(_searchString) == true)
					{
						// Each accepted result set replaces the section contents instead of adding
						// to them.
						SearchNewListFG.this.clear();

						int _size = _pm.getSize();
						for(int _i=0; _i<_size; ++_i)
						{
							String _hashkey = _pm.getObjHashKey(_i);
							SearchViewData _tmp = SearchNewListFG.this.getSearchViewData(_hashkey);
							_tmp.setName(_pm.getObjName(_i));

							// An item whose type is not 0 to 3 stays in m_table but appears in no
							// section.
							switch(_tmp.getType())
							{
							case 0:
								SearchNewListFG.this.m_spFriend.add(_tmp);
								break;

							case 1:
								SearchNewListFG.this.m_spNormalGroup.add(_tmp);
								break;

							case 2:
								SearchNewListFG.this.m_spDisgroup.add(_tmp);
								break;

							case 3:
								SearchNewListFG.this.m_spCoGroup.add(_tmp);
								break;

							default:
								break;
							}
						}

						SearchNewListFG.this.updateSpOrder();

						if(SearchNewListFG.this.m_adapter != null)
						{
							SearchNewListFG.this.m_adapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
				}
			}
		});

		// Handles message 2, which carries object details. Only items already in m_table are
		// touched, so objects that no search has returned are skipped.
		this.m_act.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message _msg)
			{
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				boolean _needRefresh = false;

				switch(_pm.getSubCMD())
				{
				case ObjectDataPM.SUB_UPDATE:
					int _objNum = _pm.getObjectNum();

					for(int i=0; i<_objNum; ++i)
					{
						final SearchViewData _tmp = SearchNewListFG.this.m_table.get(_pm.getHashKey(i));

						if(_tmp == null)
						{
							continue;
						}

						_needRefresh = true;
						_tmp.setName(_pm.getName(i));
						_tmp.setDefaultHead(_pm.getDefaultHead(i));
						_tmp.setHeadFile(_pm.getSelfHead(i));
						_tmp.setIsOnline(_pm.isOnline(i));
						_tmp.setMsgHintFlag(_pm.getMsgHintFlag(i));
						_tmp.setIsUserInMemberList(_pm.isUserInMemberList(i));
						_tmp.setIsInit(true);
					}
					break;

				default:
					break;
				}

				// The adapter is refreshed only when at least one cached item changed.
				if(_needRefresh == true && SearchNewListFG.this.m_adapter != null)
				{
					SearchNewListFG.this.m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * One section of the search list. It holds a title from string resources and its items in
	 * arrival order, and friend and normal group sections also get a trailing entry built on first
	 * use.
	 */
	public static class SearchSpViewData
	{
		/**
		 * The id given to the trailing entry.
		 */
		public static final int SEARCH_ITEM = -100;

		private BaseActivity m_act = null;

		private int m_type = 0;
		private String m_name = "";

		private HashList<String,CCViewData> m_data = null;

		private CCViewData m_itemSearch = null;

		private SearchSpViewData(BaseActivity _act, int _type)
		{
			this.m_act = _act;
			this.m_type = _type;

			switch(this.m_type)
			{
			case 0:
				this.m_name = _act.getStringRes(R.string.contact_people);
				break;

			case 2:
				this.m_name = _act.getStringRes(R.string.disgroup);
				break;

			case 3:
				this.m_name = _act.getStringRes(R.string.cogroup_label_name);
				break;

			case 1:
				this.m_name = _act.getStringRes(R.string.cogroup);
				break;

			default:
				break;
			}

			this.m_data = new HashList<String,CCViewData>();
		}

		public String getName()
		{
			return this.m_name;
		}

		/**
		 * Appends the item under its own hash key.
		 */
		private void add(CCViewData _data)
		{
			this.m_data.append(_data.getHashKey(), _data);
		}

		private void clear()
		{
			this.m_data.clear();
		}

		// only friend and normal group lists carry a trailing "more" item
		private void initSearchItem()
		{
			// The trailing entry is built at most once, and types other than 0 and 1 never get
			// one.
			if(m_itemSearch != null
				|| (this.m_type != 1 && m_type != 0))
			{
				return;
			}

			int _type = m_type;
			int _id = SEARCH_ITEM;
			String _name="";

			switch(_type)
			{
			case 0:
				_name = m_act.getStringRes(R.string.more_contact_people);
				break;

			case 1:
				_name = m_act.getStringRes(R.string.more_normalgroup);
				break;

			default:
				break;
			}

			this.m_itemSearch = new CCViewData(_type, _id);
			this.m_itemSearch.setName(_name);
			this.m_itemSearch.setIsInit(true);
		}

		/**
		 * Gives the number of rows to show: the raw item count, plus one for the trailing entry in
		 * types 0 and 1. Example: a friend section with 3 hits reports 4, and an empty one reports
		 * 1.
		 */
		public int getViewDataSize()
		{
			int _size = m_data.size();

			if(this.m_type == 0 || m_type == 1)
			{
				++_size;
			}

			return _size;
		}

		public int getViewDataRawSize()
		{
			return m_data.size();
		}

		/**
		 * A position equal to the raw count selects the trailing entry, built on first use, and
		 * lower positions return items. With 3 hits, positions 0 to 2 are items and position 3 is
		 * the trailing entry.
		 */
		public CCViewData getViewDataByPos(int _pos)
		{
			if(_pos == m_data.size())
			{
				initSearchItem();
				return m_itemSearch;
			}
			else
			{
				return m_data.getAt(_pos);
			}
		}
	}
}
