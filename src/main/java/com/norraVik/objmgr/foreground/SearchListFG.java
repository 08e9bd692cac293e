/*
 * Keeps search results as a cache of SearchViewData by hash key plus an ordered list of the
 * current results. The handler for message type 9 replaces the list with the entries of a search
 * result, reusing cached objects by hash key; the handler for type 2 copies object details into
 * the cached entry for each hash key. Both handlers notify the bound adapter, if any, after every
 * message.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SetList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.SearchViewData;

import java.util.Hashtable;

public class SearchListFG implements BaseListFGInterface
{
	
	private Hashtable<String, SearchViewData> m_searchHash = null;
	private SetList<SearchViewData> m_list = null;
	private BaseAdapter m_adapter = null;
	
	public SearchListFG()
	{
		m_searchHash = new Hashtable<String, SearchViewData>();
		m_list = new SetList<SearchViewData>();
	}
	
	// ====================== 搜索 ====================
	public SearchViewData getSearchObject(String _hashKey)
	{
		// Creates and caches an entry on a miss, and on every call resets its init flag to false,
		// so an entry counts as initialised only after a later SUB_UPDATE sets it again.
		SearchViewData ret = m_searchHash.get(_hashKey);
		if(ret == null)
		{
			ret = new SearchViewData(_hashKey);
			m_searchHash.put(_hashKey, ret);
		}
		ret.setIsInit(false);
		return ret;
	}
	
	public int getSize()
	{
		return m_list.getSize();
	}
	
	public SearchViewData get(int _pos)
	{
		return m_list.getByPosition(_pos);
	}
	
	public void clearList()
	{
		m_list.removeAll();
	}
	
	public void bindAdapter(BaseAdapter _adapter)
	{
		m_adapter = _adapter;
	}
	
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity)
	{
		this.registerBackGroundMsgHandlerForSearch(_activity);
		this.registerBackGroundMsgHandleForSearchDetail(_activity);
	}
	
	private void registerBackGroundMsgHandlerForSearch(BaseActivity _activity)
	{
		_activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
		{
			
			@Override
			public void onMessage(Message _msg)
			{
				SearchPM pmOBj = SearchPM.genProcessMsg(_msg.getData());
				switch(pmOBj.getSubCMD())
				{
				case SearchPM.SUB_SEARCH_RESULT:					
					// Only the list is emptied; the cache keeps earlier entries, whose names are
					// overwritten by this result.
					m_list.removeAll();
					int size = pmOBj.getSize();
					for(int i = 0; i < size; i++)
					{
						String _hashKey = pmOBj.getObjHashKey(i);
						SearchViewData _tmp = getSearchObject(_hashKey);
						_tmp.setName(pmOBj.getObjName(i));
						m_list.putBack(_tmp);
					}
					CCLog.d("刷新搜索结果");
					break;								
				}
				if(m_adapter != null)
				m_adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void registerBackGroundMsgHandleForSearchDetail(BaseActivity _activity)
	{
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			
			@Override
			public void onMessage(Message _msg)
			{
				ObjectDataPM obj = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = obj.getObjectNum();
				for(int i = 0; i < _objNum; i++)
				{
					// Runs before the sub-command check, so every hash key in the message gets a
					// cache entry and loses its init flag even when the sub-command is not
					// SUB_UPDATE.
					SearchViewData _tmp = getSearchObject(obj.getHashKey(i));
					switch(obj.getSubCMD())
					{
					case ObjectDataPM.SUB_UPDATE:
						{
							// 如果是搜索用户，获取详细资料后，显示最新的计算名称
							String name = obj.getName(i) + ((obj.getRemarkName(i) != null && obj.getRemarkName(i).length() > 0)? "(" + obj.getRemarkName(i) + ")" : "");
							// For name "Ann" with remark "A" the value is "Ann(A)", with no remark
							// just "Ann"; only a non-empty value replaces the name set by the
							// search.
							if(name != null && name.equals("") == false)
							{
								_tmp.setName(name);
							}
							_tmp.setDefaultHead(obj.getDefaultHead(i));
							_tmp.setHeadFile(obj.getSelfHead(i));
							_tmp.setIsOnline(obj.isOnline(i));
							_tmp.setMsgHintFlag(obj.getMsgHintFlag(i));
							_tmp.setIsUserInMemberList(obj.isUserInMemberList(i));
							_tmp.setIsInit(true);
						}
						break;
					}
				}
				if(m_adapter != null)
				m_adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void clean()
	{
		// Drops the cache as well as the list, whereas clearList empties only the list.
		m_searchHash.clear();
		m_list.removeAll();
	}
}
