/*
 * Holds the results of a friend search for a list adapter. Each hash key maps to one cached
 * SearchViewData in m_searchHash, reused across searches, and m_list holds the rows of the latest
 * result. The handler for search replies rebuilds m_list, and the object data handler fills in
 * details only for keys already cached; its adapter refresh is posted as a task through the
 * activity instead of being called directly.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.SetList;
import com.norraVik.processPM.AddFriendPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.SearchViewData;

import java.util.Hashtable;

public class FindFriendSearchListFG implements BaseListFGInterface
{
    /**
     * Cache of view data by hash key; cleared only by clean.
     */
    private Hashtable<String, CCViewData> m_searchHash = null;
    private SetList<CCViewData> m_list = null;

    private BaseAdapter m_adapter = null;

    public FindFriendSearchListFG()
    {
        m_searchHash = new Hashtable<String, CCViewData>();
        m_list = new SetList<CCViewData>();
    }

    /**
     * Returns the cached object or creates and caches a new one; the init flag is reset on every
     * call until an object update sets it again.
     */
    public CCViewData getSearchObject(String _hashKey)
    {
        CCViewData _ret = (CCViewData) m_searchHash.get(_hashKey);
        if (_ret == null)
        {
            _ret = new SearchViewData(_hashKey);
            m_searchHash.put(_hashKey, _ret);
        }
        _ret.setIsInit(false);

        return _ret;
    }

    public int getSize()
    {
        return m_list.getSize();
    }

    public CCViewData get(int _pos)
    {
        // Unlike the other list holders, no bounds check is made here before reading.
        return (CCViewData) m_list.getByPosition(_pos);
    }

    public void clearList()
    {
        // Empties the rows but keeps the cache, so object updates still reach earlier results.
        m_list.removeAll();
    }

    public void bindAdapter(BaseAdapter _adapter)
    {
        m_adapter = _adapter;
    }

    public void registerBackGroundMsgHandlers(final BaseActivity _activity)
    {
        _activity.addMessageHandler(15, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message _msg)
            {
                // Search reply handler: rows are replaced by the members in the reply, in reply
                // order, each with its name from the reply.
                AddFriendPM _pm = AddFriendPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD())
                {
                    case AddFriendPM.SUB_SEARCH_STRING:
                        m_list.removeAll();
                        int _size = _pm.getMemberNum();
                        for (int i = 0; i < _size; i++)
                        {
                            String _hashKey = _pm.getMember(i);
                            CCViewData _tmp = getSearchObject(_hashKey);
                            _tmp.setName(_pm.getMemberName(i));
                            m_list.putBack(_tmp);
                        }
                        break;
                }
                // The adapter is notified for any sub-command, not only search replies.
                if (m_adapter != null)
                {
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message _msg)
            {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();
                for (int i = 0; i < _objNum; i++)
                {
                    // An existing entry is looked up for every object in the message; objects
                    // outside the search result are skipped.
                    CCViewData _tmp = m_searchHash.get(_pm.getHashKey(i));
                    if (_tmp == null)
                    {
                        continue;
                    }
                    switch (_pm.getSubCMD())
                    {
                        case ObjectDataPM.SUB_UPDATE:
                            _tmp.setName(_pm.getName(i));
                            _tmp.setDefaultHead(_pm.getDefaultHead(i));
                            _tmp.setHeadFile(_pm.getSelfHead(i));
                            _tmp.setIsOnline(_pm.isOnline(i));
                            _tmp.setIsInit(true);
                            break;
                    }
                }
                if (m_adapter != null)
                {
                    // The refresh is sent as a CCNotifyDataSetChangeTask through the activity
                    // instead of calling notifyDataSetChanged here, unlike the search handler.
                    _activity.sendMessage(new CCNotifyDataSetChangeTask("FindFriendSearchListFG", m_adapter));
                }
            }
        });
    }

    public void clean()
    {
        // Drops cached objects as well as rows, so later lookups build new entries.
        m_searchHash.clear();
        m_list.removeAll();
    }
}
