/*
 * Shows one netdisk folder as a swipe-refreshable list and lets the user move into subfolders and
 * back. It keeps a back stack of folder keys, plus a scroll position saved per key. Each
 * navigation method sets curKeyID, points the data manager and adapter at that key, issues
 * child-list and file requests, and redraws through refreshView/updateView. Replies arrive through
 * the handler registered for message 39, which updates the current item and triggers redraws.
 * updateView then shows one of four panes: progress, network error, no data, or the list. The
 * factory create fixes the call order: attachActivity, then setParentView, then setRootKey, then
 * createView, because setRootKey needs the adapter and data manager built by attachActivity.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.norraVik.adapter.netdisk.TaskActionListener;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScrollPositionCache;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.list.JsEventListener;

/**
 * Implements onBatchAction for TaskActionListener and onEvent for JsEventListener. Both forward to
 * the netdisk view or the adapter.
 */
public class NetdiskListViewTest extends NetdiskListView implements TaskActionListener, JsEventListener
{
    private NetdiskActivity activity = null;
    private NetdiskFileListFG dataManager = null;
    private SubNetdiskView parentView = null;

    /**
     * "-1" is the starting key, and most handlers return early while curKeyID equals it, so
     * nothing is requested until a real key is set.
     */
    private String rootKeyID = "-1";
    /**
     * Key of the folder whose children are listed; every lookup, request and click in this class
     * resolves against it.
     */
    private String curKeyID = "";
    /**
     * Ancestor keys, oldest first: moveForward appends and backToParent takes from the end. It is
     * rebuilt empty by setRootKey and enterRoot and set to null in onDestroyView.
     */
    private ConcurrentObjectList<String> backStack = null;
    /**
     * Built in onCreateView from the ListView, so the methods that save or restore positions need
     * onCreateView to have run first.
     */
    private ScrollPositionCache<String> positionStack = null;

    private ListView listView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private NetdiskListAdapter adapter = null;

    private RelativeLayout progressLayout = null;
    private SwipeRefreshLayout noDataRefreshLayout = null;
    private RelativeLayout noDataLayout = null;
    private RelativeLayout netErrorLayout = null;
    private TextView retryButton = null;

    /**
     * Created in onCreateView; updateView and the scroll listener use it to show the paging footer
     * and stop the refresh spinner.
     */
    private LoadingFoot loadingFoot = null;

    public NetdiskListViewTest()
    {
        super();
        setLayoutResId(R.layout.netdisk_list_layout_test);
    }

    /**
     * attachActivity must come before setRootKey, because setRootKey calls adapter.loadList and
     * dataManager.setPageKeyId, and both objects are created in attachActivity.
     */
    public static NetdiskListViewTest create(NetdiskActivity _activity, SubNetdiskView _parentView, String _rootKey)
    {
        NetdiskListViewTest view = new NetdiskListViewTest();
        view.attachActivity(_activity);
        view.setParentView(_parentView);
        view.setRootKey(_rootKey);
        view.createView();

        return view;
    }

    @Override
    public void attachActivity(BaseActivity _activity)
    {
        // Attaching the same activity again keeps the existing adapter and whatever list it has
        // loaded, instead of building a fresh one.
        if (this.activity != _activity)
        {
            super.attachActivity(_activity);

            this.activity = (NetdiskActivity)_activity;
            // The data manager comes from the application object, not from this view, and every
            // request below goes through it.
            this.dataManager = this.activity.getMainApp().getFileSyncMgr();
            this.adapter = new NetdiskListAdapter(this.activity, this);
        }
    }

    private void setParentView(SubNetdiskView _view) { this.parentView = _view; }

    @Override
    public SubNetdiskView getSubView() { return parentView; }

