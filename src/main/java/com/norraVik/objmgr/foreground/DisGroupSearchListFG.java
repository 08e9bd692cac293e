/*
 * Keeps the search results shown while building a discussion group or adding members to one. One
 * view-data object per member hash key is cached in m_DisgroupFriendSpHash and reused, m_viewList
 * holds the rows the adapter shows, and m_isOnlineFriendInOneSpHashkeyList records every key of
 * the latest search result with its last known online flag. The handlers from
 * registerBackGroundMsgHandlers refill and patch these three structures, and onItemClick toggles
 * whether a member is queued for adding, mirroring each change into m_mainView. setMainview must
 * be called before results or clicks arrive, and setDisgroupHashkey before group messages, because
 * both fields are dereferenced without null checks.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.view.DisgroupCreateOrAddMemberView;
import com.norraVik.viewData.DisgroupMemberViewData;

import java.util.Hashtable;

public class DisGroupSearchListFG implements BaseListFGInterface
{
    /**
     * Cache of view data by member hash key; entries survive new searches and are only dropped by
     * clean.
     */
    private Hashtable<String, DisgroupMemberViewData> m_DisgroupFriendSpHash = null;
    /**
     * Rows currently shown, in order; only members recorded as online are put here.
     */
    private SetList<DisgroupMemberViewData> m_viewList = null;

    private BaseAdapter m_adapter = null;

    private Hashtable<String, Boolean> m_isOnlineFriendInOneSpHashkeyList = null; //key为群员的hashkey， value为对应群员是否在线,
    private String m_spHashkey = null;

    private DisgroupCreateOrAddMemberView m_mainView = null;

    public void setMainview(DisgroupCreateOrAddMemberView v)
    {
        m_mainView = v;
    }

    public DisGroupSearchListFG()
    {
        m_DisgroupFriendSpHash = new Hashtable<String, DisgroupMemberViewData>();
        m_viewList = new SetList<DisgroupMemberViewData>();

        m_isOnlineFriendInOneSpHashkeyList = new Hashtable<String, Boolean>();
    }

    /**
     * Returns the cached object for the key, creating and caching one on first use. The init flag
     * is reset on every call, so an entry counts as initialised only after a later full object
     * update sets it back to true.
     */
    public DisgroupMemberViewData getDisGroupFriendSpObject(String _hashKey)
    {
        DisgroupMemberViewData _ret = (DisgroupMemberViewData) m_DisgroupFriendSpHash.get(_hashKey);
        if (_ret == null)
        {
            _ret = new DisgroupMemberViewData(_hashKey);
            m_DisgroupFriendSpHash.put(_hashKey, _ret);
        }
        _ret.setIsInit(false);
        return _ret;
    }

    public void removeByPosition(int position)
    {
        // Only the upper bound is checked; a position at or past the end is ignored and the
        // adapter is not notified.
        if (position < m_viewList.getSize())
        {
            m_viewList.removeByPos(position);
            if (m_adapter != null)
            {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    public int getSize()
    {
        return m_viewList.getSize();
    }

    public DisgroupMemberViewData get(int _pos)
    {
        // Positions past the end give null instead of reaching the list.
        if (_pos >= m_viewList.getSize())
        {
            return null;
        }
        return m_viewList.getByPosition(_pos);
    }

    public void clearList()
    {
        // Clears the cache as well as the rows, so later lookups build fresh objects.
        clean();
        if (m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void bindAdapter(BaseAdapter _adapter)
    {
        m_adapter = _adapter;
    }

    public void onItemClick(int index)
    {
        DisgroupMemberViewData _memberData = m_viewList.getByPosition(index);
        // Members already in the group can't be toggled; this branch returns before the adapter is
        // notified.
        if (_memberData.getIsInDisgroup())
        {
            return;
        } else
        {
            // Each click flips the pending state and keeps m_mainView's add list in step: a queued
            // member is removed from it, any other member is added.
            if (_memberData.getIsAddToDisgroup())
            {
                m_mainView.delMemberFromAddList(_memberData.getHashKey());
                _memberData.setIsAddToDisgroup(false);
            } else
            {
                m_mainView.addMemberTOAddList(_memberData.getHashKey());
                _memberData.setIsAddToDisgroup(true);
            }
        }
        if (m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the pending flag for a member of the latest search without calling back into
     * m_mainView; keys outside that search or not queued change nothing.
     */
    public void cancleMemberHashkey(String _hashkey)
    {
        if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey))
        {
            DisgroupMemberViewData _ret = (DisgroupMemberViewData) m_DisgroupFriendSpHash.get(_hashkey);
            if ((_ret != null) && (_ret.getIsAddToDisgroup()))
            {
                _ret.setIsAddToDisgroup(false);
                if (m_adapter != null)
                {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String m_disgroupHashkey = null;

    public void setDisgroupHashkey(String _hashkey)
    {
        m_disgroupHashkey = _hashkey;
    }

    public void registerBackGroundMsgHandlers(BaseActivity _activity)
    {
        // Search result handler: the online map and visible rows are rebuilt from scratch, while
        // cached objects are reused.
        _activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message _msg)
            {
                SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD())
                {
                    case SearchPM.SUB_SEARCH_RESULT:
                        m_isOnlineFriendInOneSpHashkeyList.clear();
                        m_viewList.removeAll();
                        int _size = _pm.getSize();
                        for (int i = 0; i < _size; i++)
                        {
                            String _hashKey = _pm.getObjHashKey(i);
                            boolean _isOnline = _pm.getObjIsOnline(i);
                            // Every result key is recorded, but only online ones become rows; for
                            // three results with two online, the map holds three keys and
                            // m_viewList two rows.
                            m_isOnlineFriendInOneSpHashkeyList.put(_hashKey, Boolean.valueOf(_isOnline));
                            if (_isOnline)
                            {
                                DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashKey);
                                // The in-group and pending flags are read from m_mainView so rows
                                // reflect its current state rather than stale cache values.
                                _tmp.setIsInDisgroup(m_mainView.isInDisgroup(_hashKey));
                                _tmp.setIsAddToDisgroup(m_mainView.isAddByMine(_hashKey));
                                _tmp.setName(_pm.getObjName(i));
                                m_viewList.putBack(_tmp);
                            }
                        }
                        CCLog.d("刷新搜索结果");
                        break;
                }
                // The adapter is notified for any sub-command, not only for search results.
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
                // Object data handler: updates members of the latest search and moves them in or
                // out of the shown rows when their online state changes.
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();
                for (int i = 0; i < _objNum; i++)
                {
                    int _type = _pm.getType(i);
                    // Only objects of type 0 with the update sub-command are handled; all others
                    // are skipped.
                    if (_type == 0)
                    {
                        switch (_pm.getSubCMD())
                        {
                            case ObjectDataPM.SUB_UPDATE:
                                String _hashkey = _pm.getHashKey(i);
                                if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey))
                                {
                                    DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
                                    _tmp.setName(_pm.getName(i));
                                    _tmp.setDefaultHead(_pm.getDefaultHead(i));
                                    _tmp.setHeadFile(_pm.getSelfHead(i));
                                    _tmp.setIsOnline(_pm.isOnline(i));
                                    // Set after getDisGroupFriendSpObject, which resets the flag,
                                    // so the entry ends up marked as fully loaded.
                                    _tmp.setIsInit(true);

                                    boolean _isonline = _pm.isOnline(i);
                                    boolean _localIsOnline = ((Boolean) m_isOnlineFriendInOneSpHashkeyList.get(_hashkey)).booleanValue();
                                    // Compares with the flag recorded at search time or by an
                                    // earlier update; a member offline in the search who now comes
                                    // online is appended at the end of the rows, and one going
                                    // offline is removed.
                                    if (_isonline != _localIsOnline)
                                    {
                                        m_isOnlineFriendInOneSpHashkeyList.put(_hashkey, Boolean.valueOf(_isonline));
                                        if (_isonline)
                                        {
                                            m_viewList.putBack(_tmp);
                                        } else
                                        {
                                            m_viewList.remove(_tmp);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                if (m_adapter != null)
                {
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
        _activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message _msg)
            {
                // Friend deletion handler: acts only when the deleted friend's sp key, built with
                // makeHashKey, equals the one set through setSpHashkey.
                FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD())
                {
                    case FriendSpPM.SUB_DELETE_FRIEND:
                        String _spkey = CCobject.makeHashKey(100, _pm.getDelSp());
                        if (_spkey.equals(m_spHashkey))
                        {
                            String _friHashkey = CCobject.makeHashKey(0, _pm.getDelID());
                            // Only members of the latest search are touched; their flags are
                            // cleared and their row removed, but their key stays in the online
                            // map.
                            if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_friHashkey))
                            {
                                DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_friHashkey);
                                _tmp.setIsAddToDisgroup(false);
                                _tmp.setIsInDisgroup(false);
                                m_viewList.remove(_tmp);
                                if (m_adapter != null)
                                {
                                    m_adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            }
        });
        _activity.addMessageHandler(13, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message _msg)
            {
                // Group member handler: ignores messages for any group other than the one set
                // through setDisgroupHashkey.
                DisGroupPM _pm = DisGroupPM.genProcessMsg(_msg.getData());
                if (m_disgroupHashkey.equals(_pm.getHashKey()))
                {
                    switch (_pm.getSubCMD())
                    {
                        // 群成员加入或者退出讨论组
                        case DisGroupPM.SUB_ADD_MEMBER:
                            String _hashkey = _pm.getSingleHashKey();
                            // A member outside the latest search returns at once, so the adapter
                            // is not notified.
                            if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey))
                            {
                                m_isOnlineFriendInOneSpHashkeyList.put(_hashkey, Boolean.valueOf(true));
                                DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
                                _tmp.setIsOnline(true);
                                _tmp.setIsInDisgroup(true);
                                _tmp.setIsAddToDisgroup(false);
                                // The containment check keeps a member already shown from getting
                                // a second row.
                                if (!m_viewList.containsObj(_tmp))
                                {
                                    m_viewList.putBack(_tmp);
                                }
                            } else
                            {
                                return;
                            }
                            break;
                        case DisGroupPM.SUB_KICKOUT_MEMBER:
                            String _hashkey2 = _pm.getSingleHashKey();
                            if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey2))
                            {
                                // A cached object is taken directly so its init flag is kept; only
                                // a missing entry is made through getDisGroupFriendSpObject, which
                                // resets that flag.
                                DisgroupMemberViewData _tmp = m_DisgroupFriendSpHash.containsKey(_hashkey2) ? m_DisgroupFriendSpHash.get(_hashkey2) : getDisGroupFriendSpObject(_hashkey2);
                                // The kicked member keeps their row and only loses the in-group
                                // and pending marks, so they can be picked again.
                                _tmp.setIsInDisgroup(false);
                                _tmp.setIsAddToDisgroup(false);
                            } else
                            {
                                return;
                            }
                            break;
                    }
                    if (m_adapter != null)
                    {
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Key compared against in the friend deletion handler.
     */
    public void setSpHashkey(String _spHashkey)
    {
        m_spHashkey = _spHashkey;
    }

    public void clean()
    {
        // Drops cached objects and rows but leaves the online map from the last search in place.
        m_DisgroupFriendSpHash.clear();
        m_viewList.removeAll();
    }
}
