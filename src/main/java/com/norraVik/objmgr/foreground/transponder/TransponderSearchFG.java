/*
 * Holds the result list of a transponder target search. notifyBGRefreshSearch sends the query
 * string through the activity, and the handler on message code 9 replaces m_searchList with the
 * returned hash keys when the sub-command is SUB_SEARCH_RESULT. Entries come from the shared
 * TransponderSelectedFG cache, so a member found here is the same object as in the recent and
 * selected lists and carries the same selection state. The code-2 handler updates names and heads
 * of cached members, and each handler finishes by asking the search adapter, if set, to redraw.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderSearchFG {
    private TransponderSelectedFG m_selectedFG;

    /**
     * Replaced on every search result and emptied by clear(), so it holds only the latest result.
     */
    private HashList<String, TransponderMemberViewData> m_searchList;
    private TransponderListAdapter m_searchAdapter;



    public TransponderSearchFG(MainApp _app) {
        m_selectedFG = null;
        m_searchList = null;
        m_searchAdapter = null;

        m_selectedFG = _app.getTransponderSelectedFG();
        m_searchList = new HashList<String, TransponderMemberViewData>();
    }



    // =========================================================================================================================接口
    public HashList<String, TransponderMemberViewData> getSearchList() {
        return m_searchList;
    }

    /**
     * Empties only the list; the adapter is not told, so call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void clear() {
        m_searchList.clear();
    }



    public void setSearchAdapter(TransponderListAdapter _adapter) {
        m_searchAdapter = _adapter;
    }



    /**
     * Each call sends a new request; nothing here tracks earlier queries, so each result that
     * arrives replaces the list.
     */
    public void notifyBGRefreshSearch(BaseActivity _act, String _str) {
        SearchPM _pm = SearchPM.genProcessMsg(SearchPM.SUB_SEARCH_FOR_TRANSPONDER);
        _pm.setSearchString(_str);
        _act.sendMessage(_pm);
    }



    /**
     * Delegates to the shared cache, creating and storing an entry for an unseen key.
     */
    public TransponderMemberViewData getMemberViewData(String _hashkey) {
        return m_selectedFG.getMemberViewData(_hashkey);
    }

    public void notifyDataSetChanged() {
        if (m_searchAdapter != null) {
            m_searchAdapter.notifyDataSetChanged();
        }
    }



    // =========================================================================================================================回调
    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
        // 搜索事件
        _activity.addMessageHandler(9,
                new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());

                // Only SUB_SEARCH_RESULT changes the list; other sub-commands fall through to
                // default but still reach the redraw below.
                switch(_pm.getSubCMD()) {
                    case SearchPM.SUB_SEARCH_RESULT:
                        // Clearing before appending makes the list show exactly this result in
                        // index order; a result of size 0 leaves it empty.
                        m_searchList.clear();

                        int _size = _pm.getSize();
                        for (int _i = 0; _i < _size; _i++) {
                            String _hashkey = _pm.getObjHashKey(_i);
                            // Unknown keys get a fresh cache entry here, which makes them
                            // reachable by later code-2 updates.
                            TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
                            m_searchList.append(_hashkey, _viewData);
                        }

                        break;

                    default:
                        break;
                }

                notifyDataSetChanged();
            }
        });


        // Because the view data is shared, updating a cached entry here changes it in every list
        // that holds it; keys missing from the cache are skipped.
        _activity.addMessageHandler(2,
                new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();
                for (int i=0; i<_objNum; i++) {
                    CCViewData _viewData = m_selectedFG.getMemberViewDataIfExist(_pm.getHashKey(i));
                    if (_viewData == null)
                        continue;
                    // Type 0 also sets the default head and head file; types 1 to 3 set only the
                    // name; other types change nothing; each handled type marks the entry
                    // initialised.
                    switch (_pm.getType(i)) {
                        case 0:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setDefaultHead(_pm.getDefaultHead(i));
                            _viewData.setHeadFile(_pm.getSelfHead(i));
                            _viewData.setIsInit(true);

                            break;

                        case 1:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;

                        case 2:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;

                        case 3:
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;
                    }
                }

                // Redraws once after the whole batch, even if no entry matched.
                notifyDataSetChanged();
            }
        });
    }
}
