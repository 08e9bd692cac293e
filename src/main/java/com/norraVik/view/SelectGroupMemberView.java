/*
 * Shows the members of a chat for multiple selection, capped at maxSelect, and submits the chosen
 * member keys when item_second is picked. setTarget must follow onCreateView because it uses
 * loadingBar; it requests the member list with a command chosen from the chat key's type. Replies
 * reach the handlers for types 11 and 13, which fill GroupMemberData and attach the adapter once
 * members exist. Selection state lives in GroupMemberData, and the select-all bar, the done item's
 * label and count, and the loading bar are kept in step with it by refreshDoneButton and the click
 * handlers.
 */
package com.norraVik.view;

import com.norraVik.objects.BaseChatObject;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectGroupMemeberActivity;
import com.norraVik.adapter.GroupMemberAdapter;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupKeyUtil;
import com.norraVik.objmgr.view.GroupMemberData;
import com.norraVik.processPM.GroupPM;
import com.norraVik.processPM.GroupProtocolMsg;
import com.norraVik.processPM.GroupMemberMsg;
import com.norraVik.processPM.MenuPM;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.processPM.SearchResultMsg;
import com.norraVik.viewData.SearchItemData;
import com.norraVik.widget.callback.ActivityFilter;
import com.norraVik.widget.callback.DataChangeListener;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.CheckChangeListener;
import com.norraVik.widget.GroupHeaderView;
import com.norraVik.widget.SelectAllBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SelectGroupMemberView extends BaseView {

    /**
     * Static, so it is shared by every instance: a later setTarget on any instance changes which
     * replies all handlers accept.
     */
    private static String currentChatId = "";

    /**
     * Type part of currentChatId, parsed in setTarget; it chooses both the member request sent
     * there and the MenuPM sent on submit, and it is -1 until then.
     */
    private int chatType = -1;

    /**
     * Set by setTarget and passed to memberData; values 0 and 1 choose the two submit paths in
     * onOptionsItemSelected, and 1 also clears the selection on sub-command 2 of type 14.
     */
    private int mode = -1;

    private SelectGroupMemeberActivity activity = null;

    private ProgressBar loadingBar = null;
    private PullToRefreshListView refreshList = null;
    private ListView listView = null;
    private GroupMemberAdapter memberAdapter = null;
    private GroupMemberData memberData = null;
    private GroupHeaderView headerView = null;
    private SelectAllBar selectAllBar = null;

    private boolean showSelectAll = true;
    /**
     * Upper bound on selected members; it also decides the layout, because the select-all row is
     * added only when the member count does not exceed it.
     */
    private int maxSelect = 2000;
    /**
     * Built in onCreateView on the main thread; the submit worker thread posts 100 and 101 to it
     * so UI changes run on the main thread.
     */
    private Handler uiHandler = null;
    private boolean submitting = false;
    /**
     * Forwarded in the ProcessMessage that is sent when a mode 0 submit finishes.
     */
    private boolean hideNonFriends = false;

    public SelectGroupMemberView() {
        super();
        setLayoutResId(R.layout.at_page);
    }

    public static SelectGroupMemberView createView(BaseActivity activity) {
        SelectGroupMemberView selectGroupMemberView = new SelectGroupMemberView();
        selectGroupMemberView.attachActivity(activity);
        return selectGroupMemberView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException unless the host is a SelectGroupMemeberActivity;
        // memberData gets the app's friend manager before the adapter is built over it.
        this.activity = (SelectGroupMemeberActivity) activity;
        memberData = new GroupMemberData();
        memberData.setFriendManager(this.activity.getMainApp().getFriendManager());
        memberAdapter = new GroupMemberAdapter(this.memberData, this.activity, this);
    }

    public void setMaxSelect(int maxSelect) {
        // Values at or below zero become 0, which blocks every new selection. Example:
        // setMaxSelect(-5) stores 0, so selecting any member shows the limit toast.
        this.maxSelect = maxSelect <= 0 ? 0 : maxSelect;
    }

    // 初始化view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reassigned from the super call's return value, and the lookups below depend
        // on it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);
        refreshList = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        // Header rows and the adapter attach to the ListView inside the pull-to-refresh widget.
        listView = refreshList.getRefreshableView();
        headerView = new GroupHeaderView(inflater);
        headerView.setHint(activity.getStringRes(R.string.search_cogroup_member));
        selectAllBar = new SelectAllBar(inflater);

        // The search header is added only while no adapter is set, so it comes before the
        // select-all bar that initAdapter may add before it sets the adapter.
        if (listView.getAdapter() == null) {
            listView.addHeaderView(headerView.getView());
        }

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted on every pass of the submit worker while pending keys remain: shows
                    // the loading bar and disables options item 1.
                    case 100:
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }

                        activity.getOptionsMenuHelper().setItemEnabled(1, false);

                        break;
                    // Posted once pending keys are empty, or directly when select-all was ticked:
                    // hides the loading bar, sends a ProcessMessage with hideNonFriends and the
                    // selected keys, then confirms the activity.
                    case 101:
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.INVISIBLE);
                        }
                        activity.sendMessage(ProcessMessage.create(false, true, hideNonFriends, memberData.getSelectedKeys(), null));
                        activity.onConfirm();
                        break;
                }
            }
        };

        bindListeners();

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDoneButton();
    }

    // 绑定监听
    private void bindListeners() {

        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // beginSearch runs on memberData before the search screen opens with the chat key
                // and maxSelect.
                memberData.beginSearch();

                ActivityNavigator.openMemberSearch(activity, currentChatId, maxSelect);
            }
        });

        selectAllBar.setOnCheckChangeListener(new CheckChangeListener() {

            @Override
            public void onCheckedChanged(BaseImageCheckBox checkBox, boolean isChecked) {
                // The bar's check state is set to match, then the same state is applied to every
                // member.
                setSelectAllChecked(isChecked);
                setAllSelected(isChecked);
            }
        });

        selectAllBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the bar, and setAllSelected reads the new state back, so every
                // member follows it.
                setSelectAllChecked(!isSelectAllChecked());
                setAllSelected(isSelectAllChecked());
            }
        });

        // Registered under the key notify_fresh_adapter; any data change redraws the whole list.
        this.memberData.addListener("notify_fresh_adapter", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isUpdateAll) {
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStatusChanged(int status, int statusCode, String contactSuid) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the loading bar is visible.
                if (!isLoading()) {
                    int headerCnt = 0;
                    // Position counts header rows, so it shifts by 3 with the select-all bar and
                    // by 2 without it. Example: with the bar shown, a tap at position 5 toggles
                    // member index 2.
                    headerCnt = (showSelectAll ? 3 : 2);

                    SearchItemData item = memberData.getItem(position - headerCnt);
                    // The tap asks for the opposite state; setMemberSelected may refuse a new
                    // selection at the limit, in which case the member keeps its old state.
                    boolean select = !item.isSelected();
                    setMemberSelected(item, select);

                    // The bar takes the new state when every member now shares it, and is unticked
                    // when a member is deselected while the bar was ticked.
                    if (isAllSelected(select)) {
                        setSelectAllChecked(select);
                    } else if (!select && isSelectAllChecked()) {
                        setSelectAllChecked(select);
                    }
                    memberAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    private void initAdapter() {
        // Acts only until an adapter is set and only once members exist, so later data refreshes
        // leave the header layout alone.
        if (listView.getAdapter() == null) {
            if (memberData.getCount() != 0) {

                // Example: with maxSelect 2000 and 150 members the bar is added; with maxSelect
                // 100 it is not, and item clicks then subtract 2 header rows.
                showSelectAll = memberData.getCount() <= maxSelect;
                if (showSelectAll) {
                    listView.addHeaderView(selectAllBar.getView());
                }
                listView.setAdapter(memberAdapter);
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        addMessageHandler(11, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupProtocolMsg groupPM = GroupProtocolMsg.fromBundle(msg.getData());
                // The reply's group id is turned into chat keys of types 3 and 1, and the reply is
                // used only if either one equals currentChatId.
                String currentGroupSuid = BaseChatObject.makeHashKey(3,
                        groupPM.getGroupId());
                String currentCoGroupSuid = BaseChatObject.makeHashKey(1,
                        groupPM.getGroupId());
                if (currentGroupSuid.equals(SelectGroupMemberView.currentChatId)
                        || currentCoGroupSuid.equals(SelectGroupMemberView.currentChatId)) {
                    switch (groupPM.getSubCMD()) {
                        // Sub-command 8 carries the member ids; they replace memberData's members,
                        // the list is rebuilt, and the adapter is attached on the first data.
                        case 8:
                            Logger2.debug("dev coGroupInfoPM size = " + groupPM.getMemberIds().length);
                            memberData.setMembers(activity, groupPM.getMemberIds());
                            memberData.refreshList();
                            initAdapter();
                            break;
                    }

                    // The loading bar shown by setTarget is hidden once a matching reply is marked
                    // finished, whatever its sub-command.
                    if (groupPM.isFinished()) {
                        loadingBar.setVisibility(View.INVISIBLE);
                        if (memberAdapter != null) {
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        addMessageHandler(13, new MessageCenter.MessageCallback() {

            @Override
            public void onMessage(Message message) {

                SearchResultMsg searchResultMsg = SearchResultMsg.fromBundle(message.getData());
                // A reply without a hash key is dropped, because calling equals on null would
                // throw.
                if (searchResultMsg.getHashKey() == null) {
                    return;
                }

                if (searchResultMsg.getHashKey().equals(currentChatId)) {
                    switch (searchResultMsg.getSubCMD()) {
                        case 1: {
                            // Member keys are parsed to numeric ids so the same setMembers call as
                            // the group reply can be used.
                            int size = searchResultMsg.getMemberCount();
                            int[] suidList = new int[size];
                            for (int i = 0; i < size; i++) {
                                suidList[i] = BaseChatObject.parseHashId(searchResultMsg.getMemberKey(i));
                            }
                            memberData.setMembers(activity, suidList);

                            memberData.refreshList();

                            initAdapter();

                            break;
                        }
                        case 4: {
                            // Sub-command 4 applies the keyword filter, then updates the done
                            // label and the select-all state.
                            String keyWords = searchResultMsg.getKeyword();
                            memberData.filter(keyWords);
                            refreshDoneButton();
                            memberAdapter.notifyDataSetChanged();

                            break;
                        }
                        case 5: {
                            // Sub-command 5 drops all selection and returns to main tab 2.
                            clearSelection();
                            ActivityNavigator.backToMainTab(activity, 2);
                            break;
                        }
                        default:
                            break;
                    }
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        addMessageHandler(2, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupMemberMsg groupMemberMsg = GroupMemberMsg.fromBundle(msg.getData());
                // Every member message is passed to memberData with no chat check; while
                // submitting is set, the list is not redrawn.
                memberData.handleMemberMsg(groupMemberMsg);

                if (!submitting && memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });

        addMessageHandler(14, new MessageCenter.MessageCallback() {

            @Override
            public void onMessage(Message msg) {

                GroupPM pm = GroupPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 2:
                        // Only mode 1 resets the app's co-group manager and clears the selection
                        // here.
                        if (mode == 1) {
                            activity.getMainApp().getCoGroupManager().reset();
                            clearSelection();
                        }
                        break;
                }
            }
        });
    }

    public void setTarget(int mode, String chatId) {
        this.mode = mode;
        // memberData gets the same mode before any reply can arrive.
        memberData.setMode(mode);
        SelectGroupMemberView.currentChatId = chatId;
        // The type is parsed from the key just stored in the static field.
        chatType = BaseChatObject.parseHashType(currentChatId);

        SearchResultMsg searchResultMsg = null;
        switch (chatType) {
            // Types 1 and 3 both show the loading bar and request members with command 7 for the
            // parsed group id, as a group message and a co-group message; type 2 sends a
            // SearchResultMsg with command 6 and leaves the bar alone; other types send nothing.
            case 1:
                this.loadingBar.setVisibility(View.VISIBLE);
                GroupProtocolMsg groupPM = GroupProtocolMsg.genGroupMsg(7);
                groupPM.setGroupId(BaseChatObject.parseHashId(currentChatId));
                this.activity.sendMessage(groupPM);
                break;
            case 3:
                loadingBar.setVisibility(View.VISIBLE);
                GroupProtocolMsg searchGroupPM = GroupProtocolMsg.genCoGroupMsg(7);
                searchGroupPM.setGroupId(BaseChatObject.parseHashId(currentChatId));
                this.activity.sendMessage(searchGroupPM);
                break;

            case 2:
                searchResultMsg = SearchResultMsg.create(6, currentChatId);
                this.activity.sendMessage(searchResultMsg);
                break;
        }
    }

    public void setHideNonFriends(boolean hideNonFriends) {
        this.hideNonFriends = hideNonFriends;
    }

    public boolean isLoading() {
        // Loading is read from the bar's visibility, so it reflects every show and hide made by
        // setTarget, the handlers and uiHandler.
        return loadingBar.getVisibility() == View.VISIBLE;
    }

    // 单选
    public void setMemberSelected(SearchItemData member, boolean select) {
        // A new selection is refused with a toast once the selected count reaches maxSelect, while
        // deselection is always allowed. Example: with maxSelect 2 and two keys selected, a third
        // selection shows the toast and leaves the member unchanged.
        if (select && memberData.getSelectedKeys().size() >= maxSelect) {
            activity.showToast(activity.getStringRes(R.string.max_select) + maxSelect + activity.getStringRes(R.string.ge));

        } else {
            member.setSelected(select);
            if (select) {
                memberData.addSelected(member.getHashKey());
            } else {
                memberData.removeSelected(member.getHashKey());
            }
            refreshDoneButton();
        }
    }

    // 全选
    public void setAllSelected(boolean select) {
        // Each member goes through setMemberSelected, so selecting all stops at maxSelect, shows a
        // toast for each refused member, and runs refreshDoneButton once per member.
        for (int i = 0; i < memberData.getCount(); i++) {
            setMemberSelected(memberData.getItem(i), select);
        }
        memberAdapter.notifyDataSetChanged();
    }

    public boolean isAllSelected(boolean select) {
        // An empty list counts as not all selected, so the select-all bar is unticked when there
        // are no members.
        int cnt = memberData.getCount();
        if (cnt < 1) {
            return false;
        }

        for (int i = 0; i < cnt; i++) {
            if (memberData.getItem(i).isSelected() != select) {
                return false;
            }
        }

        return true;
    }

    public void setSelectAllChecked(boolean isChecked) {
        selectAllBar.setChecked(isChecked);
    }

    public boolean isSelectAllChecked() {
        return selectAllBar.isChecked();
    }

    private void refreshDoneButton() {
        // With nothing selected, item 1 shows only the done text and is disabled; otherwise it
        // shows the count, so three selected gives the done text followed by "(3)".
        String mDone = this.activity.getString(R.string.done);
        if (memberData.getSelectedCount() == 0) {
            this.activity.getOptionsMenuHelper().setTextItem(1, mDone);
            this.activity.getOptionsMenuHelper().setItemEnabled(1, false);
        } else {
            int selectCnt = memberData.getSelectedCount();
            this.activity.getOptionsMenuHelper().setTextItem(1, mDone + "("
                    + selectCnt + ")");
            this.activity.getOptionsMenuHelper().setItemEnabled(1, true);
        }

        // After the label is set, memberData refreshes its selection, and the bar is ticked only
        // if every member is selected.
        memberData.refreshSelection();
        setSelectAllChecked(isAllSelected(true));
        memberAdapter.notifyDataSetChanged();

    }

    private boolean isSelectionEmpty() {
        // Emptiness is judged from the pending keys, which the mode 0 submit worker polls until
        // memberData has used them all up.
        return memberData.getPendingKeys().size() <= 0;
    }

    public void clearSelection() {
        memberData.getSelectedKeys().clear();
        memberData.resetSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home confirms and returns at once; every other item falls through to the second
            // switch.
            case android.R.id.home:
                activity.onConfirm();
                return true;
            default:
                break;
        }

        switch (item.getItemId()) {
            case R.id.item_second:
                // Stops member messages from redrawing the list during the submit; it is reset only
                // when an offline mode 1 submit is abandoned.
                submitting = true;
                switch (this.mode) {
                    case 0:
                        // When the select-all bar is ticked, memberData selects all members and
                        // completion is posted at once, without waiting on pending keys.
                        if (selectAllBar.isChecked()) {
                            memberData.selectAll();
                            uiHandler.sendEmptyMessage(101);
                        } else {
                            // Otherwise one GroupMemberMsg with command 0 is sent for each pending
                            // key.
                            for (String suid : memberData.getPendingKeys()) {
                                GroupMemberMsg groupMemberMsg = GroupMemberMsg.create(0, suid);
                                activity.sendMessage(groupMemberMsg);
                            }

                            // Show loading until every pending member has been processed
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The worker checks every 300 ms and posts 100 on each pass,
                                    // keeping the bar shown and the done item disabled; once
                                    // pending keys are empty, including at the start, it posts 101
                                    // to finish on the main thread.
                                    while (!isSelectionEmpty()) {
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }

                                        uiHandler.sendEmptyMessage(100);
                                    }
                                    uiHandler.sendEmptyMessage(101);
                                }
                            }).start();
                        }
                        break;

                    case 1:
                        // 如果网络没连上的时候不往下执行
                        if (activity.getMainApp().getNetworkState().getState() == 0) {
                            activity.showToast(activity.getStringRes(R.string.net_error_can_not_use_rtv));
                            submitting = false;
                            break;
                        }
                        // The filter matches only SelectGroupMemeberActivity's class name, with a
                        // keep count of 2, and is set before the new co-group screen opens.
                        activity.setActivityFilter(new ActivityFilter() {

                            @Override
                            public boolean matches(String targetClassName) {
                                if (SelectGroupMemeberActivity.class.getName()
                                        .equals(targetClassName)) {
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public int getKeepCount() {
                                return 2;
                            }
                        });

                        // The selected keys are handed over before clearSelection empties them, so
                        // these two steps must stay in this order.
                        ActivityNavigator.openNewCoGroup(activity, memberData.getSelectedKeys());

                        clearSelection();
                        break;
                }

                // After either mode path, including the offline break in mode 1, a MenuPM is sent
                // by chat type: 81 for type 3, 79 for type 2 and 80 for type 1.
                switch (this.chatType) {
                    case 3:
                        activity.sendMessage(MenuPM.create(81));
                        break;

                    case 2:
                        activity.sendMessage(MenuPM.create(79));
                        break;

                    case 1:
                        activity.sendMessage(MenuPM.create(80));
                        break;
                }
                break;
        }

        // Every item reports true, whether or not it was handled.
        return true;
    }

}
