/*
 * Builds the contacts tab: a floating-group expandable list of contact groups from an app-level
 * controller, with a header of shortcut rows that calls onClick. A child tap opens a chat with
 * that item. A long press on a child can show a call menu, and a long press on a group shows a
 * one-option dialog for the SP manager. refreshData asks for the list when the controller holds no
 * views, and it requests touch focus, as does the scroll listener when scrolling stops.
 * resetScroll cancels any scroll in progress and jumps back to the top.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.adapter.FriendListAdapter;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.FriendListController;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ContactsHeader;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.menu.optionmenu.RealTimeCallOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class VpContactView extends BaseView implements View.OnClickListener {
    // ----logic variable-----
    private int headerCount = 0;

    // ----variable define----
    private MainActivity mainActivity = null;

    // -----view and views -----
    private ContactsHeader headerView = null;
    /**
     * Found in onCreateView. It is null before that, and refreshData and resetScroll check for
     * this.
     */
    private FloatingGroupExpandableListView listView = null;

    // 实例化对象
    private FriendListAdapter contactAdapter = null;
    /**
     * Shared controller from the app. It is given both the adapter and the list view, so it can
     * update them.
     */
    private FriendListController contactData = null;

    public VpContactView() {
        setLayoutResId(R.layout.vp_contacts);
        // init has an empty body, so the constructor only sets the layout.
        init();
    }


    public static VpContactView newInstance(BaseActivity parent) {
        VpContactView contactView = new VpContactView();
        contactView.attachActivity(parent);
        return contactView;
    }

    private void init() {

    }

    @Override
    public void attachActivity(BaseActivity parent) {
        // Attaching the same activity again is ignored, so the controller keeps the adapter it
        // already has.
        if (mainActivity != parent) {
            super.attachActivity(parent);
            mainActivity = (MainActivity) parent;
            // 实例化对象
            contactData = parent.getMainApp().getLoginMgr();
            contactAdapter = new FriendListAdapter(mainActivity, contactData);
            contactData.setAdapter(contactAdapter);

            afterAttach();
        }
    }

    @Override
    public void refreshData() {
        // Sends the type 4 request only when the controller has no views, so later refreshes send
        // nothing while data exists.
        if (contactData.getViewCount() == 0) {
            mainActivity.sendMessage(FriendSpData.create(4));
        }
        //处理联系人列表自动滑动事件
        if (listView != null) {
            // Takes focus from touch when the tab refreshes.
            listView.requestFocusFromTouch();
        }
    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 列表
        listView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.friend_pull_rec);

        // Removes the default group arrow.
        listView.setGroupIndicator(null);
        contactData.setListView(listView);

        //====================跳转到各系统===================
        // 头
        headerView = new ContactsHeader(inflater);
        headerView.setClickListeners(this);
        listView.addHeaderView(headerView.getView());
        // Counts the header views added so far, including this one. The count is passed to the
        // adapter and later used by the long-press check.
        headerCount = listView.getHeaderViewsCount();

        contactAdapter.setExpandableListView(listView, headerCount);

        // The floating-group list is given the contact adapter inside a
        // WrapperExpandableListAdapter.
        listView.setAdapter(new WrapperExpandableListAdapter(contactAdapter));

        // ====================跳转到好友聊天页===================
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView v, View view, int groupPosition, int childPosition, long id) {
                SettingItem settingItem = contactData.peekView(groupPosition).getItemAt(childPosition);
                // Group indexes 5 and 6 record different events. Every item, logged or not, then
                // opens a chat, which needs the item to be an ImageViewData.
                switch (settingItem.getGroupIndex()) {
                    case 5:
                        StatisticsHelper.recordEvent(10151, 0);
                        break;
                    case 6:
                        StatisticsHelper.recordEvent(10150, 0);
                        break;
                    default:
                        break;
                }
                ActivitySwitcher.openChatWithViewData((BaseActivity) mainActivity, (ImageViewData) settingItem);
                return true;
            }
        });

        // ====================弹出子项或群组的长按操作菜单===================
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按的详情
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPos = ExpandableListView.getPackedPositionGroup(id);
                    int childPos = ExpandableListView.getPackedPositionChild(id);
                    // A negative child index returns false, so the long press is left unhandled.
                    if (childPos < 0) {
                        return false;
                    }
                    SettingItem settingItemMini = contactData.peekView(groupPos).getItemAt(childPos);
                    // The group is looked up by the item's group index, not by groupPos.
                    RecordListViewData settingGroup = contactData.getView(settingItemMini.getGroupIndex());

                    // Skips the child at headerCount - 2. With the single header added here that
                    // is -1, which no child index reaches, so the check passes for every child.
                    if (childPos != headerCount - 2) {
                        SettingItem settingItem = contactData.peekView(groupPos).getItemAt(childPos);
                        // Service accounts get no call menu.
                        if (!settingItem.isPinned()) {
                            // The menu gets the index of the group found through the item's group
                            // index.
                            RealTimeCallOptionMenu.show(mainActivity, settingItem, settingGroup.getIndex());
                        }
                    }
                }
                // 组的详情
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    Logger2.info("spManager", "VpContactView, itemLongClick");
                    // One option at key 0, so the only index that does anything is 0, which opens
                    // the SP manager.
                    HashList<Integer, String> optionList = new HashList<>();
                    optionList.append(0, activity.getStringRes(R.string.sp_manager));
                    new CommonDialog.CommonDialogBuilder(activity)
                            .setGravity(2)
                            .setItemLabels(optionList)
                            .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                                @Override
                                public void onIndexChanged(int index) {
                                    switch (index) {
                                        case 0:
                                            ActivitySwitcher.openSpManager(activity);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .show();
                }
                // Consumes every long press, even one that showed nothing.
                return true;
            }
        });

        // 监听列表的滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Focus is requested only once scrolling has stopped, matching the request in
                // refreshData.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //处理联系人列表自动滑动事件
                    listView.requestFocusFromTouch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    public ContactsHeader getHeaderView() {
        return headerView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked header row. Other ids do nothing.
        switch (v.getId()) {
            case R.id.rl_company_contact:
                MainApp mainApp = mainActivity.getMainApp();
                // The checks run in order: network state, loaded enterprise data, not a personal
                // account, then the contacts limit. The first that fails shows its toast and
                // stops. The event is recorded and the screen opens only when all pass.
                if (mainApp.getNetworkState().getState() == 0) {
                    mainActivity.showToastRes(R.string.net_error_please_check);
                    break;
                }
                UserViewData enterprise = mainApp.getEnterpriseData();
                if (enterprise == null) {
                    mainActivity.showToastRes(R.string.msg_loading_please_hold_on);
                    break;
                }
                if (enterprise.isPersonalAccount()) {
                    mainActivity.showToastRes(R.string.please_create_or_add_enterprise);
                    break;
                }
                if (!enterprise.checkContactsLimit(mainActivity, true)) {
                    mainActivity.showToastRes(R.string.open_fail_no_limit);
                    break;
                }
                StatisticsHelper.recordEvent(10152, 0);
                ActivitySwitcher.openCompanyContacts(mainActivity);
                break;

            case R.id.rl_nor_group:
                ActivitySwitcher.openNormalGroup(mainActivity);
                break;

            case R.id.rl_dis_group:
                ActivitySwitcher.openDisGroup(mainActivity);
                break;

            case R.id.rl_co_group:
                // The department group opens only when checkHasEnterprise returns false.
                boolean hasEnterprise = activity.getMainApp().checkHasEnterprise();
                if (!hasEnterprise) {
                    ActivitySwitcher.openDepartmentGroup(mainActivity);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 创建后进行初始化
     */
    @Override
    protected void onInit() {

    }

    /**
     * 重置列表滚动
     *
     * @param keepScroll 是否重置滚动条（true为不重置，false为重置）
     */
    @SuppressLint("Recycle")
    public void resetScroll(boolean keepScroll) {
        // Does nothing when keepScroll is true or the list is not created yet.
        if (listView != null && !keepScroll) { // 如果要重置滚动条
            //发送取消事件，停止列表当前的滑动
            listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

            // After the cancel event stops any scroll in progress, the list jumps to the first
            // row.
            listView.setSelection(0);
        }
    }

}
