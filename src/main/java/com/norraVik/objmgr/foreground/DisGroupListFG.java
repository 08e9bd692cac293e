/*
 * Holds the user's discussion groups as view data keyed by group ID, for a DisGroupAdapter and an
 * optional adapter of the group-creation screen. Three background handlers keep it current: a
 * co-group refresh replaces the whole list, object-data updates fill in the name and message-hint
 * flag of groups already listed, and an exit removes one group. Readers reach entries by ID or by
 * position, and indexOfKey maps a hash key to a position.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.cogroup.DisGroupAdapter;
import com.norraVik.adapter.createDisgroup.CreateDisgroupGroupSpAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.DisGroupViewData;

public class DisGroupListFG implements BaseListFGInterface {
    /**
     * Notified after refreshes, per-group updates and removals, and checked for null each time.
     */
    private DisGroupAdapter m_adapter;
    /**
     * Keyed by group ID so updates and exits find entries directly, while getAt serves positional
     * access.
     */
    private HashList<Integer, DisGroupViewData> m_list;
    /**
     * Notified only on a full refresh and on an exit, not on per-group name updates.
     */
    private BaseAdapter m_createDisgroupAdapter;

    public DisGroupListFG() {
        m_list = new HashList<Integer, DisGroupViewData>();
    }

    // /////////////////////////////////////////////
    // public method
    // /////////////////////////////////////////////
    public void bindAdapter(final DisGroupAdapter _adapter) {
        m_adapter = _adapter;
    }

    public int getViewDataSize() {
        return m_list.size();
    }

    public DisGroupViewData getViewDataByID(final int _gid) {
        return m_list.get(_gid);
    }

    public DisGroupViewData getViewDataByPos(final int _position) {
        return m_list.getAt(_position);
    }

    // /////////////////////////////////////////////
    // interface method
    // /////////////////////////////////////////////
    @Override
    public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
        // co-group sp messages
        _activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(final Message _msg) {
                // Co-group handler; only the SUB_REFRESH_DISGROUP sub-command changes anything.
                CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());
                CCLog.d("NorGroupFG receive CoGroupSpPM subID = " + _pm.getSubCMD());
                switch (_pm.getSubCMD()) {
                    case CoGroupSpPM.SUB_REFRESH_DISGROUP:
                        // The list is cleared before the size is read, so a refresh with zero
                        // groups empties it.
                        m_list.clear();
                        int _size = _pm.getGroupSize();
                        if (_size > 0) {
                            for (int i = 0; i < _size; i++) {
                                int _gid = _pm.getGroupID(i);
                                String _name = _pm.getGroupName(i);

                                DisGroupViewData _viewData = new DisGroupViewData(_gid);
                                _viewData.setName(_name);
                                // Each group gets a fresh view object holding only its ID and
                                // name; the hint flag and init state come later from object-data
                                // messages.
                                m_list.append(_viewData.getID(), _viewData);
                            }
                        }

                        if (m_adapter != null) {
                            m_adapter.notifyDataSetChanged();
                        }
                        if (m_createDisgroupAdapter != null) {
                            m_createDisgroupAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // object data messages
        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(final Message _msg) {
                // Object-data handler: entries of type 2 update groups already in m_list, and IDs
                // that are not listed are skipped by the continue.
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();

                for (int i = 0; i < _objNum; i++) {
                    if (_pm.getType(i) == 2) {
                        int _gid = _pm.getCCObjectID(i);

                        DisGroupViewData _viewData = m_list.get(_gid);
                        if (_viewData == null) {
                            continue;
                        }

                        switch (_pm.getSubCMD()) {
                            // Only sub-command 3 is applied. The adapter is notified once per
                            // matching entry, so a message naming three listed groups triggers
                            // three notifications.
                            case 3:
                                _viewData.setName(_pm.getName(i));
                                _viewData.setMsgHintFlag(_pm.getMsgHintFlag(i));
                                _viewData.setIsInit(true);

                                if (m_adapter != null) {
                                    m_adapter.notifyDataSetChanged();
                                }
                                break;
                        }
                    }
                }
            }

        });

        // discussion group messages
        _activity.addMessageHandler(13, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(final Message _msg) {
                DisGroupPM _pm = DisGroupPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD()) {
                // 删除讨论组
                    case DisGroupPM.SUB_EXIT:

                        // parseHashKeyID takes the group ID out of the message's hash key to match
                        // m_list's integer keys.
                        int _key = CCobject.parseHashKeyID(_pm.getHashKey());
                        // Only a listed group causes a removal and notifications; an exit for a
                        // group that is not listed changes nothing.
                        if (m_list.containsKey(_key)) {
                            m_list.remove(_key);
                            CCLog.d("xyz key = " + _key);

                            if (m_adapter != null) {
                                m_adapter.notifyDataSetChanged();
                            }

                            if (m_createDisgroupAdapter != null) {
                                m_createDisgroupAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void clean() {
        // Adapter bindings survive clean; only the data is dropped.
        m_list.clear();
    }

    public int indexOfKey(final String _key) {
        // The parsed key is read as type then ID. A key of type 2 with ID 57 returns
        // m_list.indexOfKey(57), and any other type returns -1 without consulting the list.
        int[] _data = CCobject.parseHashKey(_key);
        return (_data[0] == 2) ? m_list.indexOfKey(_data[1]) : -1;
    }

    public void bindCreateDisGroupAdapter(CreateDisgroupGroupSpAdapter _groupAdapter) {
        // Stored as a BaseAdapter, since only notifyDataSetChanged is ever called on it.
        m_createDisgroupAdapter = _groupAdapter;
    }
}
