/*
 * Keeps a list of friend groups for a discussion-group screen, with each group's name, member
 * count and online count, and turns it into ordered rows for a bound adapter. Background messages
 * drive it. A friend-group refresh rebuilds the three HashLists, which share the same hash keys,
 * and calls setList; a delete drops one key and rebuilds; object-data updates rename groups that
 * are already listed. View-data objects are cached by hash key in a Hashtable, so each rebuild
 * reuses the same instances, and after every message a bound adapter is told the data changed.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.CCFriendSpViewData;

import java.util.Hashtable;

public class DisGroupFriendSPListFG implements BaseListFGInterface {
    // data member

    private Hashtable<String, CCFriendSpViewData> m_DisgroupFriendSpHash;
    /**
     * Rows the adapter shows; setList refills them from m_spNameList, and addMember and
     * removeByPosition edit them in place.
     */
    private SetList<CCFriendSpViewData> m_viewList;
    private BaseAdapter m_adapter;

    private HashList<String, String> m_spNameList; // 讨论组中好友所在的群组与群组名
    private HashList<String, Integer> m_spAllSizeList; // 该群讨论组中的人数
    private HashList<String, Integer> m_spOnlineNumList; // 该群讨论组中的在线人数

    // constructor
    // ////////////////////////////////////////////////////////////////////

    public DisGroupFriendSPListFG() {
        m_DisgroupFriendSpHash = new Hashtable<String, CCFriendSpViewData>();
        m_viewList = new SetList<CCFriendSpViewData>();
        m_adapter = null;

        // All three HashLists use keys of the form CCobject.makeHashKey(100, groupID). The
        // friend-group handler fills and removes them together, so setList can look up both counts
        // by the name list's keys.
        m_spNameList = new HashList<String, String>();
        m_spAllSizeList = new HashList<String, Integer>();
        m_spOnlineNumList = new HashList<String, Integer>();
    }

    // public method
    // ////////////////////////////////////////////////////////////////////
    public CCFriendSpViewData getDisGroupFriendSpObject(final String _hashKey) {
        // Returns the cached instance for the key, creating and caching one the first time, so
        // repeated calls for one key give back the same object.
        CCFriendSpViewData _ret = m_DisgroupFriendSpHash.get(_hashKey);
        if (_ret == null) {
            _ret = new CCFriendSpViewData(_hashKey);
            m_DisgroupFriendSpHash.put(_hashKey, _ret);
        }

        // Every lookup clears the init flag, cached objects included, so a caller that marks data
        // as initialised must do so after fetching it.
        _ret.setIsInit(false);
        return _ret;
    }

    public void setList() {
        // Rows are rebuilt from scratch in m_spNameList order, so right after this row i belongs
        // to m_spNameList.keyAt(i). This method does not notify the adapter itself.
        m_viewList.removeAll();
        int _size = m_spNameList.size();

        for (int i = 0; i < _size; i++) {
            String _hashKey = m_spNameList.keyAt(i);
            CCFriendSpViewData _tmp = getDisGroupFriendSpObject(_hashKey);
            _tmp.setName(m_spNameList.getAt(i));
            // Counts are looked up by key in the other two lists; a key holding name "A", size 12
            // and online count 3 yields one row showing those three values.
            _tmp.setAllSize(m_spAllSizeList.get(_hashKey));
            _tmp.setOnlineNum(m_spOnlineNumList.get(_hashKey));
            m_viewList.putBack(_tmp);
        }

    }

    public void removeByPosition(int position) {
        m_viewList.removeByPos(position);
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }

    }

    // add group
    public void addMember(final String _hashkey) {
        CCFriendSpViewData _tmp = getDisGroupFriendSpObject(_hashkey);

        m_viewList.putBack(_tmp);

        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }

    }

    public int getSize() {
        return m_viewList.getSize();
    }

    public CCFriendSpViewData get(int _pos) {
        // A position at or past the end returns null instead of reaching getByPosition.
        return (_pos >= m_viewList.getSize()) ? null : m_viewList.getByPosition(_pos);
    }

    // get sp's hashkey
    public String getSpHashKeyByPosition(int _pos) {
        // note that m_spNameList could be null while _pos without any data;
        return ((m_spNameList != null) && (m_spNameList.size() > _pos)) ? m_spNameList.keyAt(_pos) : null;
    }

    public void clearList() {
        m_viewList.removeAll();
    }

    /**
     * Null until this is called, and every notify site checks for null.
     */
    public void bindAdapter(final BaseAdapter _adapter) {
        m_adapter = _adapter;
    }

    // interface method
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
        // object data messages
        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(final Message _msg) {
                // Object-data handler: only entries of type 100 whose hash key is already in
                // m_spNameList are applied, and the rest are skipped.
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();

                for (int i = 0; i < _objNum; i++) {
                    int _type = _pm.getType(i);
                    if (_type == 100) {
                        switch (_pm.getSubCMD()) {
                            case ObjectDataPM.SUB_UPDATE:
                                String spHashkey = CCobject.makeHashKey(100,
                                        _pm.getCCObjectID(i));
                                // This break leaves only the switch, so the loop goes on with the
                                // next entry.
                                if (m_spNameList.containsKey(spHashkey) == false) {
                                    break;
                                }

                                CCFriendSpViewData _tmp = getDisGroupFriendSpObject(spHashkey);

                                _tmp.setName(_pm.getName(i));
                                // Set after getDisGroupFriendSpObject, which has just cleared the
                                // flag.
                                _tmp.setIsInit(true);
                                // Also records the new name in m_spNameList, keeping the name list
                                // in step with the row.
                                m_spNameList.append(spHashkey, _pm.getName(i));

                                break;
                        }
                    }

                }
                if (m_adapter != null) {
                    // Here the change is posted to the activity as a CCNotifyDataSetChangeTask,
                    // while the friend-group handler below notifies directly.
                    _activity.sendMessage(new CCNotifyDataSetChangeTask("DisGroupFriendSPListFG", m_adapter));
                }

            }

        });

        // friend sp messages
        _activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(final Message _msg) {
                FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());

                switch (_pm.getSubCMD()) {

                    case FriendSpPM.SUB_REFRESH_ALL_SP_AND_RECENTLY:
                        int _size = _pm.getSpSize();

                        // A refresh that carries no groups leaves the previous lists and rows
                        // untouched instead of emptying them.
                        if (_size > 0) {
                            m_spNameList.clear();
                            m_spAllSizeList.clear();
                            m_spOnlineNumList.clear();

                            for (int i = 0; i < _size; i++) {
                                int _spID = _pm.getSpID(i);
                                // This key has the same form the object-data handler builds, so
                                // later updates and deletes find these entries.
                                String hashkey = CCobject.makeHashKey(100, _spID);
                                m_spNameList.append(hashkey, _pm.getName(i));
                                m_spAllSizeList.append(hashkey, _pm.getSpMemberSize(i));
                                m_spOnlineNumList.append(hashkey, _pm.getSpOnlineMemberSize(i));

                            }

                            setList();
                        }

                        break;

                    case FriendSpPM.SUB_DELETE_FRIEND_SP:
                        // The deleted group's key is removed from all three lists together. The
                        // rows are then rebuilt so positions match the name list again.
                        String hashkey = CCobject.makeHashKey(100, _pm.getDelSp());
                        m_spNameList.remove(hashkey);
                        m_spAllSizeList.remove(hashkey);
                        m_spOnlineNumList.remove(hashkey);

                        setList();

                        break;
                }
                if (m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void clean() {
        // Drops the cached view objects and the rows, but the three HashLists keep their data, so
        // a later setList rebuilds rows with fresh objects.
        m_DisgroupFriendSpHash.clear();
        m_viewList.removeAll();

    }
}
