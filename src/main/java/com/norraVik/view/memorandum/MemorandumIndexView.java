/*
 * Drives the memo home screen: a swipe-refresh list of memos, a search list shown through the
 * hosting activity's search toolbar, and create buttons on the list and on two empty-state panels.
 * attachActivity builds both adapters on collections from the shared MemorandumManager and
 * registers toggle listeners. onCreateView finds the views and wires listeners, and onShow asks
 * the manager for labels, local memos and then remote memos. Results come back through manager
 * callbacks (toggles, memo count) and message 22, which refresh adapters, close spinners and let
 * createPage choose between the list and the empty panels. onDestroyState nulls view references
 * and detaches manager listeners, so later callbacks check for null first.
 */
package com.norraVik.view.memorandum;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.memorandum.MemorandumIndexActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.memo.MemorandumListAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.DividerItemDecoration;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.memorandum.FabScrollBehavior;
import com.norraVik.misc.memorandum.FabScrollTouchListener;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.contextmenu.MemorandumOptionMenu;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;

/**
 * View references are found in onCreateView and set back to null in onDestroyState; callbacks that
 * can run after destruction check them for null before use.
 */
@ViewLayoutId(R.layout.memorandum_index_layout)
public class MemorandumIndexView extends BaseView {
    /**
     * Same object as the attached activity, cast to the memo activity type; attachActivity throws
     * a ClassCastException for any other host.
     */
    private MemorandumIndexActivity indexActivity = null;
    private MemorandumManager memorandumManager = null;

    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView memoRecyclerView = null;
    private MemorandumListAdapter memoAdapter = null;
    private FloatingActionButton createMemoFab = null;
    private WaitDialog loadingDialog = null;
    private RelativeLayout noResultLayout = null;
    private TextView reloadText = null;
    private FloatingActionButton createMemoNoResultFab = null;
    private RelativeLayout nullHintLayout = null;
    private FloatingActionButton createMemoNullFab = null;

    private MemorandumListAdapter searchAdapter = null;
    /**
     * Label view attached together with this view; attaching it registers its label listener on
     * the shared manager, and onDestroyState here sets that listener back to null.
     */
    private MemorandumLabelView labelView = new MemorandumLabelView();

