/*
 * Runs the main network-disk screen. A three-tab head bar switches between a personal file list, a
 * company file list whose root follows an enterprise id, and a transfer task list; the three are
 * sub-views stacked in one RelativeLayout, and only the selected one is shown. The shared
 * NetdiskFileListFG holds the current key, the selected ids and the select-mode flag. refreshAll
 * reads that state to redraw the toolbar, the bottom tools and the visible sub-view. Delete and
 * cancel-collect requests record a WaitState that the matching channel 39 reply ends.
 * attachActivity must run before onCreateView.
 */
package com.norraVik.view.netdisk;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.adapter.netdisk.NetdiskListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.FileItemData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.highlight.SdkResources;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexSelectedListener;
import com.norraVik.widget.newDialog.CommonDialog.OnMultiChoiceListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class NetdiskView extends NetdiskBaseView {
    private static int defaultFlag = 1;

    /**
     * Set by attachActivity to the same object the base class receives, cast to NetdiskActivity,
     * so passing any other BaseActivity fails with a ClassCastException. onDestroy sets it back to
     * null.
     */
    private NetdiskActivity activity = null;
    /**
     * Shared file-list manager from the app. Most state this view reads lives here rather than in
     * the view: the current key, the selected ids, the select-mode flag returned by isListLoaded
     * and the hint flag. It is null after onDestroy.
     */
    private NetdiskFileListFG netdiskManager = null;

    /**
     * onCreateView creates all three sub-views and adds them hidden; only the tab listener makes
     * one visible. They are null before onCreateView and after onDestroy, and updateKeys uses that
     * to decide whether to save keys for later.
     */
    private SubNetdiskView myNetdiskView = null;
    private SubNetdiskView companyNetdiskView = null;
    private SubTransferView transferView = null;

    /**
     * Keys passed to updateKeys while no file sub-view exists. refreshData replays them once views
     * exist, and updateKeys clears this field when it applies keys directly.
     */
    private String[] savedKeyIds = null;

    private NetdiskView.HeadBar headBar = null;
    private NetdiskView.WaitState waitState = null;
    private RelativeLayout rootLayout = null;
    private View bottomBar = null;
    private View newHintView = null;
    /**
     * Maps an enterprise id to a display name, for the selector dialog and the tab 1 title. Its
     * order decides which name first() returns while no root id is chosen.
     */
    private HashList<Integer, String> companyNames;
    /**
     * Enterprise id used as the tab 1 root, -1 until setCurrentRoot runs. It picks the tab 1
     * title, and the root key for upload and move while the company view is at path "-1".
     */
    private int currentFolderId = -1;
    /**
     * Enterprise selector popup, built again on each title click. It is kept in a field so its own
     * selection callback can cancel it.
     */
    private CommonDialog selectDialog = null;

    private ToolButton downloadButton = null;
    private ToolButton shareButton = null;
    private ToolButton deleteButton = null;
    private ToolButton renameButton = null;
    private ToolButton moveButton = null;
    private ToolButton settingButton;

    private RelativeLayout deleteTaskLayout = null;

    /**
     * Whether the current root allows uploads. setCurrentRoot takes it from the manager and the
     * message 8 handler overwrites it; it enables the upload menu item and the delete button on
     * tab 1.
     */
    private boolean canUpload = true;
    private WaitDialog progressDialog = null;

    /**
     * Builds a view and attaches it at once, so the head bar and the manager exist before
     * onCreateView needs them.
     */
    public static NetdiskView create(BaseActivity activity) {
        NetdiskView instance = new NetdiskView();
        instance.attachActivity(activity);

        return instance;
    }

    /**
     * Sets the layout the base onCreateView inflates and starts with an empty name map. Size
     * checks in updateActionBar and updateHeadArrow then work even when no enterprise data is
     * found.
     */
    public NetdiskView() {
        super();
        this.setLayoutResId(R.layout.netdisk_main_layout);
        this.companyNames = new HashList<>();
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so the head bar is created and the root
        // chosen once per activity.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (NetdiskActivity) activity;
            this.netdiskManager = this.activity.getMainApp().getFileSyncMgr();
            this.headBar = new NetdiskView.HeadBar(this.activity);
            UserViewData uvd = this.activity.getMainApp().getEnterpriseData();
            // With no enterprise data, or an empty name map, no root is chosen and currentFolderId
            // stays -1.
            if (uvd != null) {
                this.companyNames = uvd.getDayTextMap();
                if (this.companyNames.size() > 0) {
                    int defaultId = uvd.getFirstUnreadIndex();
                    // A first index of -1 closes the screen after the frozen-enterprise toast. Any
                    // other index becomes the tab 1 root, which also sets canUpload.
                    if (defaultId == -1) {
                        this.activity.showToast(this.activity.getStringRes(R.string.fail_this_enterprise_is_freeze));
                        this.activity.backAndRelease();
                    } else {
                        this.setCurrentRoot(defaultId);
                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding the head bar first makes its tabs map non-null, so later selectTab calls switch
        // tabs instead of only storing a pending tab.
        this.headBar.bindViews(this.rootView);
        this.waitState = new NetdiskView.WaitState();
        this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_root);
        this.bottomBar = this.rootView.findViewById(R.id.rl_foot);
        // Each ToolButton looks up four views of one bottom action in the inflated root. Its
        // methods use all four, so every id must exist in the layout.
        this.downloadButton = new NetdiskView.ToolButton(this.rootView, R.id.rl_download, R.id.rl_inner_download, R.id.iv_download, R.id.tv_download);
        this.renameButton = new NetdiskView.ToolButton(this.rootView, R.id.rlRename, R.id.rlInnerRename, R.id.ivRename, R.id.tvRename);
        this.moveButton = new NetdiskView.ToolButton(this.rootView, R.id.rlMove, R.id.rlInnerMove, R.id.ivMove, R.id.tvMove);
        this.deleteButton = new NetdiskView.ToolButton(this.rootView, R.id.rl_delete, R.id.rl_inner_delete, R.id.iv_delete, R.id.tv_delete);
        this.shareButton = new NetdiskView.ToolButton(this.rootView, R.id.rl_share, R.id.rl_inner_share, R.id.iv_share, R.id.tv_share);
        this.settingButton = new NetdiskView.ToolButton(this.rootView, R.id.rl_setting, R.id.rl_inner_setting, R.id.iv_setting, R.id.tv_setting);
        this.newHintView = this.rootView.findViewById(R.id.iv_new_hint);
        this.deleteTaskLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlDeleteTask);

        // The sub-views are added hidden. Visibility is turned on only in onTabSelected, so one
        // appears only when its tab is selected.
        this.myNetdiskView = SubNetdiskView.create(activity, this);
        this.companyNetdiskView = SubNetdiskView.createForTags(activity, this);
        this.transferView = SubTransferView.create(activity, this);

        this.rootLayout.addView(this.myNetdiskView.getView());
        this.rootLayout.addView(this.companyNetdiskView.getView());
        this.rootLayout.addView(this.transferView.getView());

        this.myNetdiskView.setVisible(false);
        this.companyNetdiskView.setVisible(false);
        this.transferView.setVisible(false);

        // setListeners must run before loadData. loadData calls applyPendingTab, which fires
        // onTabSelected; without the tab listener registered, the first tab's sub-view would stay
        // hidden.
        this.setListeners();
        this.loadData();
        return this.rootView;
    }

    @Override
    public boolean matchesEnterprise(int targetId) {
        // True only when targetId equals the tab 1 root; until a root is chosen that root is -1.
        return this.currentFolderId == targetId;
    }

    private void loadData() {
        // The hint dot is restored from the manager's flag, not from local state.
        this.newHintView.setVisibility(this.netdiskManager.isHintVisible() ? View.VISIBLE : View.GONE);
        // Selects the tab requested through selectHeadTab before the views existed, or tab 0 when
        // nothing was requested and no tab is current. Either way the tab listener fires.
        this.headBar.applyPendingTab();
        // Sets the manager's current key to the fixed key "-1&-100&0" before the enterprise map
        // and the screen are refreshed.
        this.netdiskManager.switchCurKeyId("-1&-100&0", null);
        this.netdiskManager.requestEidMap(this.activity);
        // Sends a MemberListPM with sub-command 29 through the activity, then redraws everything
        // for the chosen tab.
        this.activity.sendMessage(MemberListPM.ofSubCmd(29));
        this.refreshAll();
    }

    public int getCurrentFolderId() {
        return this.currentFolderId;
    }

    /**
     * setSourceType must come before isSourceEnabled so that canUpload reflects the new root.
     * Callers still need updateActionBar for the change to show.
     */
    private void setCurrentRoot(int id) {
        this.currentFolderId = id;
        this.netdiskManager.setSourceType(this.currentFolderId);
        this.canUpload = this.netdiskManager.isSourceEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String targetRoot;
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger2.debug("netDiskInfo", "OnHeadLeftClick.");
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                // In select mode this item closes the screen. Otherwise it starts an upload: to
                // the company tree when tab 1 is current, to the personal tree on any other tab.
                if (this.netdiskManager.isListLoaded()) {
                    this.activity.backAndRelease();
                } else {
                    this.onUploadClick(this.headBar.getCurrentTab() == 1);
                }
                break;
            case R.id.item_second:
                // The search statistic is recorded on every tab except tab 1.
                if (this.headBar.getCurrentTab() != 1) {
                    StatisticsHelper.recordEvent(10079, 0);
                }

                // Search scope is the company view's current path on tab 1, and the fixed key
                // "-2&-200&0" on every other tab.
                if (this.headBar.getCurrentTab() == 1) {
                    targetRoot = this.companyNetdiskView.getCurrentPath();
                } else {
                    targetRoot = "-2&-200&0";
                }

                ActivitySwitcher.openNetdiskSearch(this.activity, targetRoot);
                break;
            case R.id.item_third:
                // Nothing happens while the manager's current key is "-1"; onUploadClick and
                // moveFile use the same guard.
                if ("-1".equals(this.netdiskManager.getCurKeyId())) {
                    return true;
                }

                Logger2.debug("netDiskInfo", "OnHeadRightClick, selectMode=" + this.netdiskManager.isListLoaded() + ", selectAllMode=" + this.netdiskManager.isListDirty());
                // This item only turns select mode on. It is turned off elsewhere, for example in
                // canGoBack, on tab changes and after each action.
                if (!this.netdiskManager.isListLoaded()) {
                    this.netdiskManager.setListLoaded(!this.netdiskManager.isListLoaded());
                    this.refreshAll();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Fills the upload manager's path stack, then opens the local file picker. With checked items,
     * the stack is a copy of them with the current key pushed on top; on the personal tree, when
     * TransferTask.isValidKey accepts the current key, it holds only "-2&-200&0" instead. With no
     * checked items, it holds only the root key, and that key's child list is requested.
     */
    private void onUploadClick(boolean isUploadToPDL) {
        if (!"-1".equals(this.netdiskManager.getCurKeyId())) {
            ConcurrentObjectList visitedStack;
            String firstKeyID;
            if (isUploadToPDL) {
                visitedStack = this.companyNetdiskView.getCheckedItems();
            } else {
                visitedStack = this.myNetdiskView.getCheckedItems();
            }

            String rootKeyId;
            if (isUploadToPDL) {
                // A company path of "-1" means no folder is open yet. The root key then comes from
                // the current enterprise id, with TransferTask.buildSizeKey as the fallback when
                // the manager returns "-1", and that root's child list is requested.
                if ("-1".equals(this.companyNetdiskView.getCurrentPath())) {
                    rootKeyId = this.netdiskManager.getKeyIdByEid((long) this.currentFolderId);
                    if ("-1".equals(rootKeyId)) {
                        rootKeyId = TransferTask.buildSizeKey((long) this.currentFolderId);
                    }

                    this.netdiskManager.requestChildListRefresh(this.activity, rootKeyId, false);
                } else {
                    rootKeyId = this.companyNetdiskView.getCurrentPath();
                }
            } else {
                rootKeyId = "-2&-200&0";
            }

            // rootKeyId goes into the log line and is used further only when there are no checked
            // items.
            firstKeyID = "netDiskInfo";
            StringBuilder path = new StringBuilder();
            path.append("OnHeadUploadClick, visitedStack=");
            path.append(visitedStack == null ? -1 : visitedStack.size());
            path.append(", ");
            path.append("firstKeyID=");
            path.append(visitedStack != null && visitedStack.size() != 0 ? visitedStack.getLast() : Long.valueOf(-1L));
            path.append(", isUploadToPDL=");
            path.append(isUploadToPDL);
            path.append(" rootKeyId=");
            path.append(rootKeyId);
            Logger2.debug(firstKeyID, path.toString());
            ConcurrentObjectList pathStack;
            if (visitedStack != null) {
                // Items are added to the list returned by copy(), not to visitedStack.
                pathStack = visitedStack.copy();
                // Example: on the personal tab with checked items [A, B] and a current key C that
                // isValidKey rejects, the stack becomes [A, B, C]. If isValidKey accepts C, it
                // becomes ["-2&-200&0"].
                if (!isUploadToPDL && TransferTask.isValidKey(this.netdiskManager.getCurKeyId())) {
                    pathStack.clear();
                    pathStack.add("-2&-200&0");
                } else {
                    pathStack.add(this.netdiskManager.getCurKeyId());
                }
            } else {
                pathStack = new ConcurrentObjectList();
                // With no checked items, the root key is passed to onMemberDelete, and its child
                // list is requested before the picker opens.
                pathStack.add(rootKeyId);
                this.netdiskManager.onMemberDelete(rootKeyId);
                this.netdiskManager.requestChildListRefresh(this.activity, rootKeyId, false);
            }

            // The stack is set on the upload manager before the picker activity is started.
            this.netdiskManager.getUploadManager().setPathStack(pathStack);
            ActivitySwitcher.openLocalFilePdl(this.activity, isUploadToPDL);
        }

    }

    /**
     * Shows the up or down arrow beside the title only when the enterprise selector can open: two
     * or more names, tab 1, and not in select mode. In any other state it calls
     * setTranslucentStatusBar(false) instead.
     */
    private void updateHeadArrow(boolean isArrowUp) {
        if (this.companyNames.size() >= 2 && this.headBar.getCurrentTab() == 1 && !this.netdiskManager.isListLoaded()) {
            this.activity.setTitleHintImage(isArrowUp ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
        } else {
            this.activity.setTranslucentStatusBar(false);
        }

    }

    /**
     * Rebuilds companyNames in the order of the enterprise day items, keeping only ids that the
     * manager accepts through isAbleEid. Example: items with ids 5, 7 and 9, where only 7 is
     * rejected, give the map {5, 9}. With no enterprise data the map is left unchanged.
     */
    private void refreshCompanyNames() {
        UserViewData uvd = this.activity.getMainApp().getEnterpriseData();
        if (uvd != null) {
            LinkedList<AttendanceDayItem> attendanceList = uvd.getDayItems();
            this.companyNames.clear();
            Iterator<AttendanceDayItem> iterator = attendanceList.iterator();

            while (iterator.hasNext()) {
                AttendanceDayItem item = iterator.next();
                int eid = item.getDayIndex();
                if (this.netdiskManager.isAbleEid(eid)) {
                    this.companyNames.append(Integer.valueOf(eid), item.getDetailName());
                }
            }
        }

    }

    /**
     * Wires the manager's refresh and key-change callbacks, the title and tab listeners, and the
     * click handlers of the tool buttons and the task-delete bar. onCreateView calls it once.
     */
    private void setListeners() {
        this.netdiskManager.setRefreshListener(new NetdiskFileListFG.RefreshListener() {
            @Override
            public void onRefresh() {
                // When the company view has no current view and isAbleEid rejects the current
                // root, the screen shows the no-permission toast and closes.
                if (!NetdiskView.this.companyNetdiskView.hasCurrentView() && !NetdiskView.this.netdiskManager.isAbleEid(NetdiskView.this.currentFolderId)) {
                    NetdiskView.this.activity.showToastRes(R.string.no_permission_for_pdl);
                    NetdiskView.this.activity.backAndRelease();
                } else {
                    UserViewData uvd = NetdiskView.this.activity.getMainApp().getEnterpriseData();
                    if (uvd != null) {
                        int index;
                        Iterator<Integer> indexIterator;
                        NetdiskView.this.refreshCompanyNames();
                        // With a company view present, the root moves to the first unread index
                        // the manager accepts. If none is accepted, the callback returns without
                        // touching the toolbar.
                        if (NetdiskView.this.companyNetdiskView.hasCurrentView()) {
                            indexIterator = uvd.getUnreadIndexes().iterator();

                            do {
                                if (!indexIterator.hasNext()) {
                                    return;
                                }

                                index = indexIterator.next().intValue();
                            } while (!NetdiskView.this.netdiskManager.isAbleEid(index));

                            NetdiskView.this.setCurrentRoot(index);
                        } else {
                            // Without a company view, only the toolbar title and menu are redrawn.
                            NetdiskView.this.updateActionBar();
                        }
                    }

                }
            }
        });
        this.activity.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetdiskView.this.refreshCompanyNames();
                // The selector opens only with two or more enterprises, on tab 1, outside select
                // mode. The names are refreshed first, so the count reflects the latest
                // permissions.
                if (NetdiskView.this.companyNames.size() >= 2 && NetdiskView.this.headBar.getCurrentTab() == 1 && !NetdiskView.this.netdiskManager.isListLoaded()) {
                    if (NetdiskView.this.headBar.getCurrentTab() == 1) {
                        StatisticsHelper.recordEvent(10075, 0);
                    }

                    // Flag map for the dialog: each enterprise id maps to 1 when
                    // activity.isFeatureOn(id) is true and to 0 otherwise, in the same key order
                    // as companyNames.
                    HashList<Integer, Integer> companyFlagMap = new HashList<>();
                    Iterator iterator = NetdiskView.this.companyNames.keys().iterator();

                    while (iterator.hasNext()) {
                        int key = (Integer) iterator.next();
                        companyFlagMap.append(Integer.valueOf(key), Integer.valueOf(NetdiskView.this.activity.isFeatureOn(key) ? 1 : 0));
                    }

                    NetdiskView.this.selectDialog = (new CommonDialogBuilder(NetdiskView.this.activity)).setGravity(2).setItemsWithValues(NetdiskView.this.companyNames, companyFlagMap).setChoiceIndex(1).setOnIndexChangedListener(new OnIndexChangedListener() {
                        @Override
                        public void onIndexChanged(int indexTitleValue) {
                            // Picking the current root again only resets the arrow. A new root
                            // updates canUpload through setCurrentRoot, redraws the toolbar, and
                            // loads the new root key into the company view.
                            if (NetdiskView.this.currentFolderId == indexTitleValue) {
                                NetdiskView.this.updateHeadArrow(false);
                            } else {
                                NetdiskView.this.setCurrentRoot(indexTitleValue);
                                // Same fallback as in onUploadClick: a "-1" key from the manager
                                // is replaced by TransferTask.buildSizeKey for that id.
                                String targetKey = NetdiskView.this.netdiskManager.getKeyIdByEid((long) indexTitleValue);
                                if ("-1".equals(targetKey)) {
                                    targetKey = TransferTask.buildSizeKey((long) indexTitleValue);
                                }

                                NetdiskView.this.updateActionBar();
                                NetdiskView.this.companyNetdiskView.setKeyword(targetKey);
                                Logger2.info("netDiskInfo", " refresh root keyId=" + targetKey);
                            }

                        }
                    }).setOnIndexSelectedListener(new OnIndexSelectedListener() {
                        @Override
                        public void onIndexSelected(int indexTitleValue) {
                            NetdiskView.this.activity.isFeatureEnabled(indexTitleValue);
                            NetdiskView.this.selectDialog.cancel();
                        }
                    }).build();
                    // Cancelling the popup, including through the selection callback above, turns
                    // the arrow back down.
                    NetdiskView.this.selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NetdiskView.this.updateHeadArrow(false);
                        }
                    });
                    NetdiskView.this.activity.showPopupBelowTitle(NetdiskView.this.selectDialog);
                    NetdiskView.this.selectDialog.show();
                    // The arrow is turned up after the popup is shown, which matches the reset in
                    // the cancel listener.
                    NetdiskView.this.updateHeadArrow(true);
                    NetdiskView.this.selectDialog.show();
                }
            }
        });
        this.headBar.setTabListener(new NetdiskView.HeadBar.TabListener() {
            @Override
            public void onTabUnselected(int tab) {
                // Calls onHide on the sub-view of the tab being left, then hides it and clears
                // select mode, so a tab switch always leaves select mode.
                switch (tab) {
                    case 0:
                        NetdiskView.this.myNetdiskView.onHide();
                        NetdiskView.this.myNetdiskView.setVisible(false);
                        break;
                    case 1:
                        NetdiskView.this.companyNetdiskView.onHide();
                        NetdiskView.this.companyNetdiskView.setVisible(false);
                        break;
                    case 2:
                        NetdiskView.this.transferView.onHide();
                        NetdiskView.this.transferView.setVisible(false);
                        break;
                    default:
                        break;
                }

                NetdiskView.this.netdiskManager.setListLoaded(false);
            }

            @Override
            public void onTabSelected(int tab) {
                BaseView view;
                switch (tab) {
                    case 0:
                        view = NetdiskView.this.myNetdiskView;
                        break;
                    case 1:
                        // With no allowed enterprise ids, tab 1 shows a toast and returns before
                        // any sub-view is shown or refreshAll runs. By then HeadBar.selectTab has
                        // already made 1 the current tab.
                        if (NetdiskView.this.netdiskManager.getAbleEidCount() == 0) {
                            NetdiskView.this.activity.showToastRes(R.string.no_permission_for_pdl);
                            return;
                        }

                        view = NetdiskView.this.companyNetdiskView;
                        break;
                    case 2:
                        view = NetdiskView.this.transferView;
                        // Opening the task tab clears the hint dot, both in the manager and on
                        // screen.
                        if (NetdiskView.this.netdiskManager.isHintVisible()) {
                            NetdiskView.this.netdiskManager.setHintVisible(false);
                            NetdiskView.this.newHintView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        return;
                }

                // The chosen sub-view is made visible, refreshed and told it is shown, in that
                // order; then the whole screen is redrawn for the new tab.
                if (view.getView() != null) {
                    view.getView().setVisibility(View.VISIBLE);
                    view.refreshData();
                    view.onShow();
                }

                NetdiskView.this.refreshAll();
            }
        });
        this.downloadButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the selected ids through startSingleTransfer from NetdiskBaseView,
                // after converting the manager's list with toStringArray.
                NetdiskView.this.startSingleTransfer(NetdiskView.this.toStringArray(NetdiskView.this.netdiskManager.getSelectedIds()));
            }
        });
        this.renameButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcurrentObjectList<String> selectedIds = NetdiskView.this.netdiskManager.getSelectedIds();
                // Rename needs activity.isFlagSet() and exactly one selected id. The file must
                // also be known to getDirInfo and have a non-empty name; otherwise nothing
                // happens.
                if (NetdiskView.this.activity.isFlagSet() && selectedIds.size() == 1) {

                    final FileItemData currentFile = NetdiskView.this.netdiskManager.getDirInfo(selectedIds.getLast());
                    String fileKey = currentFile == null ? null : currentFile.getFileName();
                    if (!TextUtils.isEmpty(fileKey)) {
                        // The input is prefilled with splits[0], and splits[1] is appended back
                        // after editing, so the user edits only the first part.
                        final String[] splits = FileUtils.splitExtension(fileKey);
                        (new CommonDialogBuilder(NetdiskView.this.activity)).setGravity(1).setMessageRes(R.string.rename).setInput(R.string.rename, splits[0], null, null).setConfirmButton(new OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                String newName = dialog.getInputText();
                                // Names already present under the current key. They are fetched
                                // before the input is checked and used for the duplicate test
                                // below.
                                ConcurrentObjectList<String> allKeys = NetdiskView.this.netdiskManager.getChildFolderNames(NetdiskView.this.netdiskManager.getCurKeyId());
                                boolean selfCheck;
                                // Checks run in this order: empty input, then input that is empty
                                // after trim; the extension is then re-attached. Example: the
                                // input "  notes " is trimmed to "notes" and joined with splits[1]
                                // before the comparisons.
                                if (newName.length() < 1) {
                                    dialog.setMessageRes(R.string.input_file_name_please);
                                    selfCheck = false;
                                } else {
                                    newName = newName.trim();
                                    if (TextUtils.isEmpty(newName)) {
                                        dialog.setMessageRes(R.string.name_contains_invalid_char);
                                        selfCheck = false;
                                    } else {
                                        if (!TextUtils.isEmpty(splits[1])) {
                                            newName = newName + splits[1];
                                        }

                                        // An unchanged name returns true without sending a
                                        // request. A name found in the list from
                                        // getChildFolderNames for the current key is refused
                                        // with the duplicate message.
                                        if (newName.equals(currentFile.getFileName())) {
                                            selfCheck = true;
                                        } else if (allKeys.contains(newName)) {
                                            dialog.setMessageRes(R.string.exist_the_same_folder);
                                            selfCheck = false;
                                        } else {
                                            // Sends the rename request, leaves select mode and
                                            // redraws; the local list is not edited here.
                                            NetdiskView.this.netdiskManager.requestSetFileInfo(NetdiskView.this.activity, newName, currentFile);
                                            NetdiskView.this.netdiskManager.setListLoaded(false);
                                            NetdiskView.this.refreshAll();
                                            selfCheck = true;
                                        }
                                    }
                                }

                                // False for the two empty-name cases and for a duplicate name;
                                // true for an unchanged name or a sent request.
                                return selfCheck;
                            }
                        }).setCancelButton(R.string.cancel, null).show();
                    }
                }

            }
        });
        this.moveButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcurrentObjectList<String> selectedIds = NetdiskView.this.netdiskManager.getSelectedIds();
                // Move follows the same one-item rule as rename. A file that getDirInfo does not
                // know gives an error toast instead.
                if (NetdiskView.this.activity.isFlagSet() && selectedIds.size() == 1) {
                    FileItemData fileItem = NetdiskView.this.netdiskManager.getDirInfo(selectedIds.getLast());
                    if (fileItem == null) {
                        NetdiskView.this.activity.showToastRes(R.string.file_info_error_please_try_again);
                    } else {
                        NetdiskView.this.moveFile(fileItem);
                    }
                }

            }
        });
        this.deleteButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConcurrentObjectList selectedIds = NetdiskView.this.netdiskManager.getSelectedIds();
                Logger2.debug("netDiskInfo", "NetdiskView_deleteClick, ids=" + StringUtils.joinStringList(selectedIds));
                // Nothing happens with no selection, and a network state other than 3 only shows
                // the network error toast.
                if (selectedIds.size() != 0) {
                    if (NetdiskView.this.activity.getMainApp().getNetworkState().getState() != 3) {
                        NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.net_error_please_check));
                    } else {
                        // The selected ids are copied by index into a fixed array, which both the
                        // confirm callback and the wait state keep.
                        final String[] keys = new String[selectedIds.size()];
                        selectedIds.forEach(new ConcurrentObjectList.IndexedConsumer<String>() {
                            @Override
                            public void accept(int index, String item) {
                                keys[index] = item;
                            }
                        });
                        // On tab 0 inside the folder keyed "-2&-204&0", delete becomes
                        // cancel-collect and runs at once, with no confirm dialog.
                        boolean isCancelCollect = NetdiskView.this.headBar.getCurrentTab() == 0 && "-2&-204&0".equals(NetdiskView.this.netdiskManager.getCurKeyId());
                        String message;
                        if (isCancelCollect) {
                            NetdiskView.this.netdiskManager.requestCancelCollect(NetdiskView.this.activity, keys);
                            NetdiskView.this.netdiskManager.setListLoaded(false);
                            NetdiskView.this.refreshAll();
                            // setWaiting must run before setPendingKeys. startWait calls
                            // cancelWait, which clears pendingKeys, so in the other order no keys
                            // would be left for the reply to match.
                            NetdiskView.this.setWaiting(true, 5);
                            NetdiskView.this.waitState.setPendingKeys(keys);
                        } else {
                            // Example: 1 key uses the single-file message; 3 keys fill the plural
                            // message's placeholder with 3.
                            message = keys.length == 1 ? NetdiskView.this.activity.getStringRes(R.string.be_sure_to_delete_one_netdisk_file) : String.format(NetdiskView.this.activity.getStringRes(R.string.be_sure_to_delete_these_netdisk_files), Integer.valueOf(keys.length));
                            (new CommonDialogBuilder(NetdiskView.this.activity)).setGravity(2).setMessage(message).setTitleGravity(R.color.red).setConfirmButton(R.string.confirm, new OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {
                                    // The network state is checked again on confirm. If it fails,
                                    // the callback still returns true and nothing is sent.
                                    if (NetdiskView.this.activity.getMainApp().getNetworkState().getState() != 3) {
                                        NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.net_error_please_check));
                                    } else {
                                        NetdiskView.this.netdiskManager.requestDeleteFiles(NetdiskView.this.activity, keys);
                                        NetdiskView.this.netdiskManager.setListLoaded(false);
                                        NetdiskView.this.refreshAll();
                                        // Wait type 2 is what the sub-command 7 reply handler
                                        // looks for before it reports the delete result.
                                        NetdiskView.this.setWaiting(true, 2);
                                        NetdiskView.this.waitState.setPendingKeys(keys);
                                    }

                                    return true;
                                }
                            }).setCancelButton(R.string.cancel, new OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {
                                    return true;
                                }
                            }).show();
                        }
                    }
                }

            }
        });
        // Task-center delete, bound to the delete-task bar, which is shown in select mode on tab
        // 2.
        View.OnClickListener delTransLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcurrentObjectList selectedIds = NetdiskView.this.netdiskManager.getSelectedIds();
                Logger2.debug("netDiskInfo", "NetdiskView_transDelClick, ids=" + StringUtils.joinStringList(selectedIds));
                if (selectedIds.size() != 0) {
                    boolean hasProcessing = false;

                    // Looks for any selected task whose getDayKeys() is 2. Finding one stops the
                    // scan and switches to the dialog that offers the extra single option.
                    for (int i = 0; i < selectedIds.size(); ++i) {
                        if (NetdiskView.this.netdiskManager.onMemberDelete((String) selectedIds.get(i)).getDayKeys() == 2) {
                            hasProcessing = true;
                            break;
                        }
                    }

                    if (hasProcessing) {
                        (new CommonDialogBuilder(NetdiskView.this.activity)).setGravity(1).setMessageRes(R.string.delete_task).setSingleChoice(null, new String[]{NetdiskView.this.activity.getStringRes(R.string.delete_downloaded_local_file)}, 1).setOnMultiChoiceListener(new OnMultiChoiceListener() {
                            @Override
                            public void onMultiChoice(int[] checkedItems) {
                                // The ids are read again from the manager when the choice is made,
                                // rather than reusing the list scanned above.
                                ConcurrentObjectList<String> selectedKeyIDs = NetdiskView.this.netdiskManager.getSelectedIds();
                                String[] keyIDs = new String[selectedKeyIDs.size()];

                                for (int i = 0; i < selectedKeyIDs.size(); ++i) {
                                    keyIDs[i] = selectedKeyIDs.get(i);
                                }

                                // The third argument is true only when at least one option is
                                // checked; a null or empty array gives false.
                                NetdiskView.this.netdiskManager.requestResetFileState(NetdiskView.this.activity, keyIDs, checkedItems != null && checkedItems.length > 0);
                                NetdiskView.this.netdiskManager.setListLoaded(false);
                                NetdiskView.this.refreshAll();
                            }
                        }).setConfirmButton(new OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        }).setCancelButton(new OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                    } else {
                        (new CommonDialogBuilder(NetdiskView.this.activity)).setGravity(1).setMessageRes(R.string.delete_task).setConfirmButton(new OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                ConcurrentObjectList<String> selectedKeyIDs = NetdiskView.this.netdiskManager.getSelectedIds();
                                String[] keyIDs = new String[selectedKeyIDs.size()];

                                for (int i = 0; i < selectedKeyIDs.size(); ++i) {
                                    keyIDs[i] = selectedKeyIDs.get(i);
                                }

                                // Without such a task, the request is always sent with false as
                                // the third argument.
                                NetdiskView.this.netdiskManager.requestResetFileState(NetdiskView.this.activity, keyIDs, false);
                                NetdiskView.this.netdiskManager.setListLoaded(false);
                                NetdiskView.this.refreshAll();
                                return true;
                            }
                        }).setCancelButton(new OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                    }
                }

            }
        };

        // The same listener object serves the whole delete-task bar.
        this.deleteTaskLayout.setOnClickListener(delTransLis);

        this.shareButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetdiskView.this.shareFiles();
            }
        });
        this.settingButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetdiskView.this.openSettings();
            }
        });
        this.netdiskManager.registerListener("NetdiskView", new NetdiskFileListFG.KeyChangeListener() {
            @Override
            public void onKeyChanged(String oldKey, String newKey) {
                // Stops a call that arrives after onDestroy has set netdiskManager to null;
                // onDestroy clears only the refresh listener, not this one.
                if (NetdiskView.this.netdiskManager == null) {
                    return;
                }
                // Any change of the current key leaves select mode and redraws the toolbar and
                // bottom bar, but not the sub-view.
                NetdiskView.this.netdiskManager.setListLoaded(false);
                NetdiskView.this.updateActionBar();
                NetdiskView.this.updateBottomBar();
            }
        });
    }

    /**
     * Opens the permission screen for the manager's source type, and does nothing once the manager
     * is gone.
     */
    private void openSettings() {
        if (this.netdiskManager != null) {
            ActivitySwitcher.openNetDiskPermission(this.activity, this.netdiskManager.getSourceType());
        }

    }

    /**
     * Uses the same path-stack rules as onUploadClick, but decides between the trees by whether
     * tab 1 is current. It also leaves select mode and sets folder as the navigator's current node
     * before opening the folder picker.
     */
    private void moveFile(FileItemData folder) {
        if (!"-1".equals(this.netdiskManager.getCurKeyId())) {
            boolean isFilePDL = this.headBar.getCurrentTab() == 1;
            ConcurrentObjectList visitedStack;
            String firstKeyID;
            if (isFilePDL) {
                visitedStack = this.companyNetdiskView.getCheckedItems();
            } else {
                visitedStack = this.myNetdiskView.getCheckedItems();
            }

            String rootKeyId;
            if (isFilePDL) {
                if ("-1".equals(this.companyNetdiskView.getCurrentPath())) {
                    rootKeyId = this.netdiskManager.getKeyIdByEid((long) this.currentFolderId);
                    if ("-1".equals(rootKeyId)) {
                        rootKeyId = TransferTask.buildSizeKey((long) this.currentFolderId);
                    }

                    this.netdiskManager.requestChildListRefresh(this.activity, rootKeyId, false);
                } else {
                    rootKeyId = this.companyNetdiskView.getCurrentPath();
                }
            } else {
                rootKeyId = "-2&-200&0";
            }

            firstKeyID = "netDiskInfo";
            StringBuilder path = new StringBuilder();
            path.append("NetdiskView(moveFile) visitedStack=");
            path.append(visitedStack == null ? -1 : visitedStack.size());
            path.append(", ");
            path.append("firstKeyID=");
            path.append(visitedStack != null && visitedStack.size() != 0 ? visitedStack.getLast() : Long.valueOf(-1L));
            path.append(", isUploadToPDL=");
            path.append(isFilePDL);
            path.append(" rootKeyId=");
            path.append(rootKeyId);

            Logger2.debug(firstKeyID, path.toString());
            ConcurrentObjectList pathStack;
            if (visitedStack != null) {
                pathStack = visitedStack.copy();
                if (!isFilePDL && TransferTask.isValidKey(this.netdiskManager.getCurKeyId())) {
                    pathStack.clear();
                    pathStack.add("-2&-200&0");
                } else {
                    pathStack.add(this.netdiskManager.getCurKeyId());
                }
            } else {
                pathStack = new ConcurrentObjectList();
                pathStack.add(rootKeyId);
                this.netdiskManager.onMemberDelete(rootKeyId);
                this.netdiskManager.requestChildListRefresh(this.activity, rootKeyId, false);
            }

            // Select mode is cleared and the screen redrawn before the navigator is filled and the
            // picker opens.
            this.netdiskManager.setListLoaded(false);
            this.refreshAll();
            FolderNavigator currentFolder = this.netdiskManager.getUploadManager();
            currentFolder.setPathStack(pathStack);
            currentFolder.setCurrentNode(folder);
            ActivitySwitcher.openNetdiskSelectDir(this.activity, false);
        }

    }

    @Override
    protected void onTransferStarted(String[] keys) {
        this.netdiskManager.setListLoaded(false);
        this.refreshAll();
    }

    /**
     * Share needs at least one selected id and network state 3. It records the statistic, leaves
     * select mode, and passes the keys to the member picker inside a TransponderNetDiskFileItem.
     */
    private void shareFiles() {
        int networkType = this.activity.getMainApp().getNetworkState().getState();
        ConcurrentObjectList<String> selectedIds = this.netdiskManager.getSelectedIds();
        if (selectedIds.size() > 0) {
            if (networkType != 3) {
                this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
            } else {
                StatisticsHelper.recordEvent(10077, 0);
                final String[] keys = new String[selectedIds.size()];
                selectedIds.forEach(new ConcurrentObjectList.IndexedConsumer<String>() {
                    @Override
                    public void accept(int index, String item) {
                        keys[index] = item;
                    }
                });
                this.netdiskManager.setListLoaded(false);
                this.refreshAll();

                TransponderNetDiskFileItem transItems = new TransponderNetDiskFileItem(keys);
                ActivitySwitcher.openSelectMember(this.activity, transItems);
            }
        }

    }

    /**
     * The requested tab goes to HeadBar.selectTab. Before onCreateView binds the tabs, it is only
     * stored as pending; applyPendingTab then stores it again, so it takes effect in loadData.
     */
    public void selectHeadTab(int target) {
        this.headBar.selectTab(target);
        this.headBar.applyPendingTab();
        this.refreshAll();
    }

    /**
     * Before onCreateView or after onDestroy, both file sub-views are null. In that case a clone
     * of the keys is kept for refreshData() to replay. Otherwise the saved keys are dropped and the
     * keys become the checked items of tab 0 or 1; tab 2 ignores them. keys must be non-null.
     */
    public void updateKeys(String[] keys) {
        if (this.companyNetdiskView == null && this.myNetdiskView == null) {
            this.savedKeyIds = keys.clone();
        } else {
            this.savedKeyIds = null;
            ConcurrentObjectList<String> items = new ConcurrentObjectList<>();

            for (String key : keys) {
                items.add(key);
            }

            switch (this.headBar.getCurrentTab()) {
                case 0:
                    this.myNetdiskView.setCheckedItems(items);
                    break;
                case 1:
                    this.companyNetdiskView.setCheckedItems(items);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Redraws the toolbar, the bottom bar and the current sub-view. refreshBars does the same
     * without the sub-view and the guide hint.
     */
    public void refreshAll() {
        this.updateActionBar();
        this.updateBottomBar();
        this.refreshSubView();
    }

    public void refreshBars() {
        this.updateActionBar();
        this.updateBottomBar();
    }

    /**
     * Does nothing without an activity or a head menu. In select mode the title counts the
     * selection and menu item 0 becomes a cancel label; otherwise the title follows the tab and
     * item 0 shows the upload icon.
     */
    private void updateActionBar() {
        if (this.activity != null && this.activity.getHeadMenu() != null) {
            HeadMenuHelper headMenu = this.activity.getHeadMenu();
            if (this.netdiskManager.isListLoaded()) {
                headMenu.setItemEnabled(1, false);
                headMenu.setItemEnabled(2, false);
                int count = this.netdiskManager.getSelectedIds().size();
                // Example: 0 selected gives the please-select text; 4 selected formats
                // has_select_item_count with 4.
                String selectedText = count == 0 ? this.activity.getStringRes(R.string.please_select) : String.format(this.activity.getStringRes(R.string.has_select_item_count), Integer.valueOf(count));
                this.activity.setToolbarTitle(selectedText);
                headMenu.setMenuItem(0, false, R.string.cancel);
            } else {
                int currentTab = this.headBar.getCurrentTab();
                String titleText;
                switch (currentTab) {
                    case 1:
                        // Tab 1 falls back to the generic title with no names. With root -1 it
                        // shows the first name in the map, and otherwise the name stored for
                        // currentFolderId.
                        if (this.companyNames.size() < 1) {
                            titleText = this.activity.getStringRes(R.string.company_file_netdisk);
                        } else if (this.currentFolderId == -1) {
                            titleText = this.companyNames.first();
                        } else {
                            titleText = this.companyNames.get(Integer.valueOf(this.currentFolderId));
                        }
                        break;
                    case 2:
                        titleText = this.activity.getStringRes(R.string.task_center);
                        break;
                    default:
                        titleText = this.activity.getStringRes(R.string.my_netdisk);
                        break;
                }

                this.activity.setToolbarTitle(titleText);
                // && binds tighter than ||, so tab 0 always enables upload, tab 1 needs canUpload,
                // and tab 2 never enables it.
                boolean menuEnabled = currentTab == 0 || currentTab == 1 && this.canUpload;
                headMenu.setMenuItem(0, true, R.drawable.ico_netdisk_upload);
                headMenu.setItemEnabled(0, menuEnabled);
                headMenu.setItemEnabled(1, currentTab == 0 || currentTab == 1);
                headMenu.setItemEnabled(2, false);
            }

            this.updateHeadArrow(false);
        }

    }

    private void updateBottomBar() {
        if (this.bottomBar != null) {
            // The tool buttons serve the file tabs in select mode; tab 2 uses deleteTaskLayout
            // instead, which is set at the end.
            boolean isSelectMode = this.netdiskManager.isListLoaded() && this.headBar.getCurrentTab() != 2;
            this.bottomBar.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
            if (isSelectMode) {
                ConcurrentObjectList<String> ids = this.netdiskManager.getSelectedIds();
                int count = ids.size();

                // scans up to the first selected folder; the position is not used
                for (int i = 0; i < count && this.netdiskManager.onMemberDelete(ids.get(i)).getFolderFlag() != 1; ++i) {
                }

                String keyID = this.netdiskManager.getCurKeyId();
                boolean isMyNetdisk = this.headBar.getCurrentTab() == 0;
                // This uses setVisible(int), where only View.VISIBLE (0) maps to true. INVISIBLE
                // therefore hides the button with GONE, like every other value.
                this.shareButton.setVisible(isMyNetdisk ? View.VISIBLE : View.INVISIBLE);
                if (isMyNetdisk) {
                    // Share is enabled for 1 to 19 selected ids; 20 or more disable it. Its
                    // enabled state is touched only on tab 0.
                    boolean canShare = count > 0 && count < 20;
                    this.shareButton.setEnabled(canShare);
                }

                // Rename and move need exactly one id, and download needs at least one; all three
                // are visible on tabs 0 and 1.
                this.renameButton.setVisible(isMyNetdisk || this.headBar.getCurrentTab() == 1);
                this.renameButton.setEnabled(count == 1);
                this.moveButton.setVisible(isMyNetdisk || this.headBar.getCurrentTab() == 1);
                this.moveButton.setEnabled(count == 1);
                this.downloadButton.setVisible(isMyNetdisk || this.headBar.getCurrentTab() == 1);
                this.downloadButton.setEnabled(count > 0);
                // Delete shows on tab 0, or on tab 1 when canUpload is true, and is enabled only
                // with at least one id.
                boolean canDelete = isMyNetdisk || this.headBar.getCurrentTab() == 1 && this.canUpload;
                this.deleteButton.setVisible(canDelete ? View.VISIBLE : View.INVISIBLE);
                this.deleteButton.setEnabled(canDelete && count > 0);
                this.settingButton.setVisible(View.GONE);
                // Short-circuit evaluation keeps ids.get(0) from running unless exactly one id is
                // selected. The button itself is hidden by the call just before.
                this.settingButton.setEnabled(count == 1 && this.netdiskManager.onMemberDelete(ids.get(0)).getFolderFlag() == 1);
                String deleteText;
                // Inside the "-2&-204&0" folder the delete button reads cancel-collect, which
                // matches the branch in the delete click handler.
                if (canDelete && "-2&-204&0".equals(keyID)) {
                    deleteText = this.activity.getStringRes(R.string.cancel_collect);
                } else {
                    deleteText = this.activity.getStringRes(R.string.delete);
                }

                this.deleteButton.setText(deleteText);
            }

            boolean isTaskSelectMode = this.netdiskManager.isListLoaded() && this.headBar.getCurrentTab() == 2;
            // deleteTaskLayout is bound in onCreateView together with bottomBar, which this block
            // already requires to be non-null.
            this.deleteTaskLayout.setVisibility(isTaskSelectMode ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Refreshes only the sub-view of the current tab, then checks whether the select guide should
     * appear.
     */
    private void refreshSubView() {
        switch (this.headBar.getCurrentTab()) {
            case 0:
                this.myNetdiskView.refreshTagState();
                break;
            case 1:
                this.companyNetdiskView.refreshTagState();
                break;
            case 2:
                this.transferView.refreshList();
                break;
            default:
                break;
        }

        this.showGuideHint();
    }

    private void showGuideHint() {
        // The guide runs only on tabs 0 and 1, and only while the account manager still reports it
        // as needed.
        boolean isGuideEnabled = this.headBar != null && (this.headBar.getCurrentTab() == 0 || this.headBar.getCurrentTab() == 1) && this.activity.getMainApp().getAccountMgr().isNeedShowGuide(this.activity, "guide_netdisk_select");
        if (isGuideEnabled) {
            FileItemData dirFile = this.netdiskManager.getDirInfo(this.netdiskManager.getCurKeyId());
            String keyId = "-1";
            // Picks the first child of the current folder that NetdiskListViewTest.isSelectable
            // accepts. With no folder info, no children, or notifyListeners() returning true,
            // keyId stays "-1" and no guide is shown.
            if (dirFile != null && !dirFile.notifyListeners() && dirFile.getChildCount() > 0) {
                int childCount = dirFile.getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    String childKey = dirFile.getDayItem(i).getKey();
                    if (NetdiskListViewTest.isSelectable(this.netdiskManager.getDirInfo(childKey))) {
                        keyId = childKey;
                        break;
                    }
                }
            }

            if (!"-1".equals(keyId)) {
                // The guide is marked as shown before the view lookup, so a missing adapter or row
                // still uses it up.
                this.activity.getMainApp().getAccountMgr().setGuideShown(this.activity, "guide_netdisk_select");
                final NetdiskListAdapter adapter = (this.headBar.getCurrentTab() == 0 ? this.myNetdiskView : this.companyNetdiskView).getCurrentAdapter();

                if (adapter != null) {
                    final String targetKey = keyId;
                    // Posted to the list view's queue, so findViewByKey runs later on the UI
                    // thread rather than inside this refresh.
                    adapter.getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            View target = adapter.findViewByKey(targetKey);
                            if (target != null) {
                                final SdkResources guide = (new SdkResources(NetdiskView.this.activity)).setHostView(NetdiskView.this.activity.canStop()).showAt(target, R.layout.highlight_info, new SdkResources.PositionCallback() {
                                    @Override
                                    public void position(float width, float height, RectF targetRect, SdkResources.Anchor anchor) {
                                        // Anchors the popup at the bottom edge of the target row.
                                        anchor.offset = targetRect.bottom;
                                    }
                                }, null, new SdkResources.ViewCallback() {
                                    @Override
                                    public void apply(View view) {
                                        View btn = view.findViewById(R.id.tv_confirm);
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                                        FrameLayout.LayoutParams pm = (FrameLayout.LayoutParams) view.getLayoutParams();
                                        // Places the confirm button 80 dp above the screen bottom,
                                        // measured from the popup's top margin. Example: with a
                                        // screen height of 1920 px, a topMargin of 600 px and 3 px
                                        // per dp, bottomY is 1320 and the button's top margin is
                                        // 1320 - 240 = 1080.
                                        int bottomY = ScreenInfo.getScreenHeight() - pm.topMargin;
                                        lp.setMargins(lp.leftMargin, bottomY - ScreenInfo.dipToPx(80.0F, NetdiskView.this.activity), lp.rightMargin, lp.bottomMargin);
                                        btn.setLayoutParams(lp);
                                    }
                                });
                                // The guide can be closed only through its confirm button.
                                guide.setCancelable(false);
                                guide.setButtonClick(R.id.tv_confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        guide.dismiss();
                                    }
                                });
                                guide.setDimmed(false);
                                guide.setMaskColor(-1728053248);
                                guide.show();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Refreshes the current tab's sub-view, syncs the hint dot, then replays any keys saved by
     * updateKeys.
     */
    @Override
    public void refreshData() {
        if (this.headBar != null) {
            switch (this.headBar.getCurrentTab()) {
                case 0:
                    this.myNetdiskView.refreshData();
                    break;
                case 1:
                    this.companyNetdiskView.refreshData();
                    break;
                case 2:
                    this.transferView.refreshData();
                    break;
                default:
                    break;
            }
        }

        if (this.newHintView != null) {
            // The hint flag is cleared in the manager whenever tab 2 is current, and kept as it
            // was on the other tabs.
            boolean ret = this.netdiskManager.isHintVisible() && this.headBar.getCurrentTab() != 2;
            this.netdiskManager.setHintVisible(ret);
            this.newHintView.setVisibility(ret ? View.VISIBLE : View.GONE);
        }

        if (this.savedKeyIds != null) {
            this.updateKeys(this.savedKeyIds);
        }

    }

    /**
     * Returns true when this view handled back, either by leaving select mode or because a file
     * tab's sub-view reports isEditing(). Tab 2, and any call before setup or after onDestroy,
     * returns false.
     */
    public boolean canGoBack() {
        boolean ret = false;
        if (this.headBar != null && this.netdiskManager != null) {
            if (this.netdiskManager.isListLoaded()) {
                this.netdiskManager.setListLoaded(false);
                this.refreshAll();
                Logger2.info("netDiskInfo", "netdiskView, canGoBack_check, reset selection mode.");
                ret = true;
            } else {
                switch (this.headBar.getCurrentTab()) {
                    case 0:
                        ret = this.myNetdiskView.isEditing();
                        break;
                    case 1:
                        ret = this.companyNetdiskView.isEditing();
                        break;
                    default:
                        break;
                }
            }
        }

        return ret;
    }

    /**
     * Wait changes are ignored while waitState is null, that is, before onCreateView and after
     * onDestroy.
     */
    private void setWaiting(boolean enable, int waitType) {
        if (this.waitState != null) {
            if (enable) {
                this.waitState.startWait(waitType);
            } else {
                this.waitState.cancelWait();
            }
        }

    }

    @Override
    protected void registerMessageHandler() {
        super.registerMessageHandler();
        // Channel 39 messages carry a MemberListPM, and the cases branch on its sub-command; most
        // of them read getMode() as the result code.
        this.registerListener(39, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM processMsg = MemberListPM.fromBundle(msg.getData());
                String keyID;
                int optRet;
                String shareUrl;
                boolean valid;
                boolean succeeded;
                int count;
                int successCount;
                int failCount;
                String resultText;
                String[] keyIDs;
                switch (processMsg.getSubCMD()) {
                    case 3:
                        keyID = processMsg.getStringAt(0);
                        optRet = processMsg.getMode();
                        // Error toasts show only while this activity is on top. The hint dot is
                        // turned on in either case when optRet is 0, it is not already on, and tab
                        // 2 is not current.
                        boolean isForeground = NetdiskView.this.activity.getMainApp().getActivityTracker().isTopActivity(NetdiskView.this.activity);
                        Logger2.info("netDiskInfo", "NetdiskView, onBackMgrHandle_download, keyID=" + keyID + ", optRet=" + optRet);
                        if (isForeground) {
                            if (optRet == 2) {
                                NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.not_enough_space_for_continue_download));
                            } else if (optRet == 3) {
                                NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.current_file_has_been_deleted));
                            }
                        }

                        if (optRet == 0 && !NetdiskView.this.netdiskManager.isHintVisible() && NetdiskView.this.headBar.getCurrentTab() != 2) {
                            NetdiskView.this.netdiskManager.setHintVisible(true);
                            NetdiskView.this.newHintView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        keyID = processMsg.getStringAt(0);
                        optRet = processMsg.getMode();
                        shareUrl = processMsg.getLabelAt(0);
                        if (NetdiskView.this.waitState != null) {
                            Logger2.info("netDiskInfo", "NetdiskView, onBackMsgHandle_fileShare, keyID=" + keyID + ", optRet=" + optRet + ", url=" + shareUrl + ", waitType=" + NetdiskView.this.waitState.getWaitType() + ", curKeyID=" + Arrays.toString(NetdiskView.this.waitState.getPendingKeys()));
                        }

                        // Ends only a type 1 wait whose single pending key equals the reply's key;
                        // a reply for another request leaves the dialog up.
                        if (NetdiskView.this.waitState != null && NetdiskView.this.waitState.getWaitType() == 1 && NetdiskView.this.waitState.matchesSingleKey(keyID)) {
                            NetdiskView.this.setWaiting(false, 0);
                            valid = optRet == 0 && !TextUtils.isEmpty(shareUrl);
                            if (!valid) {
                                NetdiskView.this.activity.showToastRes(R.string.fail_to_get_share_url);
                            }
                        }
                        break;
                    case 7:
                        optRet = processMsg.getMode();
                        keyIDs = processMsg.getStrings();
                        if (NetdiskView.this.waitState != null) {
                            Logger2.info("netDiskInfo", "NetdiskView, onBackMsgHandle_fileDelete, keyIDs=" + StringUtils.joinStringArray(keyIDs) + ", optRet=" + optRet + ", waitType=" + NetdiskView.this.waitState.getWaitType() + ", curKeyIDs=" + Arrays.toString(NetdiskView.this.waitState.getPendingKeys()));
                        }

                        // The delete result is reported only when the reply's keys equal the
                        // pending keys, in any order.
                        if (NetdiskView.this.waitState != null && NetdiskView.this.waitState.getWaitType() == 2 && NetdiskView.this.waitState.matchesKeys(keyIDs)) {
                            NetdiskView.this.setWaiting(false, 0);
                            succeeded = optRet == 0;
                            if (succeeded) {
                                NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.success_to_delete_file));
                            } else {
                                NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.fail_to_delete_file));
                            }
                        }
                        break;
                    case 12:
                        optRet = processMsg.getMode();
                        if (optRet == 0) {
                            StatisticsHelper.recordEvent(10078, 0);
                            // A successful result records the statistic and turns on the hint dot
                            // unless it is already on or tab 2 is current.
                            if (!NetdiskView.this.netdiskManager.isHintVisible() && NetdiskView.this.headBar.getCurrentTab() != 2) {
                                NetdiskView.this.netdiskManager.setHintVisible(true);
                                NetdiskView.this.newHintView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 16:
                        if (NetdiskView.this.progressDialog != null && NetdiskView.this.progressDialog.isShowing()) {
                            optRet = processMsg.getMode();
                            NetdiskView.this.progressDialog.dismiss();
                            if (optRet != 0) {
                                NetdiskView.this.activity.showToastRes(R.string.fail_to_create_folder);
                            } else {
                                NetdiskView.this.activity.showToastRes(R.string.create_success);
                            }
                        }
                        break;
                    case 20:
                        optRet = processMsg.getMode();
                        keyIDs = processMsg.getStrings();
                        if (NetdiskView.this.waitState != null) {
                            Logger2.info("netDiskInfo", "NetdiskView, onBackMsgHandle_fileCollect, keyIDs=" + StringUtils.joinStringArray(keyIDs) + ", optRet=" + optRet + ", waitType=" + NetdiskView.this.waitState.getWaitType() + ", curKeyID=" + Arrays.toString(NetdiskView.this.waitState.getPendingKeys()));
                        }

                        if (NetdiskView.this.waitState != null && NetdiskView.this.waitState.getWaitType() == 3 && NetdiskView.this.waitState.matchesKeys(keyIDs)) {
                            NetdiskView.this.setWaiting(false, 0);
                            // Counts checked entries as successes. Example: count 5 with 3 checked
                            // gives the mixed text with 3 and 2. A count of 1, or 0, takes the
                            // all-success branch and shows the prefix alone, since the number is
                            // added only above 1.
                            count = processMsg.getCount();
                            successCount = 0;

                            for (int i = 0; i < count; ++i) {
                                if (processMsg.getCheckedAt(i)) {
                                    ++successCount;
                                }
                            }

                            failCount = count - successCount;
                            if (count == successCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.collect_file_success_prefix) + (successCount <= 1 ? "" : successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else if (count == failCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.collect_file_fail_prefix) + (failCount <= 1 ? "" : failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.collect_file_success_prefix) + successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix) + ", " + NetdiskView.this.activity.getStringRes(R.string.collect_file_fail_prefix) + failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix);
                            }

                            NetdiskView.this.activity.showToast(resultText);
                        }
                        break;
                    case 21:
                        optRet = processMsg.getMode();
                        keyIDs = processMsg.getStrings();
                        if (NetdiskView.this.waitState != null) {
                            Logger2.info("netDiskInfo", "NetdiskView, SUB_CANCEL_SHARE_FILE, keyIDs=" + Arrays.toString(keyIDs) + ", optRet=" + optRet + ", waitType=" + NetdiskView.this.waitState.getWaitType() + ", curKeyID=" + Arrays.toString(NetdiskView.this.waitState.getPendingKeys()));
                        }

                        // Uses the same counting and text rules as sub-command 20, with the
                        // cancel-share prefixes.
                        if (NetdiskView.this.waitState != null && NetdiskView.this.waitState.getWaitType() == 4 && NetdiskView.this.waitState.matchesKeys(keyIDs)) {
                            NetdiskView.this.setWaiting(false, 0);
                            count = processMsg.getCount();
                            successCount = 0;

                            for (int i = 0; i < count; ++i) {
                                if (processMsg.getCheckedAt(i)) {
                                    ++successCount;
                                }
                            }

                            failCount = count - successCount;
                            if (count == successCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_share_success_prefix) + (successCount <= 1 ? "" : successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else if (count == failCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_share_fail_prefix) + (failCount <= 1 ? "" : failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_share_success_prefix) + successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix) + ", " + NetdiskView.this.activity.getStringRes(R.string.cancel_share_fail_prefix) + failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix);
                            }

                            NetdiskView.this.activity.showToast(resultText);
                        }
                        break;
                    case 22:
                        NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.transfer_in_mobile_network));
                        break;
                    case 24:
                        optRet = processMsg.getMode();
                        keyIDs = processMsg.getStrings();
                        if (NetdiskView.this.waitState != null) {
                            Logger2.info("netDiskInfo", "NetdiskView, onBackMsgHandle_cancelFileCollect, keyIDs=" + Arrays.toString(keyIDs) + ", optRet=" + optRet + ", waitType=" + NetdiskView.this.waitState.getWaitType() + ", curKeyID=" + Arrays.toString(NetdiskView.this.waitState.getPendingKeys()));
                        }

                        // Only the wait type is checked here; the reply's keys are not compared
                        // with the pending keys.
                        if (NetdiskView.this.waitState != null && NetdiskView.this.waitState.getWaitType() == 5) {
                            NetdiskView.this.setWaiting(false, 0);
                            count = processMsg.getCount();
                            successCount = 0;

                            for (int i = 0; i < count; ++i) {
                                if (processMsg.getCheckedAt(i)) {
                                    ++successCount;
                                }
                            }

                            failCount = count - successCount;
                            if (count == successCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_collect_success) + (successCount <= 1 ? "" : successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else if (count == failCount) {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_collect_fail) + (failCount <= 1 ? "" : failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix));
                            } else {
                                resultText = NetdiskView.this.activity.getStringRes(R.string.cancel_collect_success) + successCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix) + ", " + NetdiskView.this.activity.getStringRes(R.string.cancel_collect_fail) + failCount + NetdiskView.this.activity.getStringRes(R.string.collect_file_postfix);
                            }

                            NetdiskView.this.activity.showToast(resultText);
                        }
                        break;
                    case 31:
                        // Shows the summary as a toast only when it is not empty.
                        String summary = processMsg.getSummary();
                        if (!TextUtils.isEmpty(summary)) {
                            NetdiskView.this.activity.showToast(summary);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                boolean enabled = false;
                UserInfoMessage processMsg = UserInfoMessage.fromBundle(msg.getData());
                // Applies only to sub-command 31 for the current root. Any getUploadPdl value
                // other than BooleanExtended.TRUE disables upload. Only the toolbar is redrawn, so
                // the delete button follows at the next bottom-bar update.
                if (processMsg.getSubCMD() == 31 && processMsg.getEnterpriseId(0) == NetdiskView.this.currentFolderId) {
                    if (processMsg.getUploadPdl(0) == BooleanExtended.TRUE) {
                        enabled = true;
                    }

                    NetdiskView.this.canUpload = enabled;
                    NetdiskView.this.updateActionBar();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first. Each sub-view is then destroyed and nulled, waitState dismisses
        // its dialog, and the refresh listener is detached before the manager reference is
        // dropped. With the file sub-views null, later updateKeys calls only save keys.
        super.onDestroy();
        if (this.myNetdiskView != null) {
            this.myNetdiskView.onDestroyView();
            this.myNetdiskView = null;
        }

        if (this.companyNetdiskView != null) {
            this.companyNetdiskView.onDestroyView();
            this.companyNetdiskView = null;
        }

        if (this.transferView != null) {
            this.transferView.onDestroyView();
            this.transferView = null;
        }

        if (this.waitState != null) {
            this.waitState.clear();
            this.waitState = null;
        }

        if (this.netdiskManager != null) {
            this.netdiskManager.setRefreshListener((NetdiskFileListFG.RefreshListener) null);
            this.netdiskManager = null;
        }

        this.headBar = null;
        this.rootLayout = null;
        this.bottomBar = null;
        this.downloadButton = null;
        this.shareButton = null;
        this.deleteButton = null;
        this.settingButton = null;
        this.activity = null;
    }

    /**
     * Groups the four views of one bottom tool, so visibility and enabled state change together;
     * clicks go to the inner layout only.
     */
    private static class ToolButton {
        private RelativeLayout outerLayout = null;
        private RelativeLayout innerLayout = null;
        private ImageView iconView = null;
        private TextView textView = null;

        ToolButton(View host, int rootId, int layoutId, int iconId, int textId) {
            this.outerLayout = (RelativeLayout) host.findViewById(rootId);
            this.innerLayout = (RelativeLayout) host.findViewById(layoutId);
            this.iconView = (ImageView) host.findViewById(iconId);
            this.textView = (TextView) host.findViewById(textId);
        }

        void setClickListener(View.OnClickListener clickListener) {
            this.innerLayout.setOnClickListener(clickListener);
        }

        /**
         * Applies the same visibility to all four views; false uses GONE.
         */
        void setVisible(boolean visible) {
            this.innerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.outerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.textView.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setVisible(int visible) {
            this.setVisible(visible == 0);
        }

        void setText(String text) {
            this.textView.setText(text);
        }

        void setEnabled(boolean enabled) {
            this.innerLayout.setEnabled(enabled);
            this.outerLayout.setEnabled(enabled);
            this.textView.setEnabled(enabled);
            this.iconView.setEnabled(enabled);
        }
    }

    /**
     * Selection state for the three head tabs. currentTab is -1 until the first selection, and
     * pendingTab holds a request made before bindViews, or -1 for none.
     */
    private static class HeadBar {
        private BaseActivity activity;
        private int currentTab;
        private HashList<Integer, NetdiskView.HeadBar.HeadBarTab> tabs = null;
        private NetdiskView.HeadBar.TabListener tabListener = null;
        private int pendingTab = -1;

        HeadBar(BaseActivity activity) {
            this.activity = activity;
            this.currentTab = -1;
        }

        /**
         * Creates tabs 0, 1 and 2 with their layouts; clicking a tab calls selectTab with that
         * tab's index.
         */
        void bindViews(View host) {
            this.tabs = new HashList<>();
            this.tabs.append(Integer.valueOf(0), new HeadBarTab(host, 0, R.id.rl_my_netdisk, R.id.iv_my_netdisk, R.id.tv_my_netdisk));
            this.tabs.append(Integer.valueOf(1), new HeadBarTab(host, 1, R.id.rl_company_files, R.id.iv_company_files, R.id.tv_company_files));
            this.tabs.append(Integer.valueOf(2), new HeadBarTab(host, 2, R.id.rl_task_center, R.id.iv_task_center, R.id.tv_task_center));

            for (int i = 0; i < this.tabs.size(); ++i) {
                final int tabType = this.tabs.keyAt(i).intValue();
                final HeadBar.HeadBarTab tab = this.tabs.getAt(i);
                tab.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.debug("netDiskInfo", "HeadBarTypeClick, type=" + tabType);
                        HeadBar.this.selectTab(tab.tabIndex);
                    }
                });
            }

        }

        /**
         * A pending request wins. Otherwise tab 0 is chosen only if no tab is current yet, so
         * later calls change nothing.
         */
        void applyPendingTab() {
            if (this.pendingTab != -1) {
                this.selectTab(this.pendingTab);
            } else if (this.currentTab == -1) {
                this.selectTab(0);
            }

        }

        int getCurrentTab() {
            return this.currentTab;
        }

        void setTabListener(HeadBar.TabListener tabListener) {
            this.tabListener = tabListener;
        }

        /**
         * Reselecting the current tab only drops any pending request and fires no callback.
         * Example: moving from 0 to 2 runs onTabUnselected(0) and turns tab 0's text gray, then
         * sets currentTab to 2, runs onTabSelected(2) and highlights tab 2's text. Passing -1
         * unselects without selecting another tab.
         */
        void selectTab(int target) {
            if (this.currentTab == target) {
                this.pendingTab = -1;
            } else if (this.tabs == null) {
                this.pendingTab = target;
            } else {
                if (this.currentTab != -1) {
                    if (this.tabListener != null) {
                        this.tabListener.onTabUnselected(this.currentTab);
                    }

                    this.tabs.get(Integer.valueOf(this.currentTab)).updateTextColor(this.activity, false);
                }

                this.pendingTab = -1;
                this.currentTab = target;
                if (this.currentTab != -1) {
                    if (this.tabListener != null) {
                        this.tabListener.onTabSelected(this.currentTab);
                    }

                    this.tabs.get(Integer.valueOf(this.currentTab)).updateTextColor(this.activity, true);
                }

            }
        }

        private interface TabListener {
            void onTabUnselected(int index);

            void onTabSelected(int index);
        }

        private class HeadBarTab {
            int tabIndex;
            RelativeLayout layout;
            ImageView icon;
            TextView text;

            HeadBarTab(View host, int index, int rootId, int iconId, int textId) {
                this.tabIndex = index;
                this.layout = (RelativeLayout) host.findViewById(rootId);
                this.icon = (ImageView) host.findViewById(iconId);
                this.text = (TextView) host.findViewById(textId);
            }

            /**
             * Only the text color follows selection; the icon is left as it is.
             */
            void updateTextColor(BaseActivity activity, boolean isSelected) {
                this.text.setTextColor(activity.getColorRes(isSelected ? R.color.net_disk_btn_pressed : R.color.net_disk_btn_gray));
            }
        }
    }

    /**
     * Tracks the one request the screen is waiting on. waitType 0 means none and 1 to 6 choose the
     * dialog text; pendingKeys are the keys a reply must match.
     */
    private class WaitState {
        private int waitType = 0;
        private String[] pendingKeys = null;
        private WaitDialog progressDialog = null;

        WaitState() {
        }

        /**
         * Used by onDestroy: drops the keys, dismisses any showing dialog and forgets the dialog.
         */
        void clear() {
            this.pendingKeys = null;
            this.cancelWait();
            this.progressDialog = null;
        }

        int getWaitType() {
            return this.waitType;
        }

        void resetWaitType() {
            this.waitType = 0;
            this.pendingKeys = null;
        }

        void setPendingKeys(String[] keyIDs) {
            this.pendingKeys = keyIDs;
        }

        String[] getPendingKeys() {
            return this.pendingKeys;
        }

        /**
         * True only when there is exactly one pending key and it equals keyID; keyID must not be
         * null.
         */
        boolean matchesSingleKey(String keyID) {
            return this.pendingKeys != null && this.pendingKeys.length == 1 && keyID.equals(this.pendingKeys[0]);
        }

        /**
         * Needs equal lengths, and every pending key must be present in keyIDs. Both arrays are
         * sorted in place first, so pendingKeys and the caller's array end up reordered. Example:
         * pending [b, a] and reply [a, b] match; a reply of three keys fails at once.
         */
        boolean matchesKeys(String[] keyIDs) {
            boolean result = false;
            if (this.pendingKeys != null && keyIDs != null && this.pendingKeys.length == keyIDs.length) {
                Arrays.sort(this.pendingKeys);
                Arrays.sort(keyIDs);

                for (String pendingKey : this.pendingKeys) {
                    boolean hasID = false;

                    for (String curID : keyIDs) {
                        if (pendingKey.equals(curID)) {
                            hasID = true;
                            break;
                        }
                    }

                    if (!hasID) {
                        return result;
                    }
                }

                result = true;
            }

            return result;
        }

        void cancelWait() {
            this.resetWaitType();
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

        }

        /**
         * Any earlier wait is cancelled first, which also clears pendingKeys, so callers set keys
         * after this call. The dialog is created once and reused; an unknown type sets waitType
         * but shows nothing.
         */
        void startWait(int type) {
            this.cancelWait();
            this.waitType = type;
            if (this.progressDialog == null) {
                this.progressDialog = new WaitDialog(NetdiskView.this.activity);
            }

            switch (type) {
                case 1:
                    this.showRequestShareUrlWaiting();
                    break;
                case 2:
                    this.showDeleteWaiting();
                    break;
                case 3:
                    this.showCollectWaiting();
                    break;
                case 4:
                    this.showCancelShareWaiting();
                    break;
                case 5:
                    this.showCancelCollectWaiting();
                    break;
                case 6:
                    this.showShareUrlWaiting();
                    break;
                default:
                    break;
            }

        }

        /**
         * Each show method passes 5000 as the timing value. Cancelling or timing out resets the
         * wait type, so a late reply no longer matches, and a timeout also shows that type's
         * timeout toast.
         */
        private void showCancelCollectWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.being_cancel_collect), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.cancel_collect_timeout));
                    return true;
                }
            });
        }

        private void showRequestShareUrlWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.is_requesting_file_share_url), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.request_share_url_timeout));
                    return true;
                }
            });
        }

        /**
         * Shows the share-url waiting text, and the cancel-share failure prefix on timeout.
         */
        private void showCancelShareWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.is_requesting_file_share_url), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.cancel_share_fail_prefix));
                    return true;
                }
            });
        }

        private void showDeleteWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.is_deleting_files), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.delete_file_timeout));
                    return true;
                }
            });
        }

        private void showCollectWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.is_collecting_files), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.collect_file_timeout));
                    return true;
                }
            });
        }

        private void showShareUrlWaiting() {
            this.progressDialog.showTimingCancelable(NetdiskView.this.activity.getStringRes(R.string.is_requesting_file_share_url), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    WaitState.this.resetWaitType();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    WaitState.this.resetWaitType();
                    NetdiskView.this.activity.showToast(NetdiskView.this.activity.getStringRes(R.string.request_share_url_timeout));
                    return true;
                }
            });
        }
    }
}
