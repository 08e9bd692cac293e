/*
 * Keeps the members of one discussion group as view data for its detail screen. A hash-key cache
 * supplies one object per member, and an ordered list holds the rows the bound adapter shows.
 * setList fills the rows from member hash keys, object-data messages fill in names and avatars,
 * and remove drops a member locally and then asks the background process to kick it out. It also
 * holds the screen's delete-mode flag, and remove needs the detail activity bound first.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupDetailActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.SetList;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.DisgroupMemberViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class DisGroupMemberListFG implements BaseListFGInterface {
    // data member

    private Hashtable<String, DisgroupMemberViewData> m_DisgroupMemberHash;
    /**
     * Rows shown by the adapter; getViewList exposes this same instance to callers.
     */
    private SetList<DisgroupMemberViewData> m_viewList;
    private BaseAdapter m_adapter;
    /**
     * Delete-mode flag, read and set by the screen; clean resets it to false.
     */
    private boolean isDelState = false;
    /**
     * Used only by remove; null until bindActivity is called.
     */
    private DisGroupDetailActivity m_act = null;

    // constructor
    // ////////////////////////////////////////////////////////////////////

    public DisGroupMemberListFG() {
        m_DisgroupMemberHash = new Hashtable<String, DisgroupMemberViewData>();
        m_viewList = new SetList<DisgroupMemberViewData>();
        m_adapter = null;

    }

    public void bindActivity(final DisGroupDetailActivity _act) {
        m_act = _act;
    }

    // public method
    // ////////////////////////////////////////////////////////////////////
    public DisgroupMemberViewData getDisGroupMemberObject(final String _hashKey) {
        DisgroupMemberViewData _ret = m_DisgroupMemberHash.get(_hashKey);
        if (_ret == null) {
            _ret = new DisgroupMemberViewData(_hashKey);
            m_DisgroupMemberHash.put(_hashKey, _ret);
        }

        // Like the friend-group cache, every lookup clears the init flag, so an update must set it
        // after fetching.
        _ret.setIsInit(false);
        return _ret;
    }

    public void setList(final ArrayList<String> _tmphashList) {
        // Rows are rebuilt in the order of the given keys, and keys not yet cached get new view
        // objects. Unlike clearList, this notifies the adapter.
        m_viewList.removeAll();
        int _size = _tmphashList.size();

        for (int i = 0; i < _size; i++) {
            String _hashKey = _tmphashList.get(i);
            DisgroupMemberViewData _tmp = getDisGroupMemberObject(_hashKey);
            m_viewList.putBack(_tmp);
        }

        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }

    }

    public void removeByPosition(int position) {
        m_viewList.removeByPos(position);
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }

    }

    public void addMember(final String _hashkey) {
        DisgroupMemberViewData _tmp = getDisGroupMemberObject(_hashkey);

        m_viewList.putBack(_tmp);

        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }

    }

    public int getSize() {
        return m_viewList.getSize();
    }

    public DisgroupMemberViewData get(int _pos) {

        return (_pos >= m_viewList.getSize()) ? null : m_viewList.getByPosition(_pos);

    }

    public void clearList() {
        m_viewList.removeAll();
    }

    public void bindAdapter(final BaseAdapter _adapter) {
        m_adapter = _adapter;
    }

    public SetList<DisgroupMemberViewData> getViewList() {
        // Returns the live list, so a caller's changes affect the rows directly.
        return m_viewList;
    }

    // interface method
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
        // object data messages
        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(final Message _msg) {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());

                int _objNum = _pm.getObjectNum();

                for (int i = 0; i < _objNum; i++) {

                    // Each entry, whatever its type, is fetched through the cache, which creates
                    // an object for an unseen key but adds no row.
                    DisgroupMemberViewData _tmp = getDisGroupMemberObject(_pm.getHashKey(i));

                    switch (_pm.getSubCMD()) {
                        case ObjectDataPM.SUB_UPDATE:
                            _tmp.setName(_pm.getName(i));
                            _tmp.setDefaultHead(_pm.getDefaultHead(i));
                            _tmp.setHeadFile(_pm.getSelfHead(i));
                            // Any updated member is marked online; the message is not read for
                            // this.
                            _tmp.setIsOnline(true);
                            _tmp.setIsInit(true);
                            break;
                    }

                }

                if (m_adapter != null) {
                    // Posted to the activity as a task instead of calling notifyDataSetChanged
                    // here.
                    _activity.sendMessage(new CCNotifyDataSetChangeTask("DisGroupMemberListFG", m_adapter));
                }

            }

        });

    }

    @Override
    public void clean() {
        // Adapter and activity bindings are kept; only data and the delete flag are reset.
        m_DisgroupMemberHash.clear();
        m_viewList.removeAll();
        isDelState = false;

    }

    public boolean isDelState() {
        return isDelState;
    }

    public void setDelState(boolean _b) {
        isDelState = _b;
    }

    public void remove(DisgroupMemberViewData data) {
        // The row, the cache entry and the activity's temporary key are all removed before
        // notifying. bindActivity and bindAdapter must have been called, since both fields are
        // used without null checks.
        m_viewList.remove(data);
        m_DisgroupMemberHash.remove(data.getHashKey());
        m_act.getDisDetailView().removeSomeoneFromTmpHashKey(data.getHashKey());
        m_adapter.notifyDataSetChanged();


        // ask the background process to remove this member from the discussion group
        DisGroupPM pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_KICKOUT_MEMBER);
        // The message carries the group's hash key from the activity and the member's key. It is
        // sent after the local removal, so the row is already gone when the request goes out.
        pm.setHashKey(m_act.getHashKey());
        pm.setSingleHashkey(data.getHashKey());
        m_act.sendMessageToBackGroundProcess(pm);


    }
}
