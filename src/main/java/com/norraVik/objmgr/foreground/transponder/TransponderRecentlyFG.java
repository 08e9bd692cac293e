/*
 * Keeps the recently used transponder target list for the foreground. A full-list request
 * (sub-command 5) is sent through the activity, and the reply, handled on message code 1, rebuilds
 * m_recentlyList from the returned hash keys. The entries are the same view-data objects held by
 * the shared TransponderSelectedFG, so selection flags and names set elsewhere show up here too.
 * Message code 2 fills in names and heads of members already cached, and both handlers end by
 * redrawing the adapter if one has been set.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderRecentlyFG {
    /**
     * Shared owner of the member view-data cache, taken from the app at construction; if it is
     * null, getMemberViewData and the code-2 handler throw NullPointerException.
     */
    private TransponderSelectedFG m_selectedFG;

    /**
     * Ordered recent entries keyed by hash key; the values are the objects stored in
     * m_selectedFG's cache, not copies.
     */
    private HashList<String, TransponderMemberViewData> m_recentlyList;
    /**
     * Null until setRecentlyAdapter is called; notifyDataSetChanged skips the redraw while it is
     * null.
     */
    private TransponderListAdapter m_recentlyAdapter;

    private boolean m_isRefreshRecently; // 收到过完整的最近列表后置为true



    public TransponderRecentlyFG(MainApp _app) {
        m_selectedFG = null;

        m_recentlyList = null;
        m_recentlyAdapter = null;

        m_isRefreshRecently = false;

        m_selectedFG = _app.getTransponderSelectedFG();

        m_recentlyList = new HashList<String, TransponderMemberViewData>();
    }



    // =========================================================================================================================接口
    public HashList<String, TransponderMemberViewData> getRecentlyList() {
        return m_recentlyList;
    }

    public void setRecentlyAdapter(TransponderListAdapter _adapter) {
        m_recentlyAdapter = _adapter;
    }



    /**
     * The flag is set only in the reply handler, so a second call made before the first reply
     * arrives sends another request.
     */
    public void notifyBGRefreshAll(BaseActivity _act) {
        if (!m_isRefreshRecently) { // 只拉取一次
            notifyBGRefreshRecently(_act);
        }
    }

    private void notifyBGRefreshRecently(BaseActivity _act) {
        // Sub-command 5 is the full-list case that the code-1 handler below rebuilds from.
        RecentlyPM _pm = RecentlyPM.genProcessMsg(5);
        _act.sendMessage(_pm);
    }



    /**
     * Delegates to the shared cache, which creates and stores an entry for an unseen key, so this
     * list and the selected list share objects.
     */
    public TransponderMemberViewData getMemberViewData(String _hashkey) {
        return m_selectedFG.getMemberViewData(_hashkey);
    }

    public void notifyDataSetChanged() {
        if (m_recentlyAdapter != null) {
            m_recentlyAdapter.notifyDataSetChanged();
        }
    }



    // =========================================================================================================================回调
    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
        // 最近列表事件
        _activity.addMessageHandler(1,
                new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                // Rebuilds the process message from the Message bundle to read its sub-command and
                // payload.
                RecentlyPM _pm = RecentlyPM.genProcessMsg(_msg.getData());

                switch(_pm.getSubCMD()) {
                    // Sub-commands 0, 1 and 2 do not edit the list in place: they request a fresh
                    // full list, but only after a first full list has arrived, so nothing is sent
                    // while the list was never loaded.
                    case 0:
                    case 1:
                    case 2:
                        if (m_isRefreshRecently) {
                            notifyBGRefreshRecently(_activity);
                        }
                        break;

                    case 5:
                        // Setting the flag here makes later 0-2 events trigger re-requests; the
                        // list is cleared and then filled by appending keys in index order
                        // 0..size-1.
                        m_isRefreshRecently = true;
                        m_recentlyList.clear();

                        int _size = _pm.getSize();
                        for (int _i = 0; _i < _size; _i++) {
                            String _hashkey = _pm.getObjHashKey(_i);
                            // A key not yet cached gets a new, empty entry, whose fields are
                            // filled later by code-2 object data.
                            TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
                            m_recentlyList.append(_hashkey, _viewData);
                        }

                        CCLog.d("TransponderListFG RecentlyPM.SUB_REFRESH_ALL size=" +_size);
                        break;
                }

                // Runs for every sub-command, including ones no case matches, so the adapter
                // redraws even when nothing changed.
                notifyDataSetChanged();
            }
        });


        // Object-data updates only touch entries already in the shared cache, so unknown keys are
        // skipped rather than created.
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
                    // name; any other type leaves the entry as it is; each handled type marks it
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

                // One adapter redraw per batch, even when no entry matched.
                notifyDataSetChanged();
            }
        });
    }
}
