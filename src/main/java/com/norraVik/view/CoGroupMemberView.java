/*
 * Shows one group's members in an expandable list and lets the user view profiles or pick members
 * for removal, manager changes or a host transfer, with all server work done through messages. The
 * group is chosen by hash type: type 1 and type 3 get different titles and requests. onShow sends
 * a member request, and the handler for message 11 fills memberList, decides from the reply's role
 * and flag whether the user may manage, and sets the toolbar and mode. The menu moves the page
 * into a picking mode, and clicks in the list or in search results toggle selections held in
 * memberList. The third toolbar item then sends the request or opens the transfer dialog. The
 * current mode lives in memberList, and groupHashKey is static, so every instance shares it.
 */
package com.norraVik.view;

import com.norraVik.objects.BaseChatObject;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CoGroupMemberActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.CoGroupMemberAdapter;
import com.norraVik.adapter.SearchItemAdapter;
import com.norraVik.adapter.search.SearchListFG;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupKeyUtil;
import com.norraVik.serialization.selectMember.NormalGroupAddMemberItem;
import com.norraVik.objmgr.foreground.MemberListData;
import com.norraVik.objmgr.foreground.SearchResultData;
import com.norraVik.processPM.GroupMemberMsg;
import com.norraVik.processPM.GroupProtocolMsg;
import com.norraVik.processPM.SearchProtocolMsg;
import com.norraVik.viewData.GroupInfoData;
import com.norraVik.viewData.GroupViewData;
import com.norraVik.viewData.SearchItemData;
import com.norraVik.widget.menu.ActionMenu;
import com.norraVik.widget.menu.MenuItemListener;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.observer.DataObserver;

import java.util.LinkedList;

public class CoGroupMemberView extends BaseView {

    // ---------- variable ----------
    private static String groupHashKey = "";
    /**
     * Stays -1 until setMode. Only the value 5 is tested here: it starts the page in transfer mode
     * in onShow, in the sub-command 8 reply and in updateTitle.
     */
    private int mode = -1;                  // 普通群或者企业群成员列表的类型

    /**
     * Set by attachActivity and nulled in onDestroyView. onCreateView, setMode and every listener
     * use it, so attachActivity must come first.
     */
    private CoGroupMemberActivity groupActivity = null;

    private ProgressBar loadingBar = null;
    /**
     * Found in onCreateView. initListeners attaches the group, child, long-click and scroll
     * listeners to it, so it must be set before initListeners runs.
     */
    private ExpandableListView memberListView = null;

    private CoGroupMemberAdapter memberAdapter = null;

    /**
     * Holds the members, the selection, the current mode, the filters and the refresh flag. It is
     * created in the constructor and set to null in onDestroyView, which is why the callbacks
     * check it for null.
     */
    private MemberListData memberList = null;

    /**
     * Filled from each successful sub-command 8 reply. Role 3, or role 4 when the group flag is 1,
     * enables managing.
     */
    private int myRole = 0;     // 我在本群中的角色

    // 搜索的产生数据
    private SearchResultData searchResult = null;

    // 搜索返回的进行展示的
    private SearchListFG searchListFG = null;

    // 企业组织群所属的企业id
    private int norGroupEid = -1;

    // ---------- init method ----------

    public CoGroupMemberView() {
        // Builds the member list, the search data and the adapter with no activity yet.
        // attachActivity later connects them.
        super();
        setLayoutResId(R.layout.cogroup_member_page);

        this.memberList = new MemberListData();
        this.searchResult = new SearchResultData();

        // The adapter reads from memberList, so changes to the list show only after
        // notifyDataSetChanged.
        this.memberAdapter = new CoGroupMemberAdapter(this.memberList);
    }

    /**
     * Attaches the activity right after construction, because onCreateView and updateTitle need
     * groupActivity.
     */
    public static CoGroupMemberView newInstance(CoGroupMemberActivity act) {
        CoGroupMemberView view = new CoGroupMemberView();
        view.attachActivity(act);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // The cast requires a CoGroupMemberActivity; any other BaseActivity throws
        // ClassCastException here.
        this.groupActivity = (CoGroupMemberActivity) act;
        super.attachActivity(act);

        this.memberAdapter.setActivity(act);

        this.memberList.setActivity(this.groupActivity);
        this.memberList.setAdapter(this.memberAdapter);

        // searchListFG is created only here, so initListeners and onCreateView, which use it,
        // depend on attachActivity having run.
        this.searchListFG = new SearchListFG(this.groupActivity, this.searchResult);
        this.searchResult.setActivity(this.groupActivity);
    }

