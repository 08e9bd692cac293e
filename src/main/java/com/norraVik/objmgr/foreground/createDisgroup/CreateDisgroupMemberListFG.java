/*
 * Keeps the member lists shown while a discussion group is created or members are added to one.
 * Each list (recent contacts, friend groups, co-groups, search results) is a ViewDataList under
 * its group hashkey, while each member's DisgroupMemberViewData is stored once in m_viewDataSet,
 * so a member shown in several lists shares one object and one tick state. A list must first be
 * created through getViewDataList, because the background handlers added by
 * registerBackGroundMsgHandlers only rebuild lists that already exist. A rebuild clears the list,
 * then refills it from the message, setting each member's in-group flag and its add flag from the
 * manager given to the constructor, and the bound adapter is refreshed.
 */
package com.norraVik.objmgr.foreground.createDisgroup;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.createDisgroup.CreateDisgroupFriendAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.CreateDiscroupOrAddMemberMgrFG;
import com.norraVik.processPM.CoGroupInfoPM;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.processPM.SearchPM;
import com.norraVik.viewData.DisgroupMemberViewData;

public class CreateDisgroupMemberListFG {
    /**
     * Key of the search-results list; the handler under id 9 fills it only after getViewDataList
     * has created it.
     */
    public static final String SEARCH_RESULT_HASHKEY = "4&0";
    private int m_type = -1;
    private String m_string = null;
    // 这个参数是说明当前界面是创建群(true)，还是添加成员到群(false)
    private boolean m_isCreateDisgroup = false;
    private CreateDisgroupFriendAdapter m_adapter;

    // 分组hashkey --> 该分组的成员viewData列表
    private HashList<String, ViewDataList> m_viewDataList;
    // 成员hashkey --> DisgroupMemberViewData
    private HashList<String, DisgroupMemberViewData> m_viewDataSet;
    /**
     * Gives every rebuilt member its add flag through isAddToList; only the one-argument
     * constructor sets it.
     */
    private CreateDiscroupOrAddMemberMgrFG m_createDisgroupMgrFG;

    /**
     * Leaves m_createDisgroupMgrFG null; the handlers that rebuild lists call isAddToList on it,
     * so they need the other constructor.
     */
    public CreateDisgroupMemberListFG() {
        this.m_viewDataList = new HashList<String, ViewDataList>();
        this.m_viewDataSet = new HashList<String, DisgroupMemberViewData>();
    }


    public CreateDisgroupMemberListFG(CreateDiscroupOrAddMemberMgrFG _createDisgroupMgrFG) {
        this.m_createDisgroupMgrFG = _createDisgroupMgrFG;
        this.m_viewDataList = new HashList<String, ViewDataList>();
        this.m_viewDataSet = new HashList<String, DisgroupMemberViewData>();
    }

    public void bindAdapter(CreateDisgroupFriendAdapter _adapter) {
        this.m_adapter = _adapter;
    }

    /**
     * @brief 根据分组hashkey获取成员viewData列表，不存在则创建
     */
    public HashList<String, DisgroupMemberViewData> getViewDataList(String _hashKey) {
        // Creates an empty list on first request, which is what lets later messages refill it. The
        // returned HashList is the list's own, so later refills show through it.
        if (!m_viewDataList.containsKey(_hashKey)) {

            ViewDataList _viewDataList = new ViewDataList(_hashKey);
            m_viewDataList.append(_hashKey, _viewDataList);
        }

        return m_viewDataList.get(_hashKey).getViewDataList();
    }

    public DisgroupMemberViewData getMemberViewDataByHashKey(String hashKey) {
        // Creates the member's view data on first request, so the result is never null and each
        // key keeps one shared object, since nothing here removes entries from m_viewDataSet.
        if (!m_viewDataSet.containsKey(hashKey)) {
            DisgroupMemberViewData _disgroupMemberViewData = new DisgroupMemberViewData(hashKey);
            m_viewDataSet.append(hashKey, _disgroupMemberViewData);
        }

        return m_viewDataSet.get(hashKey);
    }

    public boolean isContainSpViewData(String _spHashKey) {
        // True only for lists created by getViewDataList and not since removed by deleteSp;
        // removeSpViewData keeps the key, so an emptied list still counts.
        return m_viewDataList.containsKey(_spHashKey);
    }

    public boolean isContainViewData(String _hashkey) {
        return m_viewDataSet.containsKey(_hashkey);
    }

    public void setCreateDisgroupType(boolean _b) {
        this.m_isCreateDisgroup = _b;
    }

