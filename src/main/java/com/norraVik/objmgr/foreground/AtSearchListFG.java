/*
 * Holds search results for the at-list picker. A handler for message 9 replaces the result list
 * with view data built from the search and syncs checked flags from the at-list. A handler for
 * message 2 fills in names, heads and online state. View data is cached per hash key in
 * m_searchHash, so an object keeps its data across searches. The at-list is shared by reference
 * through setAtList, which must be called before any at-list method. clean drops the cache as well
 * as the results, while clearList drops only the results.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.CoGroupMemberViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class AtSearchListFG implements BaseListFGInterface {
    /**
     * This cache can hold objects that are not in the current results, since the object-data
     * handler creates an entry for every key it receives.
     */
    private Hashtable<String, CoGroupMemberViewData> m_searchHash = null;
    private ArrayList<CoGroupMemberViewData> m_list = null;
    private BaseAdapter m_adapter = null;
    private ArrayList<String> m_atList = null;

    public AtSearchListFG() {
        m_searchHash = new Hashtable<String, CoGroupMemberViewData>();
        m_list = new ArrayList<CoGroupMemberViewData>();
    }

    /**
     * Every fetch resets isInit to false, so code that finishes loading an entry must set it back
     * to true.
     */
    public CoGroupMemberViewData getSearchObject(String _hashKey) {
        CoGroupMemberViewData _ret = m_searchHash.get(_hashKey);
        if (_ret == null) {
            _ret = new CoGroupMemberViewData(_hashKey);
            m_searchHash.put(_hashKey, _ret);
        }
        _ret.setIsInit(false);
        return _ret;
    }

    public int getSize() {
        return m_list.size();
    }

    public CoGroupMemberViewData get(int _pos) {
        return m_list.get(_pos);
    }

    public void clearList() {
        m_list.clear();
    }

    public void bindAdapter(BaseAdapter _adapter) {
        m_adapter = _adapter;
    }

    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
        _activity.addMessageHandler(
                9,
                new ListenerDispatcher.ListenerCallback() {

                    public void onMessage(Message _msg) {
                        SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());
                        switch (_pm.getSubCMD()) {
                            case SearchPM.SUB_SEARCH_RESULT:
                                // Each search result replaces the previous list rather than adding
                                // to it.
                                m_list.clear();
                                int _size = _pm.getSize();
                                for (int i = 0; i < _size; i++) {
                                    String _hashKey = _pm.getObjHashKey(i);
                                    CoGroupMemberViewData _tmp = getSearchObject(_hashKey);
                                    _tmp.setName(_pm.getObjName(i));
                                    m_list.add(_tmp);
                                }

                                // Runs after the list is built so every new result reflects the
                                // at-list.
                                upadteCheckedState();
                                CCLog.d("刷新搜索结果");

                                break;

                            default:
                                break;
                        }

                        if (m_adapter != null) {
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
        _activity.addMessageHandler(
                2,
                new ListenerDispatcher.ListenerCallback() {
                    public void onMessage(Message _msg) {
                        ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg
                                .getData());
                        CoGroupMemberViewData _tmp;
                        int _objNum = _pm.getObjectNum();
                        for (int i = 0; i < _objNum; i++) {
                            // The entry is fetched, and so marked uninitialised, before the
                            // sub-command is checked; only SUB_UPDATE sets isInit back to true.
                            _tmp = getSearchObject(_pm.getHashKey(i));
                            switch (_pm.getSubCMD()) {

                                case ObjectDataPM.SUB_UPDATE:
                                    // A non-empty remark is added in parentheses: name "Ann" with
                                    // remark "Lead" gives "Ann(Lead)", while a null or empty
                                    // remark gives "Ann".
                                    String name = _pm.getName(i)
                                            + (_pm.getRemarkName(i) != null
                                            && _pm.getRemarkName(i)
                                            .length() > 0 ? "("
                                            + _pm.getRemarkName(i) + ")"
                                            : "");

                                    _tmp.setName(name);
                                    _tmp.setDefaultHead(_pm
                                            .getDefaultHead(i));
                                    _tmp.setHeadFile(_pm.getSelfHead(i));
                                    // Online is set to true on every update, whatever the message
                                    // holds.
                                    _tmp.setIsOnline(true);
                                    _tmp.setIsInit(true);

                                    break;

                                default:
                                    break;
                            }
                        }
                        if (m_adapter != null) {

                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public void clean() {

        m_searchHash.clear();
        m_list.clear();
    }

    public void setAtList(ArrayList<String> _atList) {
        this.m_atList = _atList;
    }

    /**
     * Unlike the member list, no membership check is made here. Duplicates are still avoided, so
     * removeAtMember clears a key in one call.
     */
    public void addAtMemver(String hashKey) {
        if (!m_atList.contains(hashKey)) {
            m_atList.add(hashKey);
        }
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void removeAtMember(String hashkey) {
        m_atList.remove(hashkey);
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only from the search handler, which notifies the adapter again afterwards anyway.
     */
    private void upadteCheckedState() {
        for (CoGroupMemberViewData memViewData : this.m_list) {
            if (memViewData == null) {
                continue;
            } else {
                boolean originalState = memViewData.isChecked();
                if (this.m_atList.contains(memViewData.getHashKey())) {
                    memViewData.setChecked(true);
                } else {
                    memViewData.setChecked(false);
                }
                if ((memViewData.isChecked() != originalState)
                        && m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void clearAtLastList() {
        m_atList.clear();
    }

    /**
     * The at-list entry goes first. The result row is removed by its cached object, so a key that
     * was never cached leaves the list as it was.
     */
    public void kickOutMember(String _hashkey) {

        removeAtMember(_hashkey);
        CoGroupMemberViewData _ret = m_searchHash.get(_hashkey);
        if (_ret != null) {
            m_list.remove(_ret);
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }
}