    /**
     * Attaches at once, so the adapters and manager listeners exist before onCreateView runs.
     */
    public static MemorandumIndexView create(BaseActivity activity) {
        MemorandumIndexView instance = new MemorandumIndexView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        labelView.attachActivity(activity);
        this.indexActivity = (MemorandumIndexActivity) activity;
        this.memorandumManager = indexActivity.getMainApp().getMemorandumManager();
        // The memo list and the search results get separate adapters, each built on the collection
        // the manager returns and with default list options.
        this.memoAdapter = new MemorandumListAdapter(indexActivity, memorandumManager.getMemoList(),
                new MemorandumListAdapter.MemoListOptions());
        this.searchAdapter = new MemorandumListAdapter(indexActivity, memorandumManager.getSearchResults(),
                new MemorandumListAdapter.MemoListOptions());

        // Keys "1/" and "2/" tie toggle events to the memo adapter and the search adapter; a
        // toggle only triggers a full redraw and onEvent is ignored. bindListeners registers
        // another listener under "2/" later.
        memorandumManager.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isCollapse) {
                memoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int type, int dataType, String msg) {

            }
        });
        memorandumManager.putItem("2/", new JsEventListener() {
            @Override
            public void onToggle(boolean isCollapse) {
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int type, int dataType, String msg) {

            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Loading happens only while the view is in its visible state, with labels requested
        // before the memo list.
        if (isVisibleState()) {
            memorandumManager.requestLabelList(indexActivity);
            refreshMemoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rec_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);
        reloadText = (TextView) rootView.findViewById(R.id.tv_reload);
        createMemoNoResultFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo_with_no_result);
        nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        createMemoNullFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo_with_null);

        memoRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_memo_pull_list);
        // This divider uses a drawable; the second decoration below, built from a dimension and a
        // color, is passed to the activity instead of this list.
        memoRecyclerView.addItemDecoration(new DividerItemDecoration(
                indexActivity, 1, R.drawable.cc_linearlayout_sep_vertical));
        memoRecyclerView.setLayoutManager(new LinearLayoutManager(indexActivity));
        memoRecyclerView.setAdapter(memoAdapter);
        // With no item animator, the full redraws from the toggle listeners show no change
        // animations.
        memoRecyclerView.setItemAnimator(null);
        createMemoFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(indexActivity, 1,
                indexActivity.getResources().getDimensionPixelSize(R.dimen.sep_line_height), indexActivity.getColorRes(R.color.sep_line_color));
        indexActivity.addItemDecoration(itemDecoration);
        // The activity displays search results with this adapter; this view only fills and
        // notifies it.
        indexActivity.setSearchAdapter(searchAdapter);
        // Must come after every findViewById above, because bindListeners dereferences those
        // fields directly.
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        indexActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text starts a manager search; empty text clears the results at once
                // and shows the emptied result list instead of searching for an empty string.
                if (!(TextUtils.isEmpty(s.toString()))) {
                    memorandumManager.searchMemo(s.toString());
                } else {
                    memorandumManager.getSearchResults().clear();
                    searchAdapter.notifyDataSetChanged();
                    indexActivity.showSearchResults();
                }
            }

            @Override
            public void onSearchReset() {
                memorandumManager.getSearchResults().clear();
                searchAdapter.notifyDataSetChanged();
            }
        });
        searchAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Search rows are looked up with getAt and a null result is ignored, so such a tap
                // does nothing.
                Memorandum memo = memorandumManager.getSearchResults().getAt(position);
                if (memo != null) {
                    memorandumManager.setCurrentMemoId(memo.getMemoId());
                    // Mode 1 opens the memo just stored as current; the create buttons use mode 0.
                    ActivitySwitcher.openMemorandumRichEditText(indexActivity, 1);
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        });
        // Shows the search results when a toggle arrives under key "2/"; attachActivity already
        // registered a listener under the same key that redraws the search adapter.
        memorandumManager.putItem("2/", new JsEventListener() {
            @Override
            public void onToggle(boolean isCollapse) {
                indexActivity.showSearchResults();
            }

            @Override
            public void onEvent(int type, int dataType, String msg) {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Network state 0 gets a toast and a 1000 ms cap on the spinner; any other state
                // allows up to 30000 ms unless message 22 stops it first. The remote request is
                // sent in both cases.
                int delay;
                if (indexActivity.getMainApp().getNetworkState().getState() == 0) {
                    delay = 1000;
                    indexActivity.showToast(indexActivity.getStringRes(R.string.fail_to_connect_net_please_try_again));
                } else {
                    delay = 30000;
                }
                memorandumManager.requestMemoList(indexActivity);

                // Fallback that stops the spinner after the delay; refreshLayout is checked
                // because onDestroyState may have set it to null by then.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, delay);
                if (memoRecyclerView != null) {
                    // canScrollVertically(1) is false when the list sits at its bottom or is too
                    // short to scroll, and the create button is then shown again.
                    if (!memoRecyclerView.canScrollVertically(1)) {
                        FabScrollBehavior.show(createMemoFab);
                    }
                }
            }

        });
        memoRecyclerView.setOnTouchListener(new FabScrollTouchListener(createMemoFab, memoRecyclerView));

        memoAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Records statistic 10062, then stores the tapped memo's id as current and opens
                // it in mode 1.
                StatisticsHelper.recordEvent(10062, 0);
                memorandumManager.setCurrentMemoId(memorandumManager.getMemo(position).getMemoId());
                ActivitySwitcher.openMemorandumRichEditText(indexActivity, 1);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {
                // A long press opens the option menu for the memo at that position.
                MemorandumOptionMenu.newInstance(indexActivity, memorandumManager.getMemo(position));
            }
        });
        // One listener serves all three create buttons, opening the editor in mode 0 without
        // setting a current memo id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openMemorandumRichEditText(indexActivity, 0);
            }
        };
        createMemoFab.setOnClickListener(listener);
        createMemoNoResultFab.setOnClickListener(listener);
        createMemoNullFab.setOnClickListener(listener);
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three containers are hidden before reloading; in this class only createPage
                // makes any of them visible again.
                refreshLayout.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                nullHintLayout.setVisibility(View.GONE);
                refreshMemoList();
            }
        });
        memorandumManager.setCountListener(new MemorandumManager.MemoCountListener() {
            @Override
            public void onMemoCountChanged(int count) {
                // Any positive count selects page 1, the list; zero selects page 0, an empty
                // panel. For example a count of 3 gives createPage(1).
                createPage(count > 0 ? 1 : 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, since true is returned even when no case matches;
        // item_first enters search and item_second opens the label screen, each after recording a
        // statistic.
        switch (item.getItemId()) {
            case android.R.id.home:
                indexActivity.backAndRelease();
                break;
            case R.id.item_first:
                StatisticsHelper.recordEvent(10063, 0);
                indexActivity.enterSearch();
                break;
            case R.id.item_second:
                StatisticsHelper.recordEvent(10061, 0);
                ActivitySwitcher.openMemorandumLabel(activity);
                break;
        }
        return true;
    }

    /**
     * Reuses a single WaitDialog, dismissing an open one before showCancelable so it is not shown
     * twice. Cancelling it leaves the screen through backAndRelease, and the check returns true.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(indexActivity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.showCancelable(indexActivity.getStringRes(R.string.please_wait), new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    indexActivity.backAndRelease();
                    return true;
                }
            });
        } else {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Message 22 carries a memo process message whose sub-command picks the action; a null
        // indexActivity means the view was destroyed, so the message is dropped.
        registerListener(22, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                if (indexActivity == null) {
                    return;
                }
                switch (MemorandumPM.genProcessMsg(msg.getData()).getSubCMD()) {
                    // Sub-command 0 ends loading: it dismisses the wait dialog, stops the pull
                    // spinner before its fallback delay and shows guide 11.
                    case 0:
                        showLoading(false);
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        indexActivity.getMainApp().getActivityWatcher().showGuideById(indexActivity, 11);
                        break;
                    case 1:
                        // The add-success toast appears only while this activity is the current
                        // one.
                        if (indexActivity.isCurrentActivity()) {
                            indexActivity.showToastRes(R.string.add_memo_success);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stores the horizontal scroll and the top of the first attached child relative to the list;
     * nothing is stored when no child is laid out.
     */
    public void saveScrollState() {
        if (memoRecyclerView.getChildAt(0) != null) {
            memorandumManager.setPosX(memoRecyclerView.getScrollX());
            memorandumManager.setPosY(memoRecyclerView.getChildAt(0).getTop());
        }
    }

    /**
     * Local memos are requested first so stored data can show even offline; the wait dialog and
     * remote request run only when the network state is not 0.
     */
    private void refreshMemoList() {
        memorandumManager.requestLocalMemoList(indexActivity);
        if (indexActivity.getMainApp().getNetworkState().getState() == 0) {
            indexActivity.showToast(indexActivity.getString(R.string.fail_to_connect_net_please_try_again));
        } else {
            showLoading(true);
            memorandumManager.requestMemoList(indexActivity);
        }
    }

    /**
     * Page 0 shows the empty-hint panel and its button when online, or the no-result panel with
     * the reload text when offline, and hides the list, the main button and header menu item 0.
     * Page 1 does the reverse. Other values change nothing.
     */
    private void createPage(int visibility) {
        if (indexActivity == null) {
            return;
        }
        // The header menu helper may be null; menu item 0 is only toggled when it exists.
        HeadMenuHelper hmHelper = indexActivity.getOptionsMenuHelper();
        boolean isConnect = false;
        if (indexActivity.getMainApp().getNetworkState().getState() != 0) {
            isConnect = true;
        }
        switch (visibility) {
            case 0:
                if (isConnect) {
                    nullHintLayout.setVisibility(View.VISIBLE);
                    FabScrollBehavior.show(createMemoNullFab);
                    noResultLayout.setVisibility(View.GONE);
                    createMemoNoResultFab.setVisibility(View.GONE);
                } else {
                    nullHintLayout.setVisibility(View.GONE);
                    createMemoNullFab.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    FabScrollBehavior.show(createMemoNoResultFab);
                }
                if (hmHelper != null) {
                    hmHelper.setItemVisible(0, false);
                }
                refreshLayout.setVisibility(View.GONE);
                createMemoFab.setVisibility(View.GONE);
                break;
            case 1:
                nullHintLayout.setVisibility(View.GONE);
                createMemoNullFab.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                createMemoNoResultFab.setVisibility(View.GONE);
                if (hmHelper != null) {
                    hmHelper.setItemVisible(0, true);
                }
                refreshLayout.setVisibility(View.VISIBLE);
                createMemoFab.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroyState() {
        // Releases both adapters and resets the dialog before dropping them, then clears the label
        // and count listeners on the shared manager and nulls the remaining view references.
        super.onDestroyState();
        refreshLayout = null;
        memoRecyclerView = null;
        if (memoAdapter != null) {
            memoAdapter.release();
        }
        memoAdapter = null;
        if (searchAdapter != null) {
            searchAdapter.release();
        }
        searchAdapter = null;
        createMemoFab = null;
        createMemoNoResultFab = null;
        createMemoNullFab = null;
        if (loadingDialog != null) {
            loadingDialog.reset();
        }
        loadingDialog = null;
        if (memorandumManager != null) {
            memorandumManager.setLabelListener(null);
            memorandumManager.getItemByKey("1/");
            memorandumManager.getItemByKey("2/");
            memorandumManager.setCountListener(null);
        }
        noResultLayout = null;
        reloadText = null;
        nullHintLayout = null;
        indexActivity = null;
    }
}