    public boolean isCreateDisgroup() {
        return this.m_isCreateDisgroup;
    }

    // 通知后台，重新刷新最近联系人
    public void notifyBGRefreshRecentMember(BaseActivity _act) {
        // Sends sub-command 8; a RecentlyPM with that sub-command reaching the handler under id 1
        // rebuilds the recent-contacts list.
        RecentlyPM _pm = RecentlyPM.genProcessMsg(8);
        _act.sendMessage(_pm);
    }

    private void notifyDataSetChanged() {
        if (m_adapter != null) m_adapter.notifyDataSetChanged();
    }

    public void changeViewDataIsSelected(String _hashKey) {
        // The member must already be in m_viewDataSet, for instance from an earlier list fill, as
        // this method does not create it. The add flag is flipped, so two calls restore the first
        // state.
        boolean _isSelected = this.m_viewDataSet.get(_hashKey).getIsAddToDisgroup();
        this.m_viewDataSet.get(_hashKey).setIsAddToDisgroup(!_isSelected);

        notifyDataSetChanged();
    }

    public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
        // Six callbacks are registered, under ids 1, 2, 3, 13, 11 and 9; each decodes the message
        // bundle into its own PM type before acting.
        _activity.addMessageHandler(1, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {

                RecentlyPM _pm = RecentlyPM.genProcessMsg(_msg.getData());

                switch (_pm.getSubCMD()) {
                    case 8:
                        // 设置最近联系人的viewData
                        String _recentHashKey = CCobject.makeHashKey(100, -1991);
                        // The recent-contacts list uses this fixed key, so it must have been
                        // created with the same makeHashKey call through getViewDataList, or the
                        // reply is ignored.
                        if (isContainSpViewData(_recentHashKey)) {
                            // Clearing first makes the refill replace the old members instead of
                            // adding to them; the list entry itself stays, so the get below finds
                            // it.
                            removeSpViewData(_recentHashKey);
                            ViewDataList _recent = m_viewDataList.get(_recentHashKey);
                            int _size = _pm.getSize();
                            for (int _i = 0; _i < _size; ++_i) {
                                String _hashkey = _pm.getObjHashKey(_i);
                                DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_hashkey);

                                if (m_isCreateDisgroup) // 创建群组
                                    _viewData.setIsInDisgroup(false);

                                else
                                    // 添加群成员
                                    _viewData.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_hashkey)); // 判断是否已经在群中

                                // The add flag is read from the manager's list, not reset, so a
                                // member ticked before the refill stays ticked.
                                _viewData.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_hashkey));