    @Override
    protected void registerMessageHandler() {
        // Handles group protocol replies. It acts only when the reply's group id equals the id
        // parsed from groupHashKey. Each matching reply resets the list's group type and clears
        // the selection before branching on the sub-command, including replies 18 and 25.
        registerHandler(11, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (memberList != null) {
                    GroupProtocolMsg m = GroupProtocolMsg.parse(msg.getData());
                    int gid = m.getGroupId();
                    if (CoGroupMemberView.groupHashKey != null) {
                        if (BaseChatObject.parseHashId(CoGroupMemberView.groupHashKey) == gid) {
                            memberList.setGroupType(BaseChatObject.parseHashType(groupHashKey));
                            memberList.clearSelected();     // 清空原来保存的ID

                            switch (m.getSubCMD()) {
                                case 8: {
                                    boolean isSucc = m.isSuccess();
                                    // The loading bar is hidden whatever the outcome. The member
                                    // source and list below are updated even when the request
                                    // failed.
                                    loadingBar.setVisibility(View.GONE);
                                    if (isSucc) {
                                        myRole = m.getMyRole();

                                        // 按照模式来
                                        if (CoGroupMemberView.this.mode == 5) {
                                            // Transfer mode. The list becomes editable, item 2
                                            // shows "choose" and stays disabled at zero
                                            // selections, the mode is set to 5, and the mode 5
                                            // filter is applied.
                                            memberList.setEditable(true);
                                            updateToolbar(false, true, 0, CoGroupMemberView.this.mode);
                                            applyModeFilter(mode);
                                            memberList.setCanManage(true);
                                        }
                                        else if ((m.getGroupFlag() == 1 && myRole == 4)
                                                || myRole == 3) {
                                            // A managing role gets toolbar item 1 with the more
                                            // icon and mode 1. Mode 1 is the only mode in which
                                            // item_second opens the management menu.
                                            memberList.setEditable(true);
                                            updateToolbar(true, true, 0, 1);
                                            memberList.setCanManage(true);
                                        } else {
                                            // Read-only view. Both toolbar items are hidden and
                                            // the mode becomes 0.
                                            memberList.setEditable(false);
                                            updateToolbar(false, false, 0, 0);
                                            memberList.setCanManage(false);
                                        }
                                    }
                                    // Gives search the first member info of this reply as its
                                    // source, so search results come from the same members as the
                                    // list.
                                    searchResult.setMemberSource(m.getMemberInfo(0));
                                    memberList.updateMembers(m, true);
                                    if (memberAdapter != null) {
                                        memberAdapter.notifyDataSetChanged();
                                        // Runs after notify so every group is open after each
                                        // reload. Group clicks are consumed, so the user cannot
                                        // collapse them.
                                        memberAdapter.expandAll();
                                    }
                                }
                                break;

                                case 18: {
                                    // A result code of 3 while the list is in mode 3 means the
                                    // chosen manager is not in the group's enterprise, and the
                                    // user gets a toast.
                                    int targetItem = m.getResultCode();
                                    // 企业/组织群， 设置管理员，如果不在一个企业
                                    if (targetItem == 3 && memberList.getCurrentMode() == 3) {
                                        groupActivity.showToast(groupActivity.getStringRes(R.string.norgroup_set_admin_error_not_in_same_enterprise));
                                    }
                                }
                                break;

                                case 25: {
                                    // Acts only while in mode 5. On success it opens the group
                                    // info page for the same hash key and closes this page. On
                                    // failure it shows a toast and the page stays in mode 5.
                                    boolean succ = m.isTransferSuccess();
                                    if (memberList.getCurrentMode() == 5) {
                                        if (succ) {
                                            // 转让群主成功
                                            ActivityNavigator.switchToCoGroupInfoActivity(groupActivity, CoGroupMemberView.groupHashKey, 2);
                                            groupActivity.onBackPressed();
                                        } else {
                                            groupActivity.showToast(groupActivity.getStringRes(R.string.fail_to_transfer_host));
                                        }
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }}
        );

        // Member info messages. A type 1 message whose first hash key is this group, sent while
        // the group's hash type is 1, only records the enterprise id used by isInNorGroup. Every
        // other member message updates the entries in memberList.
        registerHandler(2, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (memberList != null) {
                    GroupMemberMsg m = GroupMemberMsg.parse(msg.getData());
                    if (m.getType() == 1 && m.getHashKey(0).equals(groupHashKey)
                            && BaseChatObject.parseHashType(groupHashKey) == 1) {
                        norGroupEid = m.getEnterpriseId(0);
                    }
                    else {
                        memberList.updateMemberInfo(m);
                    }
                }
            }}
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout set in the constructor through BaseView.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);

        this.memberListView = (ExpandableListView) rootView.findViewById(R.id.elv_cogroup_member);

        this.memberListView.setGroupIndicator(null); // 去掉默认带的箭头
        this.memberListView.setAdapter(this.memberAdapter);
        // The adapter keeps the list view so that expandAll can open its groups.
        this.memberAdapter.setListView(this.memberListView);

        // The activity shows this search list when search results arrive.
        this.groupActivity.setSearchListFG(this.searchListFG);

        this.updateTitle();

        // Runs last because the listeners need memberListView and searchListFG to exist.
        this.initListeners();

        return rootView;
    }

    /**
     * Connects search input, search result clicks, the search observer and the member list's click
     * and scroll events to memberList and the toolbar.
     */
    private void initListeners() {
        this.groupActivity.setOnSearchTextChangedListener(new BaseActivityWithSearchToolbar.OnSearchTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text does nothing. Hash type 3 searches with process message 3 and
                // searchAll off, as search type 3. Hash type 1 uses process message 8 as search
                // type 2. Any other type sends nothing and only logs, though searchResult still
                // gets the keyword.
                String word = s.toString();
                if (!TextUtils.isEmpty(word)) {
                    int modeWhenSearch = 0;     // 搜索时候在什么列表中，可以用于确定数据来源
                    SearchProtocolMsg searchPM = null;
                    int type = 0;

                    if (!TextUtils.isEmpty(groupHashKey)) {
                        int subType = BaseChatObject.parseHashType(groupHashKey);

                        if (subType == 3) {
                            type = 3;
                            searchPM = SearchProtocolMsg.genProcessMsg(3);
                            searchPM.setSearchAll(false);
                        } else if (subType == 1) {
                            type = 2;
                            searchPM = SearchProtocolMsg.genProcessMsg(8);
                        }
                    }

                    // searchResult is given the current mode and the present selection before the
                    // request is sent, so results can show which members are already checked.
                    if (memberList != null && searchResult != null) {
                        modeWhenSearch = memberList.getCurrentMode();

                        searchResult.setMode(modeWhenSearch);
                        searchResult.setKeyword(word);
                        searchResult.setSelectedMembers(memberList.getSelectedMembers());
                        searchResult.setSearchType(type);
                    }

                    if (searchPM != null) {
                        searchPM.setKeyword(word);
                        searchPM.setHashKey(groupHashKey);

                        groupActivity.sendMessage(searchPM);
                    } else {
                        Logger2.debug("CoGroupMemberView, searchPM is null. groupHashKey= " + groupHashKey);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }
        });

        // A search result click works on the matching entry in memberList, not on the search item.
        // Checkable results toggle selection; other results open a profile.
        this.searchListFG.setOnItemClickListener(new SearchItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (searchResult != null && memberList != null) {
                    SearchItemData viewData = (SearchItemData) searchResult.getResultList().getItem(pos);

                    // The search type is mapped to a member list group index: 3 becomes 2, 2
                    // becomes 0, and any other value is used as it is. For example, a result of
                    // type 3 is looked up with memberList.getGroup(2) by its digit id.
                    int subSpType = viewData.getSpType();
                    if (viewData.isCheckable()) {
                        // 找到对应的分组
                        if (subSpType == 3) {
                            subSpType = 2;
                        } else if (subSpType == 2) {
                            subSpType = 0;
                        }

                        GroupViewData group = (GroupViewData) memberList.getGroup(subSpType);
                        if (group != null) {
                            SearchItemData item = group.getMember(viewData.getDigitId());
                            if (item != null) {
                                // In modes 3 and 5 the same-enterprise check below matches the one
                                // in the child click listener, and blocks the selection with a
                                // toast.
                                int mode = memberList.getCurrentMode();

                                // 提示不能设置成管理员， 不在同个企业中
                                if ((mode == 3 || mode == 5)
                                        && norGroupEid != 2 && !isInNorGroup(item)) {

                                    int error = -1;
                                    if (mode == 3) {
                                        error = R.string.norgroup_set_admin_error_not_in_same_enterprise;
                                    } else if (mode == 5) {
                                        error = R.string.norgroup_set_host_error_not_in_same_enterprise;
                                    }

                                    groupActivity.showToast(groupActivity.getStringRes(error));
                                    return;
                                }

                                // Toggles both the member's checked flag and its presence in
                                // memberList's selection, so the two stay in step.
                                if (item.isSelected()) {
                                    item.setSelected(false);
                                    memberList.cancelSelect(item.getDigitId());
                                } else {
                                    item.setSelected(true);
                                    memberList.addSelected(item);
                                }

                                // Uses the mode that searchResult recorded when the search
                                // started, so the toolbar keeps that picking mode and shows the
                                // new count.
                                updateToolbar(false, true, memberList.getSelectedCount(), searchResult.getCurrentMode());

                                groupActivity.onMemberChecked();

                                if (memberAdapter != null) {
                                    memberAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        // 直接跳转界面
                        if (viewData.getUserType() == 99) {
                            // User type 99 opens the personal data page. Any other result opens
                            // the contact page, and only when the group's info exists with state
                            // 0.
                            ActivityNavigator.switchToPersonalDataActivity(groupActivity, 1);
                        } else {
                            int gid = BaseChatObject.parseHashId(groupHashKey);
                            GroupInfoData data = groupActivity.getMainApp().getGroupInfoMgr().getGroupInfo(gid);
                            if (data != null && data.getState() == 0) {
                                ActivityNavigator.switchToContactInfoActivity(groupActivity, viewData.getHashKey(), 1);
                            }
                        }
                    }
                } else {
                    Logger2.debug("CoGroupMemberView, searchListFG is null.");
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        });

        // 搜索结果通知到UI
        this.searchResult.registerObserver("notify_co_group_member_search_result", new DataObserver() {
            @Override
            public void onFinish(boolean isSucc) {
                // Shows the result count whether or not the search succeeded.
                groupActivity.showSearchResult(searchResult.getResultCount());
            }

            @Override
            public void onItemChanged(int operation, int position, String key) {
                searchListFG.notifyItemChanged(position);
            }
        });

        this.memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Consuming the click stops ExpandableListView from collapsing or expanding the
                // group, so every group stays open.
                return true;        // 拦截分组的点击事件
            }
        });

        this.memberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long rowId) {
                // A null child is logged and the click is consumed with no other effect.
                SearchItemData viewData = (SearchItemData) memberAdapter.getChild(groupPos, childPos);

                String subLog = "testGroupManager, CoGroupMemberView, viewData= ";
                if (viewData == null) {
                    subLog += "null";
                    Logger2.error(subLog);
                    return true;
                } else {
                    subLog += "not null";
                }

                int mode = 0;
                if (memberList != null) {
                    mode = memberList.getCurrentMode();
                }

                subLog += ", digitId= " + viewData.getDigitId() + ", isEnabled=" + viewData.isEnabled();

                // In modes 0 and 1 every row opens a profile. In picking modes only enabled rows
                // react.
                if (viewData.isEnabled() || mode == 0 || mode == 1) {
                    // 设置管理员时，如果这个选择的成员不在同一个企业内，则弹tip提示
                    if (mode == 3 || mode == 5) {
                        // When the group enterprise id is 2 the check is skipped. Otherwise, in
                        // modes 3 and 5, a member who shares no enterprise id with the group gets
                        // a toast that matches the mode and is not selected.
                        if (norGroupEid != 2) {
                            subLog += ", mNorGroupEid= " + norGroupEid + ", eids=" + viewData.getEnterpriseIds();
                            if (!isInNorGroup(viewData)) {
                                int error = -1;
                                if (mode == 3) {
                                    error = R.string.norgroup_set_admin_error_not_in_same_enterprise;
                                } else if (mode == 5) {
                                    error = R.string.norgroup_set_host_error_not_in_same_enterprise;
                                }

                                groupActivity.showToast(groupActivity.getStringRes(error));
                                Logger2.debug(subLog);
                                return true;
                            }
                        }
                    }

                    int digitId = viewData.getDigitId();
                    subLog += ", listFG= " + (memberList == null ? "null" : "not null") + ", currentMode= " + mode +", coGroupMemberSpType= " + viewData.getSpType();
                    switch (mode) {
                        case 0:
                        case 1:
                            // Compares against the user's own digit id, so tapping yourself opens
                            // the personal page instead of the contact page.
                            if (digitId == groupActivity.getMainApp().getEnterpriseData().getDigitId()) {     // 是我
                                ActivityNavigator.switchToPersonalDataActivity(groupActivity, 0);

                            } else {
                                int gid = BaseChatObject.parseHashId(groupHashKey);
                                GroupInfoData data = groupActivity.getMainApp().getGroupInfoMgr().getGroupInfo(gid);
                                if (data != null && data.getState() == 0) {
                                    // The contact page opens only when the group info is known and
                                    // its state is 0.
                                    ActivityNavigator.switchToContactInfoActivity(groupActivity, BaseChatObject.makeHashKey(0, digitId), 0);
                                }
                            }
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // Modes 2 to 5 toggle the member's selection, and applyMode also sets
                            // the title and the toolbar count.
                            applyMode(viewData, mode, digitId);
                            break;

                        default:
                            break;
                    }

                    Logger2.error(subLog);
                } else {
                    Logger2.error(subLog);
                }

                // Every child click is consumed, whatever branch was taken.
                return true;
            }

        });