    /**
     * Clears history and points adapter and data manager at the new root. It leaves positionStack
     * alone; create calls this before createView has built that cache.
     */
    private void setRootKey(String _rootKey)
    {
        this.rootKeyID = _rootKey;
        this.curKeyID = this.rootKeyID;
        this.backStack = new ConcurrentObjectList();
        this.adapter.loadList(curKeyID);
        this.dataManager.setPageKeyId(curKeyID);
    }

    @Override
    public String getCurrentKeyId()
    {
        return curKeyID;
    }

    @Override
    public String getRootKeyId()
    {
        return rootKeyID;
    }

    @Override
    public ConcurrentObjectList<String> getKeyHistory()
    {
        return backStack;
    }

    /**
     * On the first show, children are requested only when notifyListeners() and isChanged() are
     * both false on the current item, after setting state 1 with getOrCreateDayItem. Later shows
     * re-request the files for the already known child keys and redraw. In both cases the parent
     * netdisk view's data is refreshed.
     */
    @Override
    public void onShow()
    {
        dataManager.switchCurKeyId(curKeyID, this);
        // With the placeholder key there is no item to read, so only the parent refresh on the
        // last line runs.
        if (!"-1".equals(curKeyID))
        {
            FileItemData curItem = dataManager.onMemberDelete(curKeyID);
            if (isFirstShow())
            {
                if ((!curItem.notifyListeners()) && (!curItem.isChanged()))
                {
                    curItem.getOrCreateDayItem(1);
                    dataManager.requestChildListRefresh(activity, curKeyID, true);
                    dataManager.requestChildList(activity, curKeyID, true);
                }
            }
            else
            {
                // Later shows reuse the cached child key list; the false argument is passed where
                // the first-show branch passes true.
                dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);
                refreshView();
            }
        }