                                _recent.getViewDataList().append(_hashkey, _viewData);
                            }

                            m_viewDataList.append(_recentHashKey, _recent);
                        }

                        break;

                    default:
                        break;
                }
                // Runs for every RecentlyPM sub-command, not only 8.
                notifyDataSetChanged();
            }
        });

        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());

                // Only display fields of known members are updated here; no member is created or
                // added to any list.
                int _objNum = _pm.getObjectNum();

                for (int i = 0; i < _objNum; ++i) {

                    // 判断是否已有这个对象的viewData
                    if (!isContainViewData(_pm.getHashKey(i))) {
                        // Entries for unknown keys are skipped; later entries are still applied.
                        continue;
                    }

                    // The key was checked just above, so this lookup returns the stored object and
                    // does not create a new one.
                    DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_pm.getHashKey(i));

                    if (_viewData == null) return;

                    // Type 0 also sets the default head and the head file; types 1 to 3 set only
                    // the name. Any other type changes nothing and leaves isInit as it was.
                    switch (_pm.getType(i)) {
                        case 0: {
                            _viewData.setName(_pm.getName(i));
                            _viewData.setDefaultHead(_pm.getDefaultHead(i));
                            _viewData.setHeadFile(_pm.getSelfHead(i));
                            _viewData.setIsInit(true);
                            break;
                        }

                        case 1: {
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;
                        }

                        case 2: {
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;
                        }

                        case 3: {
                            _viewData.setName(_pm.getName(i));
                            _viewData.setIsInit(true);
                            break;
                        }
                    }
                }

                // One adapter refresh covers the whole batch.
                notifyDataSetChanged();
            }
        });

        // 处理好友分组消息（分组删除、分组成员）
        _activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD()) {
                    case FriendSpPM.SUB_DELETE_FRIEND_SP: {
                        // Clearing and then removing drops the list, while its members stay in
                        // m_viewDataSet for the other lists. m_adapter is called without the null
                        // check of notifyDataSetChanged, so an adapter must be bound.
                        String _spHashKey = _pm.getSpHashkey();
                        if (m_viewDataList.containsKey(_spHashKey)) {
                            removeSpViewData(_spHashKey);
                            deleteSp(_spHashKey);
                            m_adapter.notifyDataSetChanged();
                        }
                        break;
                    }

                    case FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP: {
                        String _spHashKey = _pm.getSpHashkey();
                        if (isContainSpViewData(_spHashKey)) {
                            removeSpViewData(_spHashKey);

                            ViewDataList _friendSpViewData = m_viewDataList.get(_spHashKey);

                            // Friend-group members arrive as numeric ids and become hashkeys with
                            // type 0, e.g. id 42 gives makeHashKey(0, 42), the same key other
                            // lists use for that member.
                            int[] members = _pm.getMemberIDInOneSp();
                            _pm.getMemberIsOnlineInOneSp();
                            for (int i = 0; i < members.length; ++i) {
                                String _hashKey = CCobject.makeHashKey(0, members[i]);
                                DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_hashKey);

                                if (m_isCreateDisgroup) // 创建群
                                {
                                    _viewData.setIsInDisgroup(false);
                                } else {
                                    // 判断是否已经在群中
                                    _viewData.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_hashKey));
                                    CCLog.d("");
                                }

                                _viewData.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_hashKey));

                                _friendSpViewData.getViewDataList().append(_hashKey, _viewData);
                            }

                            // As in the delete case, m_adapter is called directly, so an adapter
                            // must be bound before this message.
                            m_adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        _activity.addMessageHandler(13, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                DisGroupPM _pm = DisGroupPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD()) {
                    // 响应获取成员列表
                    case DisGroupPM.SUB_ALL_MEMBERS: {
                        // Members of this list arrive as hashkeys, so unlike the friend-group and
                        // co-group cases no makeHashKey conversion is done.
                        String _spHashKey = _pm.getHashKey();
                        if (m_viewDataList.containsKey(_spHashKey)) {
                            removeSpViewData(_spHashKey);
                            ViewDataList _spViewDataList = m_viewDataList.get(_spHashKey);

                            int _size = _pm.getMemberNum();
                            for (int i = 0; i < _size; ++i) {
                                String _hashKey = _pm.getMember(i);
                                DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_hashKey);

                                if (m_isCreateDisgroup) // 创建群
                                {
                                    _viewData.setIsInDisgroup(false);
                                } else {
                                    // 判断是否已经在群中
                                    _viewData.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_hashKey));
                                }

                                _viewData.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_hashKey));

                                _spViewDataList.getViewDataList().append(_hashKey, _viewData);
                            }

                            notifyDataSetChanged();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        _activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                CoGroupInfoPM _pm = CoGroupInfoPM.genProcessMsg(_msg.getData());

                int _gid = _pm.getCoGroupId();
                int _groupType = _pm.getGroupType();

                // The list key joins group type and id, so it must match the key the list was
                // created under, e.g. type 1 and id 7 give makeHashKey(1, 7).
                String _spHashKey = CCobject.makeHashKey(_groupType, _gid);

                if (isContainSpViewData(_spHashKey)) {
                    removeSpViewData(_spHashKey);

                    // Only types 3 and 1 refill the list. For any other type, or when
                    // isMemberListGroup is false, the group stays emptied. The adapter is still
                    // notified in that case.
                    if (_groupType == 3) {
                        if (!_pm.isMemberListGroup()) {
                            notifyDataSetChanged();
                            return;
                        }
                        // Members of all sub-groups are appended into the one list under
                        // _spHashKey; the sub-group names only go to the log.
                        int _numSp = _pm.getMemberGroupNum();
                        for (int _i = 0; _i < _numSp; ++_i) {
                            _pm.getMemberGroupType(_i);
                            String _name = _pm.getMemberGroupName(_i);
                            int[] _members = _pm.getMemberGroupList(_i);

                            CCLog.d("CoGroupMemberSpList, handleCoGroupInfoPMForRefreshData ： [" + _i + "]: " + _name
                                    + " " + _members.length);

                            // Fetched on each pass, but every pass gets the same list.
                            ViewDataList _coGroupSp = m_viewDataList.get(_spHashKey);
                            for (int _j = 0; _j < _members.length; ++_j) {
                                String _tmpHashKey = CCobject.makeHashKey(0, _members[_j]);
                                DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_tmpHashKey);

                                if (m_isCreateDisgroup) // 创建群
                                {
                                    _viewData.setIsInDisgroup(false);
                                } else {
                                    // 判断是否已经在群中
                                    _viewData.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_tmpHashKey));
                                }

                                _viewData.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_tmpHashKey));

                                _coGroupSp.getViewDataList().append(_tmpHashKey, _viewData);
                            }
                        }
                    } else if (_groupType == 1) // 普通自定义分组
                    {
                        if (!_pm.isMemberListGroup()) {
                            notifyDataSetChanged();
                            return;
                        }
                        // Same rebuild as type 3, without the log line.
                        int _size = _pm.getMemberGroupNum();
                        for (int _i = 0; _i < _size; _i++) {
                            _pm.getMemberGroupType(_i);
                            _pm.getMemberGroupName(_i);
                            int[] _members = _pm.getMemberGroupList(_i);

                            ViewDataList _normalSp = m_viewDataList.get(_spHashKey);
                            for (int _j = 0; _j < _members.length; _j++) {
                                String _tmpHashKey = CCobject.makeHashKey(0, _members[_j]);
                                DisgroupMemberViewData _viewData = getMemberViewDataByHashKey(_tmpHashKey);

                                if (m_isCreateDisgroup) // 创建群
                                {
                                    _viewData.setIsInDisgroup(false);
                                } else {
                                    // 判断是否已经在群中
                                    _viewData.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_tmpHashKey));
                                }

                                _viewData.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_tmpHashKey));

                                _normalSp.getViewDataList().append(_tmpHashKey, _viewData);
                            }
                        }
                    }

                    // Reached for every group type once the list was cleared, including types
                    // whose list stays empty.
                    notifyDataSetChanged();
                }
            }
        });

        _activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());

                switch (_pm.getSubCMD()) {
                    case SearchPM.SUB_SEARCH_FOR_CREATE_DISGROUP: {
                        // 刷新搜索好友的viewData
                        if (m_viewDataList.containsKey(SEARCH_RESULT_HASHKEY)) {
                            removeSpViewData(SEARCH_RESULT_HASHKEY);
                            ViewDataList _spViewDataList = m_viewDataList.get(SEARCH_RESULT_HASHKEY);
                            int _size = _pm.getSize();
                            for (int i = 0; i < _size; i++) {
                                String _tmpHashkey = _pm.getObjHashKey(i);
                                DisgroupMemberViewData _viewdata = getMemberViewDataByHashKey(_tmpHashkey);
                                if (m_isCreateDisgroup) // 创建群
                                {
                                    _viewdata.setIsInDisgroup(false);
                                } else {
                                    // 判断是否已经在群中
                                    _viewdata.setIsInDisgroup(_activity.getMainApp().getDisGroupMgrFG()
                                            .isInGroup(_tmpHashkey));
                                }
                                _viewdata.setIsAddToDisgroup(m_createDisgroupMgrFG.isAddToList(_tmpHashkey));

                                _spViewDataList.getViewDataList().append(_tmpHashkey, _viewdata);
                            }
                            notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Non-static inner class pairing a group key with its ordered member map; the member objects
     * are the same ones stored in m_viewDataSet.
     */
    class ViewDataList {
        private String hashKey = null;
        private HashList<String, DisgroupMemberViewData> viewDataList;

        public ViewDataList(String _hashKey) {
            this.hashKey = _hashKey;
            this.viewDataList = new HashList<String, DisgroupMemberViewData>();
        }

        /**
         * Stores the given map itself, so the caller and this list share it.
         */
        public ViewDataList(String _hashKey, HashList<String, DisgroupMemberViewData> _viewDataList) {
            this.hashKey = _hashKey;
            this.viewDataList = _viewDataList;
        }

        public String getHashKey() {
            return this.hashKey;
        }

        public HashList<String, DisgroupMemberViewData> getViewDataList() {
            return this.viewDataList;
        }
    }

    /**
     * Empties a list's members but keeps its key, so the handlers can still refill it; unknown
     * keys do nothing.
     */
    public void removeSpViewData(String hashKey) {
        if (m_viewDataList.containsKey(hashKey)) {
            m_viewDataList.get(hashKey).getViewDataList().clear();
        }
    }

    /**
     * Removes the list entry itself, while its members stay in m_viewDataSet. Afterwards the
     * handlers ignore messages for this key until getViewDataList creates it again.
     */
    public void deleteSp(String _spHashKey) {

        // update viewdata
        this.m_viewDataList.remove(_spHashKey);
    }
}