        this.memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> view, View v, int position, long id) {
                // Returns false, so long presses are not consumed here.
                return false;
            }
        });

        this.memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (memberList != null) {
                    // memberList is given the scroll state as it changes.
                    memberList.setScrollState(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Returns true when any of the member's enterprise ids equals norGroupEid. For example, ids
     * [5, 7] with norGroupEid 7 give true. Before the type 1 member message arrives, norGroupEid
     * is -1.
     */
    private boolean isInNorGroup(SearchItemData item) {
        for(Integer eid : item.getEnterpriseIds()) {
            if (eid == norGroupEid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Reloads on the first show, or when memberList was flagged, as the add-member menu entry
        // does. The mode is reset to 5 or 0 and the flag is cleared before the request, so toolbar
        // state comes only from the reply.
        if (isFirstShow() || (memberList != null && memberList.isNeedRefreshUI())) {
            this.loadingBar.setVisibility(View.VISIBLE);
            if (mode == 5) {
                setCurrentMode(5);
            }
            else {
                setCurrentMode(0);
            }
            setNeedRefresh(false);

            requestMembers(BaseChatObject.parseHashType(CoGroupMemberView.groupHashKey), BaseChatObject.parseHashId(CoGroupMemberView.groupHashKey));

            // For hash type 1 it also sends a member message built with 0 for the group. The
            // message 2 handler is where norGroupEid is set.
            if (BaseChatObject.parseHashType(groupHashKey) == 1) {
                GroupMemberMsg groupMemberM = GroupMemberMsg.genMsg(0, groupHashKey);
                groupActivity.sendMessage(groupMemberM);
            }
        }

        // Checked on every show. When the network state is 0 it shows a toast, hides both toolbar
        // items and sets mode 0.
        if (groupActivity.getMainApp().getNetworkState().getState() == 0) {
            groupActivity.showToast(groupActivity.getStringRes(R.string.net_error_please_check));
            updateToolbar(true, false, 0, 0);
        }
    }

    /**
     * Sets the title for the mode: 2 remove member, 3 set manager, 4 remove manager, 5 transfer,
     * and the member list title for anything else. With a null viewData only the title changes, as
     * in the menu and after a request is sent. With an item it toggles that member in memberList
     * and refreshes the toolbar count.
     */
    private void applyMode(SearchItemData viewData, int mode, int digitId) {
        int titleId = R.string.normal_group_member_list;

        switch (mode) {
            case 2:
                titleId = R.string.group_manager_remove_member;
                break;

            case 3:
                titleId = R.string.group_manager_set_manager;
                break;

            case 4:
                titleId = R.string.group_manager_remove_manager;
                break;

            case 5:
                titleId = R.string.transfer_host;
                break;

            default:
                break;
        }

        groupActivity.setTitle(titleId);

        if (viewData != null) {
            // Reverses the member's current checked state: a checked member is removed, an
            // unchecked one is added.
            boolean isSelected = !viewData.isSelected();
            viewData.setSelected(isSelected);

            if (isSelected) {
                memberList.addSelected(viewData);
            } else {
                memberList.removeSelected(digitId);
            }

            // Transfer allows one target only. Example: A is selected and B is clicked, so the
            // count reaches 2; A is unchecked, the list is cleared and only B is added back.
            if (mode == 5 && memberList.getSelectedCount() > 1) {
                // 如果现在大于1个了，需要删除所有的，恢复到一个
                SearchItemData previous = (SearchItemData) memberList.getSelectedMembers().getFirstItem();
                // Skipped when the first selected item is the clicked one, so that its checked
                // flag stays true.
                if (previous != null && previous != viewData) {
                    previous.setSelected(false);
                }
                memberList.clearSelected();
                memberList.addSelected(viewData);
            }
            // The count passed here decides whether item 2 is enabled and what label it shows.
            updateToolbar(false, true, memberList.getSelectedCount(), mode);

            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Item 1 is the icon item and item 2 the text confirm item. With isShowSearch, item 2 is
     * hidden and item 1 shows the more icon when confirm is wanted. Without it, item 1 is hidden
     * and item 2 reads "choose" in mode 5 or "confirm" in other modes, disabled at size 0. The
     * count is appended outside mode 5, so mode 2 with 3 selected gives "confirm(3)" enabled.
     * Every call also sets the current mode to targetMode.
     */
    private void updateToolbar(boolean isShowSearch, boolean isShowConfirm, int size, int targetMode) {

        if (isShowSearch) {

            if (isShowConfirm) {
                groupActivity.getSearchToolbar().setItemVisible(1, true);
                groupActivity.getSearchToolbar().setItemIcon(1, true, R.drawable.bar_btn_more);
                groupActivity.getSearchToolbar().setItemEnabled(1, true);
            } else {
                groupActivity.getSearchToolbar().setItemVisible(1, false);
            }

            groupActivity.getSearchToolbar().setItemVisible(2, false);
        } else {
            groupActivity.getSearchToolbar().setItemVisible(1, false);

            if (isShowConfirm) {
                String txt;
                if (targetMode == 5) {
                    txt = groupActivity.getStringRes(R.string.choose);
                } else {
                    txt = groupActivity.getStringRes(R.string.confirm);
                }

                groupActivity.getSearchToolbar().setItemVisible(2, true);
                if (size == 0) {
                    groupActivity.getSearchToolbar().setItemText(2, txt);
                    groupActivity.getSearchToolbar().setItemEnabled(2, false);
                } else {
                    if (targetMode != 5) {
                        txt += "(" + size + ")";
                    }

                    groupActivity.getSearchToolbar().setItemText(2, txt);
                    groupActivity.getSearchToolbar().setItemEnabled(2, true);
                }
            } else {
                groupActivity.getSearchToolbar().setItemVisible(2, false);
            }
        }

        setCurrentMode(targetMode);
    }

    /**
     * Writes the mode into memberList, where the click handlers and the menu read it. It only logs
     * once the list has been released.
     */
    private void setCurrentMode(int mode) {
        if (memberList != null) {
            memberList.setCurrentMode(mode);
        } else {
            Logger2.error("CoGroupMemberView, setCurrentMode, listFG is null.");
        }
    }

    /**
     * Sets memberList's flag that makes onShow reload. It only logs when the list has been
     * released.
     */
    private void setNeedRefresh(boolean isNeed) {
        if (memberList != null) {
            memberList.setNeedRefreshUI(isNeed);
        } else {
            Logger2.error("CoGroupMemberView, setIsNeedToRefreshUI, listFG is null.");
        }
    }

    /**
     * Returns 0 once memberList has been released.
     */
    public int getCurrentMode() {
        int mode = 0;

        if (memberList != null) {
            mode = memberList.getCurrentMode();
        }

        return mode;
    }

    /**
     * Needs memberList, so it cannot be called after onDestroyView. Users with manage permission
     * get mode 1 and the more icon; others get mode 0 and no items. The list is made editable in
     * both cases before it is rebuilt.
     */
    public void refreshAll() {
        this.updateTitle();

        if (memberList.hasManagePermission()) {
            updateToolbar(true, true, 0, 1);
        }
        else {
            updateToolbar(false, false, 0, 0);
        }
        this.memberList.setEditable(true);
        this.memberList.refreshList();
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns modes 2 to 5 into the three setFilter flags. Mode 3, for example, gives (false, true,
     * true). Other values leave the filter unchanged, but the adapter is still notified.
     */
    private void applyModeFilter(int subType) {
        if (this.memberList != null) {
            switch (subType) {
                case 2:
                    this.memberList.setFilter(true, true, false);
                    break;

                case 3:
                    this.memberList.setFilter(false, true, true);
                    break;

                case 4:
                    this.memberList.setFilter(true, false, true);
                    break;

                case 5:
                    this.memberList.setFilter(true, true, true);
                    break;

                default:
                    break;
            }
        }
        if (this.memberAdapter != null) {
            this.memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the adapter and the list and sets them to null. The message handlers check
     * memberList for null afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.groupActivity = null;

        if (this.memberAdapter != null) {
            this.memberAdapter.release();
        }
        this.memberAdapter = null;

        if (this.memberList != null) {
            this.memberList.release();
        }
        this.memberList = null;
    }

    /**
     * Home clears the search list and calls the activity's onConfirm. item_first opens the search
     * bar. item_second opens the management menu, but only in mode 1. item_third sends the pending
     * change in modes 2 to 4, or asks to confirm a transfer in mode 5. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String subLog = "testGroupManager, CoGroupMemberView, listFG= ";
        int curMode = 0;
        if (memberList == null) {
            subLog += "null";
        } else {
            subLog += "not null";

            curMode = memberList.getCurrentMode();
        }
        subLog += ", curMode= " + curMode;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.searchListFG.clear();
                this.groupActivity.onConfirm();
                break;

            case R.id.item_first:
                groupActivity.showSearchBar();
                break;

            case R.id.item_second:
                if (curMode == 1) {
                    popupMenu = ActionMenu.show(groupActivity, null,
                            groupActivity.getStringRes(R.string.group_manager_add_member),
                            groupActivity.getStringRes(R.string.group_manager_remove_member),
                            groupActivity.getStringRes(R.string.group_manager_set_manager),
                            groupActivity.getStringRes(R.string.group_manager_remove_manager),
                            groupActivity.getStringRes(R.string.cancel),
                            new MenuItemListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    // Entry 0 flags the list for reload so the next onShow fetches
                                    // members again, then opens member selection. Entries 1 to 3
                                    // map to modes 2 to 4, and entry 4 (cancel) does nothing. For
                                    // example, entry 2 gives mode 3 with item 2 showing a disabled
                                    // "confirm", the set-manager title and filter (false, true,
                                    // true).
                                    int targetMode = -1;
                                    if (pos == 0) {
                                        memberList.setNeedRefreshUI(true);

                                        ActivityNavigator.switchToSelectMemberActivity(groupActivity, new NormalGroupAddMemberItem(groupHashKey));
                                    } else if (pos == 1) {
                                        targetMode = 2;
                                    } else if (pos == 2) {
                                        targetMode = 3;
                                    } else if (pos == 3) {
                                        targetMode = 4;
                                    }

                                    if (pos == 1 || pos == 2 || pos == 3) {
                                        if (memberList != null) {
                                            memberList.setShowAllMembers(false);
                                        }

                                        // updateToolbar stores the new mode before applyMode and
                                        // applyModeFilter run.
                                        updateToolbar(false, true, 0, targetMode);
                                        applyMode(null, targetMode, -1);
                                        applyModeFilter(targetMode);
                                    }
                                }
                            }
                    );
                }
                Logger2.error(subLog + ", click item second.");
                break;

            case R.id.item_third:
                if (curMode == 2 || curMode == 3 || curMode == 4) {

                    // With no network, the toast is shown and nothing is sent, so the mode and the
                    // selection stay as they are.
                    if (groupActivity.getMainApp().getNetworkState().getState() == 0) {
                        groupActivity.showToast(groupActivity.getStringRes(R.string.net_error_please_check));
                        break;
                    }
                    sendModeRequest(curMode);
                    // Only the title changes back to the member list title. sendModeRequest has
                    // already set memberList's mode to curMode, so the mode stays the same.
                    applyMode(null, 0, -1);
                } else if (curMode == 5) {
                    // A transfer needs exactly one selected member. With any other count the click
                    // does nothing.
                    if (memberList == null || memberList.getSelectedCount() != 1) {
                        break;
                    }
                    // 弹出dialog
                    SearchItemData curHost = (SearchItemData) memberList.getSelectedMembers().getFirstItem();
                    String name = curHost.getName();
                    // The dialog message puts the selected member's name, wrapped in a font tag
                    // coloured from a resource, between two string resources.
                    String txtChangeTo = groupActivity.getStringRes(R.string.transfer_host_to) + "<font color='" + groupActivity.getResources().getColor(R.color.background_head_bar) + "'>" + " " + name + " " + "</font>";
                    txtChangeTo += groupActivity.getStringRes(R.string.you_will_become_normal_member);

                    new CommonDialog.CommonDialogBuilder(groupActivity)
                            .setGravity(1)
                            .setMessage(txtChangeTo)
                            .setConfirmButton(R.string.transfer, new CommonDialog.OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {

                                    // The toast only warns; sendTransferHost is called in both
                                    // cases.
                                    if (groupActivity.getMainApp().getNetworkState().getState() == 0) {
                                        groupActivity.showToast(groupActivity.getStringRes(R.string.net_error_please_check));
                                    }

                                    sendTransferHost();

                                    return true;
                                }
                            })
                            .setCancelButton(new CommonDialog.OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {
                                    return true;
                                }
                            })
                            .show();
                }
                Logger2.error(subLog + ", click item third.");
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Mode 2 sends sub-command 17. Mode 3 sends sub-command 18 with role 2, and mode 4 sends 18
     * with role 0. Callers must pass 2, 3 or 4, because any other mode leaves m null at
     * setGroupId. The message is sent only when at least one id is selected.
     */
    private void sendModeRequest(int mode) {
        String subLog = "CoGroupMemberView, mode= " + mode;
        GroupProtocolMsg m = null;
        if (mode == 2) {
            m = GroupProtocolMsg.genNorGroupMsg(17);
        } else if (mode == 3) {
            m = GroupProtocolMsg.genNorGroupMsg(18);
            m.setUserRole(2);
        } else if (mode == 4) {
            m = GroupProtocolMsg.genNorGroupMsg(18);
            m.setUserRole(0);
        }
        int gid = BaseChatObject.parseHashId(groupHashKey);

        subLog += ", groupHashKey= " + groupHashKey + ", gid= " + gid;

        m.setGroupId(gid);
        LinkedList<Integer> list = null;
        if (memberList != null) {
            list = memberList.getSelectedIds();
            // Sets the same mode that the caller read from memberList, so the list stays in that
            // mode after sending.
            memberList.setCurrentMode(mode);
        }

        if (list != null && list.size() > 0) {
            subLog += ", size= " + list.size();
            m.setMemberIds(list);

            groupActivity.sendMessage(m);
        }

        Logger2.error(subLog);
    }

    /**
     * Builds sub-command 25 with the only selected id as the new host, or 0 when the count is not
     * exactly 1. The case 25 branch of the message 11 handler reads the transfer result.
     */
    private void sendTransferHost() {
        GroupProtocolMsg m = GroupProtocolMsg.genNorGroupMsg(25);
        int gid = BaseChatObject.parseHashId(groupHashKey);
        int digitId = 0;

        if (memberList != null) {
            if (memberList.getSelectedCount() == 1) {
                digitId = memberList.getSelectedIds().getFirst();
            }
        }

        m.setGroupId(gid);
        m.setNewHostId(digitId);

        groupActivity.sendMessage(m);
    }

    /**
     * Writes the static key, which every instance shares. It must be set before onShow, because
     * the requests and the title read it.
     */
    public void setGroupHashKey(String hashKey) {
        CoGroupMemberView.groupHashKey = hashKey;
    }

    /**
     * Updates the title at once, which uses groupActivity when the key is set, so attachActivity
     * must come first.
     */
    public void setMode(int mode) {
        this.mode = mode;

        this.updateTitle();
    }

    /**
     * Mode 5 shows the transfer title. Otherwise hash type 1 gets the normal member list title and
     * every other type gets the department member title.
     */
    private void updateTitle() {
        if (!TextUtils.isEmpty(CoGroupMemberView.groupHashKey)) {
            if (this.mode == 5) {
                this.groupActivity.setTitle(R.string.transfer_host);
            } else {
                int subType = BaseChatObject.parseHashType(CoGroupMemberView.groupHashKey);
                if (subType == 1) {
                    this.groupActivity.setTitle(R.string.normal_group_member_list);
                } else {
                    this.groupActivity.setTitle(R.string.department_group_member);
                }
            }
        }
    }

    /**
     * subType 3 builds a department request with 7. Otherwise the request with 7 is for a normal
     * group and is built only when the static key's type, not subType, is 1. Any other case sends
     * nothing. The request always asks for an update.
     */
    public void requestMembers(int subType, int gid) {
        GroupProtocolMsg m = null;

        if (subType == 3) {
            m = GroupProtocolMsg.genDepartmentGroupMsg(7);
        } else if (BaseChatObject.parseHashType(CoGroupMemberView.groupHashKey) == 1) {
            m = GroupProtocolMsg.genNorGroupMsg(7);
        }

        if (m != null) {
            m.setGroupId(gid);

            m.setNeedUpdate(true);
            groupActivity.sendMessage(m);
        }
    }
}