        getSubView().getNetdiskView().refreshData();
    }

    /**
     * Resets to a new root the way setRootKey does, then loads it. A reload is forced when
     * isChecked(curKeyID) is true, even if the item's flags alone would skip it.
     */
    @Override
    public void enterRoot(String _rootKeyID)
    {
        dataManager.setPageKeyId(_rootKeyID);
        rootKeyID = _rootKeyID;
        curKeyID = rootKeyID;
        backStack = new ConcurrentObjectList();
        adapter.loadList(curKeyID);

        dataManager.switchCurKeyId(curKeyID, this);
        adapter.loadList(curKeyID);
        FileItemData curItem = dataManager.onMemberDelete(curKeyID);
        if ((dataManager.isChecked(curKeyID)) || ((!curItem.notifyListeners()) && (!curItem.isChanged())))
        {
            curItem.getOrCreateDayItem(1);
            dataManager.requestChildListRefresh(activity, curKeyID, true);
            dataManager.requestChildList(activity, curKeyID, true);
        }
        // The request for the current child keys is sent on every call, whether or not the child
        // list was reloaded above.
        dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);
        refreshView();
    }

    /**
     * The last history entry is the folder to display and the earlier entries are its ancestors.
     * Example: [root, A, B] gives backStack [root, A] and curKeyID B. With zero or one entry
     * nothing changes.
     */
    @Override
    public void restoreHistory(ConcurrentObjectList<String> _history)
    {
        if ((_history == null) || (_history.size() <= 1)) { return; }
        this.backStack.clear();
        this.positionStack.clear();
        for (int i = 0; i < _history.size() - 1; i++)
        {
            this.backStack.add(_history.get(i));
            // Each ancestor key gets a saved position taken from the current list state.
            this.positionStack.saveScrollPosition(_history.get(i));
        }
        this.curKeyID = _history.removeLast();
        this.dataManager.switchCurKeyId(curKeyID, this);
        this.adapter.loadList(curKeyID);
        FileItemData curItem = this.dataManager.onMemberDelete(curKeyID);
        // Unlike enterRoot, only requestChildList is sent here; there is no
        // requestChildListRefresh.
        if ((this.dataManager.isChecked(curKeyID)) || ((!curItem.notifyListeners()) && (!curItem.isChanged())))
        {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildList(activity, curKeyID, true);
        }
        this.dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);
        refreshView();
    }

    @Override
    public void moveForward(String _childKey)
    {
        // The placeholder key is never entered, so the back stack never gains a move into "-1".
        if ("-1".equals(_childKey))
        {
            Logger2.info("netDiskInfo", "view, moveForward, fail. childKeyID=" + _childKey);
            return;
        }
        Logger2.info("netDiskInfo", "view, moveForword, success. " + this.curKeyID + " -> " + _childKey);
        // The current key and its scroll position must be stored before curKeyID is overwritten;
        // otherwise backToParent and jumpToHistory would lose the parent and its position.
        this.backStack.add(this.curKeyID);
        this.positionStack.saveScrollPosition(this.curKeyID);
        this.curKeyID = _childKey;
        this.dataManager.switchCurKeyId(this.curKeyID, this);
        this.adapter.loadList(curKeyID);
        FileItemData curItem = this.dataManager.onMemberDelete(curKeyID);
        if ((this.dataManager.isChecked(curKeyID)) || ((!curItem.notifyListeners()) && (!curItem.isChanged())))
        {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildList(activity, this.curKeyID, true);
        }
        this.dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);
        // The parent view is refreshed before the list redraw, so any bars reading the current key
        // see the new folder.
        this.parentView.getNetdiskView().refreshData();
        this.refreshView();
    }

    /**
     * _index counts from 0, the oldest ancestor. Out-of-range values return false and change
     * nothing. The target's saved scroll position is restored.
     */
    @Override
    public boolean jumpToHistory(int _index)
    {
        if ((_index < 0) || (_index >= this.backStack.size())) { return false; }
        String targetKeyID = this.backStack.get(_index);
        while (this.backStack.size() > _index) { this.backStack.getFirst(); }
        this.curKeyID = targetKeyID;

        this.dataManager.switchCurKeyId(this.curKeyID, this);
        this.adapter.loadList(curKeyID);
        this.positionStack.restoreScrollPosition(activity, curKeyID);

        FileItemData curItem = this.dataManager.onMemberDelete(curKeyID);
        // Here only isChecked forces a child-list reload; otherwise the item's cached children are
        // shown and only the file request below is sent.
        if (this.dataManager.isChecked(curKeyID))
        {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildList(activity, this.curKeyID, true);
        }
        this.dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);

        this.parentView.getNetdiskView().refreshData();
        return true;
    }

    @Override
    public boolean backToParent()
    {
        // false means no navigation happened: the key is the placeholder, the folder is already
        // the root, or there is no history.
        if ("-1".equals(curKeyID))
        {
            Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyID);
            return false;
        }
        if ((curKeyID.equals(this.rootKeyID)) || (this.backStack.size() == 0))
        {
            Logger2.info("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyID);
            return false;
        }

        Logger2.info("netDiskInfo", "view, goBack, success. " + this.curKeyID + " -> " + this.backStack.removeLast());
        this.curKeyID = this.backStack.removeLast();
        this.backStack.getFirst();
        this.dataManager.switchCurKeyId(this.curKeyID, this);
        this.adapter.loadList(curKeyID);
        // The scroll position saved by moveForward for this key is applied right after the adapter
        // switches lists.
        this.positionStack.restoreScrollPosition(activity, curKeyID);
        FileItemData curItem = this.dataManager.onMemberDelete(curKeyID);
        if (this.dataManager.isChecked(curKeyID))
        {
            curItem.getOrCreateDayItem(1);
            this.dataManager.requestChildList(activity, this.curKeyID, true);
        }
        this.dataManager.requestFilesByIds(activity, curItem.getChildKeys(), false);

        this.parentView.getNetdiskView().refreshData();
        return true;
    }

    @Override
    public void refreshView()
    {
        updateView(null);
    }

    /**
     * Chooses a pane from the item's startLoading() value and an optional reply packet. Example:
     * not loading, packet subCMD 1 with count 0, mode non-zero, no children, gives the
     * network-error pane; with mode 0 the same case gives no data. With a null packet, only
     * startLoading() equal to 4 shows the error pane.
     */
    @Override
    public void updateView(MemberListPM _packet)
    {
        if ("-1".equals(curKeyID)) { return; }
        // listView exists only between onCreateView and onDestroyView, and every pane reference
        // below is set at the same time.
        if (listView == null) { return; }

        FileItemData curItem = dataManager.onMemberDelete(curKeyID);
        boolean isLoadingVisible = curItem.startLoading() == 1;
        progressLayout.setVisibility(isLoadingVisible ? View.VISIBLE : View.GONE);

        int count = curItem.getChildCount();
        // Only page replies (subCMD 1) add their count, so a page that is still arriving can keep
        // the no-data pane hidden.
        if ((_packet != null) && (_packet.getSubCMD() == 1))
        {
            count += _packet.getCount();
        }

        boolean isNetErrorVisible = (!isLoadingVisible) && (((_packet != null) && (_packet.getMode() != 0) && (count == 0)) || ((_packet == null) && (curItem.startLoading() == 4)));
        netErrorLayout.setVisibility(isNetErrorVisible ? View.VISIBLE : View.GONE);

        boolean isNoDataVisible = (!isLoadingVisible) && (!isNetErrorVisible) && (count == 0);
        noDataLayout.setVisibility(isNoDataVisible ? View.VISIBLE : View.GONE);

        boolean isListVisible = (!isLoadingVisible) && (!isNetErrorVisible) && (!isNoDataVisible);
        refreshLayout.setVisibility(isListVisible ? View.VISIBLE : View.GONE);
        // Footer and spinner handling apply only while the list itself is shown.
        if (!isListVisible) { return; }

        // The toast-mode call stops the pull spinner after a one-second delay and shows a result
        // message.
        if ((!curItem.notifyListeners()) && (curItem.stopLoading() == 2)) { loadingFoot.updateRefreshState(true, true); }
        // The spinner stops at once when the footer's key belongs to another folder or the item's
        // state no longer matches the refresh that started it.
        if ((!loadingFoot.getKey().equals(curKeyID)) || ((curItem.notifyListeners()) && (curItem.startLoading() != 2)) || ((!curItem.notifyListeners()) && (curItem.stopLoading() != 2))) { loadingFoot.updateRefreshState(false, false); }
        // The paging footer stays attached only while startLoading() returns 3, the state the
        // scroll listener sets before requesting the next page.
        loadingFoot.setFooterVisible(curItem.startLoading() == 3);
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    /**
     * Multi-file transfers are started by the netdisk view, not by the list.
     */
    @Override
    public void onBatchAction(String[] _intList, String[] _stringList) { getSubView().getNetdiskView().startTransfer(_intList, _stringList); }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
    {
        createRootView(_inflater, _container, _savedInstanceState);

        refreshLayout = ((SwipeRefreshLayout)rootView.findViewById(R.id.mrl));
        listView = ((ListView)rootView.findViewById(R.id.lv));
        progressLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_progress));
        noDataRefreshLayout = ((SwipeRefreshLayout)rootView.findViewById(R.id.rl_no_data_refresh));
        noDataLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_no_data));
        netErrorLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_net_error));
        retryButton = ((TextView)rootView.findViewById(R.id.tv_btn_retry));

        loadingFoot = new LoadingFoot();
        // Adding a footer before setAdapter, then removing it, makes ListView wrap the adapter for
        // footers, which older platform versions need before addFooterView is used later.
        loadingFoot.setFooterVisible(true);
        listView.setAdapter(adapter);
        loadingFoot.setFooterVisible(false);
        adapter.setListView(listView);
        // The cache reads and restores positions on this ListView, so it is created only once the
        // ListView exists.
        this.positionStack = new ScrollPositionCache(listView);

        refreshLayout.setColorSchemeColors(new int[] { activity.getResources().getColor(R.color.cyanblue) });
        // Pull on the list reloads the current folder through refreshCurrentDir.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                NetdiskListViewTest.this.refreshCurrentDir();
            }
        });
        noDataRefreshLayout.setColorSchemeColors(new int[] { activity.getResources().getColor(R.color.cyanblue) });
        // In the no-data pane, the spinner is stopped at once in both branches, and the reload
        // shows through refreshView instead.
        noDataRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if ("-1".equals(curKeyID))
                {
                    noDataRefreshLayout.setRefreshing(false);
                    return;
                }
                FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                if (curItem.notifyListeners())
                {
                    noDataRefreshLayout.setRefreshing(false);
                }
                else
                {
                    noDataRefreshLayout.setRefreshing(false);
                    // Setting the footer key ties the later spinner stop in updateView to this
                    // folder.
                    loadingFoot.setKey(curKeyID);
                    curItem.getOrCreateDayItem(2);
                    dataManager.requestChildList(activity, curKeyID, true);
                    refreshView();
                }
            }
        });
        // A valid TransferTask key navigates, or shows a toast while isListLoaded() is true. Other
        // keys toggle selection while isListLoaded() is true. Otherwise a non-zero folder flag
        // navigates and a zero flag opens the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> _adapterView, View _view, int _position, long _id)
            {
                if ("-1".equals(curKeyID)) { return; }

                FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                FileItemData childItem = curItem.getDayItem(_position);
                Logger2.debug("netDiskInfo", "listViewOnItemClick, curKeyID=" + curKeyID + ", index=" + _position + ", childVD=" + (childItem == null ? "null" : childItem.getKey()));
                if (childItem == null) { return; }

                String childKeyID = childItem.getKey();
                if (TransferTask.isValidKey(childKeyID))
                {
                    if (dataManager.isListLoaded()) { if (TransferTask.isValidKey(childKeyID)) { activity.showToast(activity.getStringRes(R.string.this_item_cannot_be_selected)); } else { activity.showToast(activity.getStringRes(R.string.multi_choose_in_dir_is_not_supported)); } }
                    else { moveForward(childKeyID); }
                }
                else if (dataManager.isListLoaded())
                {
                    // Holds the state the item will have after the click, not its current state.
                    boolean isSelected = !dataManager.isSelected(childKeyID);
                    if (isSelected)
                    {
                        if (dataManager.getSelectedIds().size() >= Integer.MAX_VALUE) { activity.showToast(activity.getStringRes(R.string.select_netfile_9_at_most)); }
                        else
                        {
                            dataManager.addSelected(childKeyID);
                            adapter.sendKeyUpdate(childKeyID);
                        }
                    }
                    else
                    {
                        dataManager.removeSelected(childKeyID);
                        adapter.sendKeyUpdate(childKeyID);
                    }
                    // Bars are refreshed after each toggle so any selection count they show
                    // follows the data manager.
                    parentView.getNetdiskView().refreshBars();
                }
                else if (childItem.getFolderFlag() != 0) { moveForward(childKeyID); }
                else { ActivitySwitcher.openNetdiskDetail(activity, childKeyID);
                }
            }
        });
        // Starts selection mode by setting listLoaded to true and selecting the pressed item. It
        // returns true, which consumes the event so no click follows; it returns false when
        // already in that mode or the item fails isSelectable.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> _adapterView, View _view, int _position, long _id)
            {
                if ("-1".equals(curKeyID)) { return false; }
                if (dataManager.isListLoaded()) { return false; }
                FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                FileItemData childItem = curItem.getDayItem(_position);
                Logger2.debug("netDiskInfo", "listViewOnItemLongClick, curKeyID=" + curKeyID + ", index=" + _position + ", childVD=" + (childItem == null ? "null" : childItem.getKey()));
                if (childItem == null) { return false; }
                if (!NetdiskListViewTest.isSelectable(childItem)) { return false; }
                dataManager.setListLoaded(true);
                if ((childItem.getFolderFlag() == 0) || (childItem.getFolderFlag() == 1)) { dataManager.addSelected(childItem.getKey()); }
                parentView.getNetdiskView().refreshAll();
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView _view, int _scrollState) {}

            @Override
            public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount)
            {
                // A list that starts at item 0 never pages automatically, even when its last row
                // is visible.
                if ((_totalItemCount == 0) || (_firstVisibleItem == 0)) { return; }
                // Example: total 40, first visible 30, 10 visible gives 40, so the next page is
                // requested; with 9 visible it is not.
                if (_visibleItemCount + _firstVisibleItem != _totalItemCount) { return; }
                if ("-1".equals(curKeyID)) { return; }

                FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                if (curItem.notifyListeners()) { return; }
                if (curItem.hasMore()) { return; }

                // Sets state 3 so updateView keeps the footer shown, then requests with false,
                // unlike the true used by refresh and retry.
                curItem.getOrCreateDayItem(3);
                loadingFoot.setFooterVisible(true);
                dataManager.requestChildList(activity, curKeyID, false);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                // Retry is ignored while notifyListeners() is true on the current item; otherwise
                // it sets state 1 and redraws so the progress pane appears.
                if ("-1".equals(curKeyID)) { return; }

                FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                if (curItem.notifyListeners()) { return; }
                curItem.getOrCreateDayItem(1);
                dataManager.requestChildList(activity, curKeyID, true);
                refreshView();
            }
        });
        return rootView;
    }

    /**
     * Shared by pull-to-refresh and message 33. On the request path the spinner keeps running
     * until updateView and LoadingFoot stop it.
     */
    private void refreshCurrentDir()
    {
        if ("-1".equals(curKeyID))
        {
            refreshLayout.setRefreshing(false);
            return;
        }
        FileItemData curItem = dataManager.onMemberDelete(curKeyID);

        if (curItem.notifyListeners())
        {
            refreshLayout.setRefreshing(false);
        }
        else
        {
            loadingFoot.setKey(curKeyID);
            curItem.getOrCreateDayItem(2);
            dataManager.requestChildList(activity, curKeyID, true);
        }
    }

    /**
     * Null items, valid TransferTask keys and sizes rejected by isInvalidSize all fail; only
     * folder flags 0 and 1 pass.
     */
    public static boolean isSelectable(FileItemData _item)
    {
        if (_item == null) { return false; }

        return (!TransferTask.isValidKey(_item.getKey())) && (!TransferTask.isInvalidSize(_item.getFileSize())) && ((_item.getFolderFlag() == 0) || (_item.getFolderFlag() == 1));
    }

    @Override
    protected void registerMessageHandler()
    {
        // Handles message 39: subCMD 1 carries a page of children and subCMD 33 reports a file.
        // Messages after the activity is released are dropped.
        registerListener(39, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message _msg)
            {
                if (activity == null) { return; }
                MemberListPM msg = MemberListPM.fromBundle(_msg.getData());
                switch (msg.getSubCMD())
                {
                case 1:
                    String pageKeyID = msg.getTitle();
                    int mode = msg.getMode();

                    // getUpdateTime is read as a size value. When the current key equals the size
                    // key built from it, the view re-roots to the page key, and setRootKey clears
                    // the history.
                    long pageSize = msg.getUpdateTime();
                    if ((pageSize >= 0L) && (curKeyID.equals(TransferTask.buildSizeKey(pageSize))))
                    {
                        FileItemData rootItem = dataManager.onMemberDelete(curKeyID);
                        rootItem.getOrCreateDayItem(0);
                        setRootKey(pageKeyID);
                    }
                    // Pages for other folders are ignored here, so a late reply never overwrites
                    // the displayed folder.
                    if (pageKeyID.equals(curKeyID))
                    {
                        FileItemData curItem = dataManager.onMemberDelete(curKeyID);
                        curItem.updateFromPacket(msg);
                        getSubView().getNetdiskView().refreshData();
                        if (msg.isLastPage())
                        {
                            // An empty failed page already shows the error pane through
                            // updateView, so the toast is used only when children are on screen.
                            if ((mode != 0) && (curItem.getChildCount() > 0)) { activity.showToast(activity.getStringRes(R.string.network_error)); }
                        }
                    }
                    return;
                case 33:
                    String keyID = msg.getSummary();
                    String fileID = msg.getStringAt(0);
                    // addChecked records fileID; the navigation methods later consult isChecked to
                    // force a reload.
                    dataManager.addChecked(fileID);
                    // The current folder is reloaded only when the summary key is empty.
                    if (TextUtils.isEmpty(keyID)) { refreshCurrentDir();
                    }
                    return;
                }
            }
        });
    }

    @Override
    public NetdiskListAdapter getAdapter() { return adapter; }

    @Override
    public void onToggle(boolean _isExpand)
    {
        refreshView();
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    @Override
    public void onEvent(int _event, int _int, String _stringID)
    {
        if (adapter != null) { adapter.sendKeyUpdate(_stringID); }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        this.dataManager = null;
        this.parentView = null;

        this.backStack = null;
        this.positionStack = null;

        if (this.loadingFoot != null)
        {
            this.loadingFoot.setFooterVisible(false);
            this.loadingFoot.updateRefreshState(false, false);
            this.loadingFoot = null;
        }
        if (this.listView != null)
        {
            this.listView.setAdapter(null);
            this.listView = null;
        }
        this.progressLayout = null;
        this.noDataLayout = null;
        this.netErrorLayout = null;
        this.retryButton = null;

        this.activity = null;
        this.refreshLayout = null;
    }

    /**
     * Owns the paging footer view and the logic that stops the pull spinner; key ties a refresh to
     * the folder it started in.
     */
    private class LoadingFoot
    {
        private View footView = null;
        /**
         * Stops a second delayed toast from being scheduled while one is pending; it is cleared
         * whenever the spinner is stopped.
         */
        private boolean toastShown = false;
        private String key = "-1";

        LoadingFoot()
        {
            footView = activity.getLayoutInflater().inflate(R.layout.listview_loading_foot_layout, null);
        }

        void setKey(String _key) { key = _key; }

        String getKey() { return key; }

        /**
         * Acts only while the spinner is running. Toast mode waits 1000 ms, stops the spinner,
         * then shows the failure text when the network state is 0 and the success text otherwise;
         * normal mode stops the spinner at once.
         */
        void updateRefreshState(boolean _isToastMode, boolean _normal)
        {
            if (refreshLayout == null) { return; }
            if ((activity == null) || (!refreshLayout.isRefreshing())) { return; }

            if (_isToastMode)
            {
                if (toastShown) { return; }
                toastShown = true;
                activity.postDelayedOnView(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (activity == null) { return; }
                        // Calls itself in normal mode so toastShown is reset and the spinner stops
                        // before the toast appears.
                        updateRefreshState(false, true);

                        if (activity.getMainApp().getNetworkState().getState() == 0)
                        { activity.showToast(activity.getStringRes(R.string.fail_to_connect_net_please_try_again)); }
                        else { activity.showToast(activity.getStringRes(R.string.success_to_refresh_data)); }
                    }
                }, 1000L);
            }
            else
            {
                toastShown = false;
                refreshLayout.setRefreshing(false);
            }
        }

        /**
         * Adds the footer only when the list has no footers, and removes it when any footer is
         * present, so calling it repeatedly never stacks copies.
         */
        void setFooterVisible(boolean _isVisible)
        {
            if (listView == null) { return; }
            int count = listView.getFooterViewsCount();
            if ((_isVisible) && (count == 0)) { listView.addFooterView(footView); }
            else if (count > 0) { listView.removeFooterView(footView); }
        }
    }
}
