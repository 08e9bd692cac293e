/*
 * Browses a netdisk folder tree as a pull-to-refresh list. currentKeyId is the folder on screen,
 * and keyHistory is the stack of folders above it, oldest first. keyHistoryView keeps a scroll
 * position for each of those keys. Every navigation follows the same steps: switchCurKeyId,
 * adapter.loadList, requests to the data manager for the children, then refreshView. Replies
 * arrive as message 39 with sub-command 1 and update the current key's FileItemData. updateView
 * then shows one of the progress, error, empty or list layouts. Multi-select mode is the data
 * manager's isListLoaded flag and is entered by a long click. A current key of "-1" disables most
 * actions. listView and keyHistoryView are created only in onCreateView, and keyHistory only in
 * enterRoot or setRootKey.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.adapter.netdisk.NetdiskListAdapter;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScrollPositionCache;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.list.JsEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NetdiskListView extends BaseView implements JsEventListener {

    private NetdiskActivity activity = null;
    private NetdiskFileListFG dataManager = null;

    private SubNetdiskView subView = null;

    /**
     * Stays "-1" until enterRoot or setRootKey assigns a root.
     */
    private String rootKeyId = "-1";
    private String currentKeyId = "";
    /**
     * The keys of the folders entered before the current one, in order of entry.
     */
    private ConcurrentObjectList<String> keyHistory = null;
    /**
     * Created in onCreateView and bound to listView. It stores one scroll position for each key
     * pushed onto keyHistory.
     */
    private ScrollPositionCache<String> keyHistoryView = null;

    private PullToRefreshListView listContainer = null;
    private ListView listView = null;
    private NetdiskListAdapter adapter = null;
    private RelativeLayout progressLayout = null;
    private RelativeLayout noDataLayout = null;
    private RelativeLayout netErrorLayout = null;
    private TextView retryButton = null;

    /**
     * Holds the load-more footer and the state of the pull-to-refresh header. Created in
     * onCreateView.
     */
    private FooterHolder footer = null;

    public NetdiskListView() {
        super();
        setLayoutResId(R.layout.netdisk_list_layout);

    }

    @Override
    public void attachActivity(BaseActivity baseAct) {
        // Re-attaching the same activity does nothing, so the existing adapter and its list are
        // kept.
        if (this.activity != baseAct) {
            super.attachActivity(baseAct);
            this.activity = (NetdiskActivity) baseAct;
            this.dataManager = this.activity.getMainApp().getFileSyncMgr();
            this.adapter = new NetdiskListAdapter(this.activity, null);
        }
    }

    SubNetdiskView getSubView() {
        return this.subView;
    }

    /**
     * Resets to a new root with empty history and reloads the adapter, but sends no requests. Only
     * the reply handler calls it.
     */
    private void setRootKey(String rootKey) {
        this.rootKeyId = rootKey;
        this.currentKeyId = this.rootKeyId;
        this.keyHistory = new ConcurrentObjectList<String>();
        adapter.loadList(this.currentKeyId);

    }

    public String getCurrentKeyId() {
        return this.currentKeyId;
    }

    public String getRootKeyId() {
        return rootKeyId;
    }

    public ConcurrentObjectList<String> getKeyHistory() {
        return this.keyHistory;
    }

    /**
     * Every entry except the last becomes history, and the last becomes the current key; for
     * example [A, B, C] gives history [A, B] and current C. removeLast also shortens the list the
     * caller passed in. Each restored key is stored with the list's present scroll position.
     */
    public void restoreHistory(ConcurrentObjectList<String> history) {
        if (history != null && history.size() > 0) {
            this.keyHistory.clear();
            this.keyHistoryView.clear();
            for (int i = 0; i < history.size() - 1; i++) {
                this.keyHistory.add(history.get(i));
                this.keyHistoryView.saveScrollPosition(history.get(i));
            }
            this.currentKeyId = history.removeLast();

            this.dataManager.switchCurKeyId(this.currentKeyId, this);

            adapter.loadList(this.currentKeyId);

            // onMemberDelete is the call used throughout this class to fetch the FileItemData for
            // a key.
            FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
            // The first page is requested only when neither notifyListeners nor isChanged is true
            // for the item. The known child ids are fetched in every case.
            if (!curItem.notifyListeners() && !curItem.isChanged()) {
                curItem.getOrCreateDayItem(1);
                this.dataManager.requestChildList(this.activity, this.currentKeyId, true);
            }
            this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
            this.refreshView();
        }
    }

    @Override
    public void onShow() {
        // These two calls run even when no folder is selected, so the bars always reflect the
        // current key.
        this.dataManager.switchCurKeyId(this.currentKeyId, this);
        this.getSubView().getNetdiskView().refreshAll();

        if ("-1".equals(this.currentKeyId)) {
            return;
        }

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);

        // The first show may request both a refresh and a child list. Later shows only re-fetch
        // the children already known.
        if (this.isFirstShow()) {
            if (!curItem.notifyListeners() && !curItem.isChanged()) {
                curItem.getOrCreateDayItem(1);

                this.refreshView();
                this.dataManager.requestChildListRefresh(this.activity, this.currentKeyId, true);
                this.dataManager.requestChildList(this.activity, this.currentKeyId, true);
            }
        } else {
            this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
        }
    }

    /**
     * Starts browsing at rootKey with empty history. Unlike setRootKey, it also sends the
     * child-list requests and redraws the view.
     */
    public void enterRoot(String rootKey) {
        this.rootKeyId = rootKey;
        this.currentKeyId = this.rootKeyId;
        this.keyHistory = new ConcurrentObjectList<String>();
        adapter.loadList(this.currentKeyId);

        this.dataManager.switchCurKeyId(this.currentKeyId, this);
        adapter.loadList(this.currentKeyId);

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
        if (!curItem.notifyListeners() && !curItem.isChanged()) {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildListRefresh(this.activity, this.currentKeyId, true);
            this.dataManager.requestChildList(this.activity, this.currentKeyId, true);
        }
        this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
        this.refreshView();
    }

    /**
     * Pushes the current key and its scroll position before switching. This lets backToParent and
     * jumpToHistory restore them later. A child key of "-1" is rejected.
     */
    void moveForward(String childKeyID) {
        if ("-1".equals(childKeyID)) {
            Logger2.info("netDiskInfo", "view, moveForward, fail. childKeyID=" + childKeyID);
            return;
        }

        Logger2.info("netDiskInfo",
                "view, moveForword, success. " + this.currentKeyId + " -> " + childKeyID);

        this.keyHistory.add(currentKeyId);
        // 滚动位置记录
        this.keyHistoryView.saveScrollPosition(currentKeyId);
        this.currentKeyId = childKeyID;
        this.dataManager.switchCurKeyId(this.currentKeyId, this);

        adapter.loadList(this.currentKeyId); // 向下到新的一层

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
        if (!curItem.notifyListeners() && !curItem.isChanged()) {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildList(this.activity, this.currentKeyId, true);
        }
        this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
        this.refreshView();
    }

    /**
     * Returns false for an index outside the history. Otherwise the key at that index becomes the
     * current folder.
     */
    public boolean jumpToHistory(int index) {
        if (index < 0 || index >= this.keyHistory.size()) {
            return false;
        }
        String prevKeyId = this.keyHistory.get(index);
        while (this.keyHistory.size() > index) {
            this.keyHistory.getFirst();
        }
        this.currentKeyId = prevKeyId;

        this.dataManager.switchCurKeyId(this.currentKeyId, this);

        adapter.loadList(this.currentKeyId);
        // Restored after loadList, so the saved position applies to the new folder's rows.
        keyHistoryView.restoreScrollPosition(this.activity, this.currentKeyId);

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
        this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
        this.refreshView();
        return true;
    }

    /**
     * Fails, returning false, when no folder is selected, when already at the root, or when the
     * history is empty.
     */
    public boolean backToParent() {
        if ("-1".equals(this.currentKeyId)) {
            Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + this.currentKeyId);
            return false;
        }

        if (this.currentKeyId.equals(this.rootKeyId) || this.keyHistory.size() == 0) {
            Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + this.currentKeyId);
            return false;
        }

        Logger2.info("netDiskInfo", "view, goBack, success. " + this.currentKeyId + " -> "
                + this.keyHistory.removeLast());
        this.currentKeyId = this.keyHistory.removeLast(); // 返回到上一层
        this.keyHistory.getFirst();
        this.dataManager.switchCurKeyId(this.currentKeyId, this);

        adapter.loadList(this.currentKeyId);
        keyHistoryView.restoreScrollPosition(this.activity, this.currentKeyId);

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
        this.dataManager.requestFilesByIds(this.activity, curItem.getChildKeys(), false);
        this.refreshView();
        return true;
    }

    /**
     * Passing null makes updateView decide errors from the item's own state rather than from a
     * reply's mode.
     */
    public void refreshView() {
        this.updateView((MemberListPM) null);
    }

    /**
     * Exactly one of the progress, error, empty and list layouts is left visible. It returns early
     * with no folder selected or before onCreateView has run.
     */
    void updateView(MemberListPM pm) {
        // 没有选中目录
        if ("-1".equals(this.currentKeyId) || this.listView == null) {
            return;
        }

        FileItemData curItem = this.dataManager.onMemberDelete(this.currentKeyId);
        boolean progress = curItem.startLoading() == 1;

        this.progressLayout.setVisibility(progress ? View.VISIBLE : View.GONE);

        int totalCount = curItem.getChildCount();
        // A sub-command 1 reply adds its count to the children already held. For example, 0
        // children plus a count of 20 gives 20, so the list shows instead of the empty layout.
        if (pm != null && pm.getSubCMD() == 1) {
            totalCount += pm.getCount();
        }

        // With a reply, an error needs a non-zero mode and nothing to show. Without a reply, it
        // needs startLoading() to return 4.
        boolean error = !progress && ((pm != null && pm.getMode() != 0 && totalCount == 0)
                || (pm == null && curItem.startLoading() == 4));
        this.netErrorLayout.setVisibility(error ? View.VISIBLE : View.GONE);

        boolean noData = !progress && !error && totalCount == 0;
        this.noDataLayout.setVisibility(noData ? View.VISIBLE : View.GONE);

        boolean data = !progress && !error && !noData;
        this.listContainer.setVisibility(data ? View.VISIBLE : View.GONE);

        if (data) {
            if (!curItem.notifyListeners() && curItem.stopLoading() == 2) {
                this.footer.updateRefreshState(true, true);
            }
            // Ends the pull-to-refresh header in three cases: the pull was started for another
            // key, or the item's state no longer equals 2 through whichever of its two getters
            // applies.
            if (!this.footer.getFooterKeyId().equals(this.currentKeyId)
                    || (curItem.notifyListeners() && curItem.startLoading() != 2)
                    || (!curItem.notifyListeners() && curItem.stopLoading() != 2)) {
                this.footer.updateRefreshState(false, false);
            }
            // The load-more footer is shown only while startLoading() returns 3.
            this.footer.setFooterVisible(curItem.startLoading() == 3);
            if (this.adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds only the base layout, without the list wiring done in onCreateView.
     */
    View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.listContainer = (PullToRefreshListView) this.rootView.findViewById(R.id.lv);
        this.progressLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_progress);
        this.noDataLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_no_data);
        this.netErrorLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_net_error);
        this.retryButton = (TextView) this.rootView.findViewById(R.id.tv_btn_retry);

        this.footer = new FooterHolder();

        this.listContainer.setShowIndicator(false);
        // Refresh is triggered only by pulling down from the top of the list.
        this.listContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listContainer.setFrictionValue((float) 2.0);
        // 设置页面刷新风格
        this.listContainer.setEnableRefreshListener(true);
        this.listContainer.getLoadingLayoutProxy().setLoadingTextVisibility(true);
        this.listContainer.getLoadingLayoutProxy().setRefreshingLabel(
                this.activity.getStringRes(R.string.data_is_refreshing));
        this.listContainer.getLoadingLayoutProxy().setReleaseLabel(
                this.activity.getStringRes(R.string.release_to_refresh));

        this.listView = this.listContainer.getRefreshableView();
        this.listView.setAdapter(this.adapter);
        this.adapter.setListView(this.listView);

        // Must come after listView is set, because the cache reads and restores positions on this
        // list.
        this.keyHistoryView = new ScrollPositionCache<String>(listView);
        // add listener
        this.listContainer.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
            }
        });

        this.listContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> view) {
                // Ends the refresh at once when no folder is selected, so the header does not stay
                // open.
                if ("-1".equals(currentKeyId)) {
                    listContainer.onRefreshComplete();
                    return;
                }

                FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                // If notifyListeners is true, the pull is closed without sending a second request.
                // Otherwise the footer remembers which key this pull belongs to, so updateView can
                // close it later.
                if (curItem.notifyListeners()) {
                    listContainer.onRefreshComplete(); // 正在刷新数据
                } else {
                    footer.setFooterKeyId(currentKeyId);
                    // 设置为刷新状态
                    curItem.getOrCreateDayItem(2);
                    dataManager.requestChildList(activity, currentKeyId, true);
                }
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long id) {
                if ("-1".equals(currentKeyId)) {
                    return;
                }

                FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                // 列表头占第 0 项
                FileItemData childVD = curItem.getDayItem(index - 1);

                Logger2.debug("netDiskInfo", "listViewOnItemClick, curKeyID=" + currentKeyId
                        + ", index=" + (index - 1) + ", childVD=" + (childVD == null ? "null" : childVD.getKey()));

                if (childVD == null) {
                    return;
                }

                String childKeyId = childVD.getKey();
                // Keys that pass isValidKey are opened as folders, or refused with a toast in
                // multi-select mode. Other rows are toggled in multi-select mode, entered when
                // their folder flag is non-zero, or opened in the detail screen.
                if (TransferTask.isValidKey(childKeyId)) {
                    if (dataManager.isListLoaded()) {
                        activity.showToast(activity
                                .getStringRes(R.string.multi_choose_in_dir_is_not_supported));
                    } else {
                        moveForward(childKeyId);
                    }
                } else if (dataManager.isListLoaded()) {
                    // multi select
                    boolean select = !dataManager.isSelected(childKeyId);
                    if (select) {
                        int count = dataManager.getSelectedIds().size();
                        if (count >= Integer.MAX_VALUE) {
                            activity.showToast(activity
                                    .getStringRes(R.string.select_netfile_9_at_most));
                        } else {
                            dataManager.addSelected(childKeyId);
                            adapter.sendKeyUpdate(childKeyId);
                        }
                    } else {
                        dataManager.removeSelected(childKeyId);
                        adapter.sendKeyUpdate(childKeyId);
                    }
                    // Refreshes the bars after every toggle, so selection-dependent controls match
                    // the selected ids.
                    subView.getNetdiskView().refreshBars();
                } else if (childVD.getFolderFlag() != 0) {
                    moveForward(childKeyId);
                } else {
                    ActivitySwitcher.openNetdiskDetail(activity, childKeyId);
                }
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int index, long id) {

                if ("-1".equals(currentKeyId)) {
                    return false;
                }

                // Long clicks are ignored while multi-select mode is already on.
                if (dataManager.isListLoaded()) {
                    return false;
                }

                FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                FileItemData childVD = curItem.getDayItem(index - 1);

                Logger2.debug(
                        "netDiskInfo",
                        "listViewOnItemLongClick, curKeyID=" + currentKeyId + ", index=" + (index - 1)
                                + ", childVD=" + (childVD == null ? "null" : childVD.getKey()));
                if (childVD == null) {
                    return false;
                }

                String childVDKey = childVD.getKey();
                // Rows that pass isValidKey, rows whose size fails isInvalidSize, and rows with a
                // folder flag other than 0 or 1 cannot start multi-select.
                if (TransferTask.isValidKey(childVDKey)
                        || TransferTask.isInvalidSize(childVD.getFileSize())) {
                    return false;
                }
                if (childVD.getFolderFlag() != 0 && childVD.getFolderFlag() != 1) {
                    return false;
                }

                // Turns on multi-select with the pressed row already selected, then redraws
                // everything through refreshAll.
                dataManager.setListLoaded(true);
                if (childVD.getFolderFlag() == 0 || childVD.getFolderFlag() == 1) {
                    dataManager.addSelected(childVDKey);
                }

                subView.getNetdiskView().refreshAll();
                return true;
            }

        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // More rows are requested only when the last row is visible and the list is not at
                // its top. For example, firstVisibleItem 10 with 8 visible rows and 18 in total
                // passes this check.
                if (totalItemCount == 0
                        || firstVisibleItem == 0
                        || firstVisibleItem + visibleItemCount != totalItemCount
                        || "-1".equals(currentKeyId)) {
                    return;
                }

                FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                if (curItem.notifyListeners()) {
                    return; // 正在刷新数据
                }

                // The next page (false) is requested only when hasMore() returns false. The footer
                // is shown right away so the user sees it loading.
                if (!curItem.hasMore()) {
                    curItem.getOrCreateDayItem(3);
                    footer.setFooterVisible(true);
                    dataManager.requestChildList(activity, currentKeyId, false);
                }
            }
        });

        this.retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("-1".equals(currentKeyId)) {
                    return;
                }

                FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                if (curItem.notifyListeners()) {
                    return; // 正在刷新数据
                }

                // Retry is skipped while notifyListeners is true. Otherwise it asks for the first
                // page again and redraws, which brings back the progress layout.
                curItem.getOrCreateDayItem(1);
                dataManager.requestChildList(activity, currentKeyId, true);
                refreshView();
            }
        });

        return rootView;
    }

    public NetdiskListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(39, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();

                switch (subCMD) {
                case 1:
                    String childKey = pm.getTitle();
                    int mode = pm.getMode();
                    long fileId = pm.getUpdateTime();
                    // When the current key equals buildSizeKey of the reply's non-negative id, the
                    // reply's title becomes the new root and the history is cleared. The check
                    // below then compares against the updated key, so the same reply also fills
                    // the new root.
                    if (fileId >= 0
                            && currentKeyId.equals(TransferTask.buildSizeKey(fileId))) {
                        setRootKey(childKey);
                    }

                    if (childKey.equals(currentKeyId)) {
                        FileItemData curItem = dataManager.onMemberDelete(currentKeyId);
                        curItem.updateFromPacket(pm);
                        getSubView().getNetdiskView().refreshAll();
                        // The network-error toast is shown only on the last page of a failed
                        // reply, and only when the folder already has children.
                        if (pm.isLastPage() && mode != 0 && curItem.getChildCount() > 0) {
                            activity.showToast(activity.getStringRes(R.string.network_error));
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });

    }

    /**
     * Hides the footer and closes any open pull before dropping the reference, and detaches the
     * adapter from the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.dataManager = null;
        this.subView = null;
        this.keyHistory = null;
        this.keyHistoryView = null;

        if (this.footer != null) {
            this.footer.setFooterVisible(false);
            this.footer.updateRefreshState(false, false);
            this.footer = null;
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView = null;
        }
        this.listContainer = null;
        this.progressLayout = null;
        this.noDataLayout = null;
        this.netErrorLayout = null;
        this.retryButton = null;
        this.activity = null;
    }

    @Override
    public void onToggle(boolean onResult) {
        this.refreshView();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the row for the given key, leaving the rest of the list as it is.
     */
    @Override
    public void onEvent(int action, int itemId, String keyId) {
        if (this.adapter != null) {
            this.adapter.sendKeyUpdate(keyId);
        }
    }

    private class FooterHolder {

        private View footerView = null;
        private boolean loadingFlag = false;
        /**
         * The key that the current pull-to-refresh was started for. updateView compares it with
         * currentKeyId.
         */
        private String footerKeyId = "-1";

        FooterHolder() {
            this.footerView = activity.getLayoutInflater().inflate(
                    R.layout.listview_loading_foot_layout, null);
        }

        void setFooterKeyId(String keyId) {
            this.footerKeyId = keyId;
        }

        String getFooterKeyId() {
            return this.footerKeyId;
        }

        /**
         * Does nothing unless a pull-to-refresh is in progress. A finish call shows a success or
         * failure label once, guarded by loadingFlag. It then schedules a call with false 1000 ms
         * later, and that call closes the header and restores the default label.
         */
        void updateRefreshState(boolean isFinish, boolean isSuccess) {
            if (listContainer == null || !listContainer.isRefreshing()) {
                return;
            }

            if (isFinish) {
                if (!this.loadingFlag) {
                    this.loadingFlag = true;
                    listContainer.getLoadingLayoutProxy().setLoadingImageVisibility(false);

                    // A network state of 0 always gives the failure label, even when isSuccess is
                    // true, and also shows a connection toast.
                    if (isSuccess && activity.getMainApp().getNetworkState().getState() != 0) {
                        listContainer.getLoadingLayoutProxy().setRefreshingLabel(
                                activity.getStringRes(R.string.success_to_refresh_data));
                    } else {
                        listContainer.getLoadingLayoutProxy().setRefreshingLabel(
                                activity.getStringRes(R.string.fail_to_refresh_data));

                        if (activity.getMainApp().getNetworkState().getState() == 0) {
                            activity.showToast(activity
                                    .getStringRes(R.string.fail_to_connect_net_please_try_again));
                        }
                    }

                    listContainer.getLoadingLayoutProxy().updateLoadingText();
                    activity.postDelayedOnView(new Runnable() {
                        @Override
                        public void run() {
                            updateRefreshState(false, true);
                        }
                    }, 1000);
                }
            } else {
                this.loadingFlag = false;
                listContainer.onRefreshComplete(isSuccess);
                listContainer.getLoadingLayoutProxy().setLoadingImageVisibility(true);
                listContainer.getLoadingLayoutProxy().setRefreshingLabel(
                        activity.getStringRes(R.string.data_is_refreshing));
            }
        }

        /**
         * Adds or removes the footer row on each call. It does nothing before listView exists or
         * after it is cleared.
         */
        void setFooterVisible(boolean visible) {
            if (listView != null) {
                if (visible) {
                    listView.addFooterView(this.footerView);
                } else {
                    listView.removeFooterView(this.footerView);
                }
            }
        }
    }
}
