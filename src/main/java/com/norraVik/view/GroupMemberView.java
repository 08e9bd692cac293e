/*
 * Shows the members of one group in an expandable list, with a search list beside it, and turns a
 * tap on a member into a profile page, a remark edit, a manager change, a removal or a host
 * transfer. Both adapters read from the one GroupMemberManager built in the constructor. It holds
 * the group key, the current user's id, the sort mode (1 is host-transfer mode) and the member
 * sections. attachActivity must run before onCreateView, because the search adapter, the listeners
 * and the title all use the activity. Requests go out through the activity as ContactSortPM or
 * SearchRequest messages, and replies come back through the listener registered in
 * registerMessageHandler, which fills the manager and refreshes the list.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GroupMemberActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.CoGroupMemberAdapter;
import com.norraVik.adapter.GroupMemberSearchAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.GroupMemberManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.serialization.ItemData;
import com.norraVik.serialization.selectMember.NormalGroupAddMemberItem;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.StateItem;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class GroupMemberView extends BaseView {
    /**
     * Set by attachActivity and set to null in onDestroyView, so it can only be used between those
     * two calls.
     */
    private GroupMemberActivity activity = null;
    /**
     * Shown when onShow requests members, and hidden when a successful member-list reply
     * (sub-command 8) arrives.
     */
    private ProgressBar loadingBar = null;
    private ExpandableListView memberListView = null;

    /**
     * Search-results adapter; it is built in attachActivity rather than the constructor because it
     * needs the activity.
     */
    private GroupMemberSearchAdapter memberAdapter = null;
    /**
     * Adapter for the expandable list; onDestroyView releases it and sets it to null.
     */
    private CoGroupMemberAdapter listAdapter;

    /**
     * Counter for isEveryOtherCall; it stays in the range 0..2, so it cannot overflow.
     */
    private int toggleCount = 0;

    /**
     * Shared state for both adapters and for all click handling; it is null after onDestroyView,
     * and the message handler checks for that before using it.
     */
    private GroupMemberManager groupDataManager;

    /**
     * Only the manager and the list adapter are built here; anything that needs an activity waits
     * for attachActivity.
     */
    public GroupMemberView() {
        setLayoutResId(R.layout.act_group_member);
        this.groupDataManager = new GroupMemberManager();
        this.listAdapter = new CoGroupMemberAdapter(groupDataManager);
    }

    /**
     * Factory that pairs a new view with its activity, so the attach step is done before the
     * caller reaches onCreateView.
     */
    public static GroupMemberView create(GroupMemberActivity activity) {
        GroupMemberView view = new GroupMemberView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // The cast throws ClassCastException for any activity that is not a GroupMemberActivity.
        this.activity = (GroupMemberActivity) _activity;
        super.attachActivity(_activity);
        listAdapter.attachActivity(_activity);
        // The search adapter gets the same manager instance as the list adapter, so both show one
        // set of member data.
        memberAdapter = new GroupMemberSearchAdapter(activity, groupDataManager);
        groupDataManager.registerListeners(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        loadingBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar_loading);
        memberListView = (ExpandableListView) this.rootView.findViewById(R.id.elv_cogroup_member);
        // A null indicator removes the default expand arrow; sections are opened by
        // expandAllGroups instead, and group taps are consumed in setupListeners.
        memberListView.setGroupIndicator(null);
        memberListView.setAdapter(listAdapter);
        listAdapter.setListView(memberListView);
        // The activity's search toolbar shows its results through the search adapter built in
        // attachActivity.
        this.activity.setSearchAdapter(this.memberAdapter);
        // The title depends on the sort mode and the group key, so refreshMembers(true) and the
        // group key must be set before this runs for the transfer title to appear.
        updateTitle();
        setupListeners();

        return this.rootView;
    }

    /**
     * Transfer-host title in sort mode 1; otherwise the normal-group list title for hash type 1
     * and the department title for any other type; an empty group key leaves the title unchanged.
     */
    private void updateTitle() {
        String groupHashKey = this.groupDataManager.getGroupId();
        if (!TextUtils.isEmpty(groupHashKey)) {
            if (this.groupDataManager.getSortMode() == 1) {
                this.activity.setTitle(R.string.transfer_host);
            } else {
                int hashType = BaseChatObject.parseHashType(groupHashKey);
                if (hashType == 1) {
                    this.activity.setTitle(R.string.normal_group_member_list);
                } else {
                    this.activity.setTitle(R.string.department_group_member);
                }
            }
        }
    }

    /**
     * Wires the manager's toggle listeners, the search box, taps in both lists, and no-op scroll
     * and long-press handlers; it needs memberAdapter and memberListView, so it runs only after
     * both exist.
     */
    private void setupListeners() {
        // The listener under key "1/" refreshes the member list when the manager toggles it; when
        // the toggle reports not visible, groups are expanded again, because consumed group taps
        // cannot reopen them.
        this.groupDataManager.putItem("1/", new JsEventListener() {
            @Override
            public void onEvent(int eventType, int eventPara1, String eventPara2) {
            }

            @Override
            public void onToggle(boolean _isVisible) {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();

                    if (!_isVisible) {
                        listAdapter.expandAllGroups();
                    }
                }
            }
        });

        // The listener under key "2/" keeps the search list in step: an event refreshes one search
        // row by item id, and a toggle switches the activity to showing search results.
        this.groupDataManager.putItem("2/", new JsEventListener() {
            @Override
            public void onEvent(int eventType, int itemId, String listItemInfo) {
                memberAdapter.refreshItem(itemId);
            }

            @Override
            public void onToggle(boolean isVisible) {
                GroupMemberView.this.activity.showSearchResults();
            }
        });

        this.activity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
                String str = text.toString();
                // Clearing the box does nothing here, so the manager keeps its last token and no
                // empty search is sent.
                if (TextUtils.isEmpty(str)) {
                    return;
                }

                String groupHashKey = groupDataManager.getGroupId();
                SearchRequest searchPM = null;
                int hashType = 0;

                if (!TextUtils.isEmpty(groupHashKey)) {
                    hashType = BaseChatObject.parseHashType(groupHashKey);
                }

                // Hash type 1 sends search kind 8; hash type 3 sends kind 3 with matching by
                // personal name turned off; any other type, including type 0 from an empty key,
                // sends nothing and is logged.
                if (hashType == 1) {
                    searchPM = SearchRequest.create(8);
                } else if (hashType == 3) {
                    searchPM = SearchRequest.create(3);
                    searchPM.setSearchByPersonalName(false);
                }

                // The token is stored even when no request can be sent, so the manager still holds
                // the current text.
                if (groupDataManager != null) {
                    groupDataManager.setToken(str);
                }

                if (searchPM != null) {
                    searchPM.setSearchString(str);
                    searchPM.setObjHashKey(groupHashKey);
                    activity.sendMessage(searchPM);
                } else {
                    Logger2.error("GroupMemberView, searchPM is null. groupHashKey= " + groupHashKey);
                }
            }

            @Override
            public void onSearchReset() {
            }
        });

        this.memberAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (groupDataManager != null) {
                    // Search positions index the manager's member view map, not the expandable
                    // list, yet both lists end in the same handleMemberClick.
                    StateItem member = groupDataManager.getMemberViewMap().getAt(position);
                    if (member != null) {
                        handleMemberClick(member);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        this.memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so the user cannot collapse sections.
                return true;
            }
        });

        this.memberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // A null child is only logged, and the tap is still consumed.
                StateItem member = (StateItem) listAdapter.getChild(groupPosition, childPosition);

                String str = "testGroupManager, GroupMemberView, viewData= ";
                if (member == null) {
                    str += "null";
                    Logger2.verbose(str);
                    return true;
                }
                str += "not null";
                handleMemberClick(member);
                return true;
            }
        });

        this.memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        this.memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Chooses the tap action from the sort mode, the group type, the admin role and whether the
     * group item is selected. Example: an admin taps an ordinary member of a selected normal
     * group, and the menu gets keys 0, 1, 2 (or 3 for a manager) and 4.
     */
    private void handleMemberClick(@NonNull final StateItem member) {

        final String objHashKey = groupDataManager.getGroupId();
        if (TextUtils.isEmpty(objHashKey)) {
            return;
        }

        // Filled as {hash type, id}; only the type is read below.
        int[] typeAndId = new int[2];
        BaseChatObject.parseHashKeyInto(objHashKey, typeAndId);

        // 转让群主模式时，点击本人无效
        if (groupDataManager.getSortMode() == 1) {
            if (member.getIndex() != groupDataManager.getSelectedId()) {
                // Any other member gets a confirm dialog, and the transfer is sent only after
                // confirmation.
                confirmTransferHost(member);
            }
        }
        // 以下为正常点击
        else {
            if (typeAndId[0] == 3) { // 部门群时点击成员跳转至对方信息页面
                startChatWithMember(member, false, false);
            } else {
                // Looks the group's list item up by the id part of the key; a missing item counts
                // as not selected.
                final ListItemData listItem = activity.getMainApp().getNormalGroupManager().findGroupItem(
                        BaseChatObject.parseHashId(groupDataManager.getGroupId()));
                boolean checked = listItem != null && listItem.isSelected();

                // A non-admin can only open the member's details, and only when the group item is
                // selected; otherwise the tap does nothing.
                if (!groupDataManager.isAdminRole()) {
                    if (checked) {
                        startChatWithMember(member, true, false);
                    }
                } else {
                    // Keys map to actions in showMemberMenu: 0 more information, 1 remark, 2 set
                    // manager, 3 cancel manager, 4 remove from group.
                    HashList<Integer, String> contentList = new HashList<>();
                    if (member.getIndex() == groupDataManager.getSelectedId()) { // 如果为我，只能修改自己的备注
                        contentList.append(1, this.activity.getStringRes(R.string.edit_my_remark));
                        showMemberMenu(member, contentList);
                    } else {
                        if (checked) {
                            contentList.append(0, this.activity.getStringRes(R.string.more_information));
                        }
                        contentList.append(1, this.activity.getStringRes(R.string.edit_his_remark));

                        // 对方为群主时，不可设置管理员或移出群
                        if (member.getIndex() == this.groupDataManager.getHostId()) {
                            showMemberMenu(member, contentList);
                        } else {
                            if (member.getState() != 2) { // 不是管理员，可以设置管理员
                                contentList.append(2, this.activity.getStringRes(R.string.set_to_manager));
                            } else { // 是管理员，可以取消管理员
                                contentList.append(3, this.activity.getStringRes(R.string.cancel_manager));
                            }
                            contentList.append(4, this.activity.getStringRes(R.string.remove_from_group));
                            showMemberMenu(member, contentList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the labels in a dialog with gravity 2 and dispatches the picked index; the cases reuse
     * the numbers that handleMemberClick gives as keys.
     */
    private void showMemberMenu(@NonNull final StateItem member, HashList<Integer, String> contentList) {
        new CommonDialog.CommonDialogBuilder(this.activity)
                .setGravity(2)
                .setItemLabels(contentList)
                .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        switch (index) {
                            case 0:
                                startChatWithMember(member, true, true);
                                break;
                            case 1:
                                // The remark dialog starts with the member's latest name from the
                                // manager, or with the display name when the manager has none.
                                String defaultRemark = groupDataManager.getMemberName(member.getIndex());
                                defaultRemark = TextUtils.isEmpty(defaultRemark) ? member.getDisplayName() : defaultRemark;
                                GroupMemberManager.showRemarkDialog(activity, groupDataManager.getGroupId(),
                                        member.getIndex(), defaultRemark);
                                break;
                            case 2:
                                setManager(member);
                                break;
                            case 3:
                                cancelManager(member);
                                break;
                            case 4:
                                GroupMemberManager.showRemoveMemberDialog(activity, groupDataManager.getGroupId(),
                                        member.getIndex());
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Asks before handing the host role to member; the message puts the member's name in a font
     * tag coloured from the head-bar colour resource.
     */
    private void confirmTransferHost(@NonNull final StateItem member){
        String name = member.getDisplayName();
        String message = activity.getStringRes(R.string.transfer_host_to)+"<font color='"+ ContextCompat.getColor
                (this.activity,R.color.background_head_bar) +"'> "+name+" </font>"+activity.getStringRes(R.string
                .you_will_become_normal_member);
        new CommonDialog.CommonDialogBuilder(this.activity)
                .setGravity(1)
                .setMessage(message)
                .setConfirmButton(R.string.transfer, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialogWindow) {
                        // The request goes out only when isBackSettingEnabled() is true; both
                        // buttons return true whether or not anything was sent.
                        if(activity.isBackSettingEnabled()){
                            sendTransferHost(member.getIndex());
                        }
                        return true;
                    }
                })
                .setCancelButton(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialogWindow) {
                        return true;
                    }
                })
                .show();
    }

    /**
     * Sub-command 25 carries the group id as the option and the new host's user id as the weight;
     * the reply is handled in case 25 of registerMessageHandler.
     */
    private void sendTransferHost(int userId){
        ContactSortPM pm = ContactSortPM.createType1(25);
        pm.setOption(BaseChatObject.parseHashId(this.groupDataManager.getGroupId()));
        pm.setWeight(userId);
        activity.sendMessage(pm);
    }

    /**
     * The current user's own row opens their own information page; any other row opens friend
     * detail. With isChatNow the item also carries the group key, the newest name, the selected
     * flag and whether the member is host; without it, as for department groups, only the member
     * key is passed.
     */
    private void startChatWithMember(@NonNull StateItem member, boolean isChatNow,
                                     boolean selected) {

        if (member.getIndex() == this.groupDataManager.getSelectedId()) { // 为本人
            ActivitySwitcher.openMyInformation(activity);
        } else {
            ItemData item = new ItemData(member.getKey());
            if (isChatNow) {
                item.setIndex(1);
                item.setTitle(this.groupDataManager.getGroupId());
                String name = this.groupDataManager.getMemberName(member.getIndex()); // 查找最新的名称
                item.setSummary(TextUtils.isEmpty(name) ? member.getDisplayName() : name);
                item.setChecked(selected);
                item.setPinned(member.getIndex() == this.groupDataManager.getHostId());
                item.updateChanged(true);
            }

            ActivitySwitcher.openFriendDetail(activity, item);
        }
    }

    /**
     * Sends sub-command 18 with level 2 and a one-member id list to make that member a manager;
     * case 18 of the message handler checks the reply's position field.
     */
    private void setManager(final StateItem member){
        String groupHashKey = this.groupDataManager.getGroupId();
        if (!TextUtils.isEmpty(groupHashKey)) {
            LinkedList<Integer> idList = new LinkedList<>();
            idList.add(member.getIndex());

            ContactSortPM pm = ContactSortPM.createType1(18);
            pm.setLevel(2);
            int[] typeAndId = new int[2];
            BaseChatObject.parseHashKeyInto(groupHashKey, typeAndId);
            pm.setOption(typeAndId[1]);
            pm.putIdList(idList);
            this.activity.sendMessage(pm);
        }
    }

    /**
     * Same request as setManager but with level 0, which removes the manager role; an empty group
     * key sends nothing.
     */
    private void cancelManager(StateItem member){
        String groupHashKey = this.groupDataManager.getGroupId();
        if (!TextUtils.isEmpty(groupHashKey)) {
            ContactSortPM pm = ContactSortPM.createType1(18);
            pm.setLevel(0);
            int[] typeAndId = new int[2];
            BaseChatObject.parseHashKeyInto(groupHashKey, typeAndId);
            LinkedList<Integer> idList = new LinkedList<>();
            idList.add(member.getIndex());
            pm.setOption(typeAndId[1]);
            pm.putIdList(idList);
            this.activity.sendMessage(pm);
        }
    }

    /**
     * Each time the view is shown with a group key: when visible, it shows the loader and requests
     * members, and for hash type 1 also sends the item-list message and the primary-mode request;
     * separately, it requests members again on every other call.
     */
    @Override
    public void onShow() {
        super.onShow();

        String groupHashKey = this.groupDataManager.getGroupId();
        if (!TextUtils.isEmpty(groupHashKey)) {
            int[] hashKeyData = new int[2];
            BaseChatObject.parseHashKeyInto(groupHashKey, hashKeyData);

            if (isVisibleState()) {
                GroupMemberView.this.loadingBar.setVisibility(View.VISIBLE);

                requestGroupMembers(hashKeyData[0], hashKeyData[1]);

                if (hashKeyData[0] == 1) {
                    this.activity.sendMessage(ItemListMessage.createWithText(0, groupHashKey));
                    ContactSortPM.sendPrimaryMode(this.activity, hashKeyData[1]);
                }
            }

            // Example: on the first call isEveryOtherCall is true, so a visible view sends the
            // member request twice; on the second call only the visible-state request goes out.
            if (isEveryOtherCall()) {
                requestGroupMembers(hashKeyData[0], hashKeyData[1]);
            }
        }
    }

    /**
     * 每间隔一次执行一次的方法
     */
    private boolean isEveryOtherCall() {
        // Trace: count 0 returns true and leaves 1; count 1 returns false and leaves 2; count 2 is
        // reduced to 0, returns true and leaves 1, so results alternate true, false, true.
        this.toggleCount = this.toggleCount % 2;
        return this.toggleCount++ == 0;
    }

    /**
     * Returns the sort mode, or 0 once onDestroyView has cleared the manager.
     */
    public int getUserRole() {
        return this.groupDataManager != null ? this.groupDataManager.getSortMode() : 0;
    }

    /**
     * 设置用户选择成员的Id
     */
    public void createPage(int selectedId) {
        // Taps compare member indexes with the stored id to treat a row as the current user's own.
        this.groupDataManager.setSelectedId(selectedId);
    }

    public void setSearchKeyword(String keyword) {
        // Passes the keyword straight to the manager's onMemberDelete; no list refresh happens
        // here.
        this.groupDataManager.onMemberDelete(keyword);
    }

    /**
     * 为转让群主时切换到转让群主模式
     */
    public void refreshMembers(boolean isTransferHost) {
        // Only switches transfer mode on; false leaves the current sort mode as it is.
        if (isTransferHost) {
            this.groupDataManager.setSortMode(1);
        }
    }

    /**
     * Builds the member-list request, sub-command 7, as type 3 or type 1 by hash type, with the id
     * as the option and the hidden flag set; any other type sends nothing.
     */
    private void requestGroupMembers(int hashType, int objId) {

        ContactSortPM pm = null;
        if (hashType == 3) {
            pm = ContactSortPM.createType3(7);
        } else if (hashType == 1) {
            pm = ContactSortPM.createType1(7);
        }

        if (pm != null) {
            pm.setOption(objId);
            pm.setHidden(true);
            this.activity.sendMessage(pm);
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Channel 11 replies are ignored after onDestroyView (null manager), and whenever their
        // option id is not this group's id, so replies for other groups leave this list alone.
        registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(final Message msg) {
                if (groupDataManager == null) {
                    return;
                }

                ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
                int objId = pm.getOption();
                String groupHashKey = groupDataManager.getGroupId();
                if (groupHashKey == null || BaseChatObject.parseHashId(groupHashKey) != objId) {
                    return;
                }

                int checked;
                switch (pm.getSubCMD()) {
                    // Member-list reply: on success it hides the loader and, outside transfer
                    // mode, shows menu item 1 only for type 1 replies with priority 3 or 4;
                    // sections load and the list refreshes even when the reply is not a success.
                    case 8:
                        if (pm.isSuccess()) {
                            loadingBar.setVisibility(View.GONE);

                            if (groupDataManager.getSortMode() != 1) { // 非选择转让群主
                                if (pm.getType() == 1 && (pm.getPriority() == 4 || pm.getPriority() == 3)) {
                                    activity.getOptionsMenuHelper().setMenuItem(1, true, R.drawable.btn_menu);
                                } else {
                                    activity.getOptionsMenuHelper().setItemVisible(1, false);
                                }
                            }
                        }
                        groupDataManager.loadGroupSections(pm, true);

                        if (GroupMemberView.this.listAdapter != null) {
                            GroupMemberView.this.listAdapter.notifyDataSetChanged();
                            GroupMemberView.this.listAdapter.expandAllGroups();
                        }
                        break;
                    case 18:
                        // A non-zero position in a manager-change reply means failure and shows a
                        // toast.
                        checked = pm.getPosition();
                        if (checked != 0) {
                            activity.showToastRes(R.string.modify_fail);
                        }
                        break;
                    case 25:
                        // Transfer reply, acted on only in transfer mode: success opens the group
                        // info page and leaves this screen; failure shows a toast.
                        if (pm.getSortable()) {
                            if (groupDataManager.getSortMode() == 1) {
                                ActivitySwitcher.openNorGroupInfo(activity, groupHashKey);
                                activity.onBackPressed();
                            }
                        } else {
                            if (groupDataManager.getSortMode() == 1) {
                                activity.showToast(activity.getStringRes(R.string.fail_to_transfer_host));
                            }
                        }
                        break;
                    case 43:
                        // Sub-command 43 is always shown as a failed change.
                        activity.showToastRes(R.string.modify_fail);
                        break;
                    case 46:
                        // The reply's key text is shown as a toast only when it is non-empty.
                        String notice = pm.getKey();
                        Logger2.wtf("debugTest", "GroupMemberView,onBackGroundMsg, " + notice);
                        if (!TextUtils.isEmpty(notice)) {
                            activity.showToast(notice);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.activity = null;
        if (this.listAdapter != null) {
            this.listAdapter.release();
        }
        this.listAdapter = null;
        if (this.groupDataManager != null) {
            this.groupDataManager.onDataReset();
        }
        this.groupDataManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home clears the search results before leaving through backAndRelease.
                this.memberAdapter.clear();
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                StatisticsHelper.recordEvent(10189, 0);
                this.activity.enterSearch();
                break;
            case R.id.item_second:
                StatisticsHelper.recordEvent(10183, 0);
                // Opens member selection for adding people to this group, keyed by the group key.
                ActivitySwitcher.openSelectMember(this.activity, new NormalGroupAddMemberItem(this
                        .groupDataManager.getGroupId()));
                break;
        }

        return true;
    }
}
