/*
 * Drives the CRM customer list tab. It shows a swipe-to-refresh list wrapped in a load-more
 * adapter, a sort toggle, a right-side filter menu, and a search mode whose results appear in the
 * hosting activity. Data lives in a CustomListCache built in create: the view sends requests to
 * it, and the cache calls back through the listeners registered under "1/" for the main list and
 * "2/" for search results. When the filter menu opens, the filter values are copied into
 * selectedFilters; canConfirm writes the choices back and reloads when any of them changed. The
 * hosting activity must be a BaseActivityWithRightFilter, since several paths cast to it.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.CrmCustomAdapter;
import com.norraVik.adapter.crm.CrmCustomListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.CustomListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.objmgr.crm.CustomListCache;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.NpaLinearLayoutManager;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.LinkedList;

/**
 * As the filter-confirm callback, canConfirm applies the menu choices to the list's filter.
 */
public class CRMCustomMainView extends BaseView
        implements BaseActivityWithRightFilter.FilterConfirmCallback {
    private TextView sortView = null;
    private TextView filterView = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private CrmCustomAdapter myCustomAdapter = null;
    private CrmCustomListAdapter publicCustomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RelativeLayout nullHintView;
    /**
     * Holds the main list, the search results and the list filter. It is built in create, before
     * inflation, and both adapters read from it.
     */
    private CustomListCache listManager;
    private ExpandMenuLayout filterMenu = null;
    /**
     * Menu selections keyed by filter type: 0 is scope, 1 is label, 2 is state. The same map
     * object is handed to the filter menu when it is built.
     */
    private HashList<Integer, LinkedList<Integer>> selectedFilters = null;
    /**
     * Set when a row change arrives during a scroll; a full refresh flushes it once scrolling
     * stops.
     */
    private boolean hasPendingUpdate;
    private boolean isScrolling;
    /**
     * Installed into the activity's search toolbar while this view is shown, and removed when it
     * is hidden.
     */
    private BaseActivityWithSearchToolbar.SearchTextListener searchListener;
    /**
     * The option maps are kept across filter opens. Scope key 3 is re-evaluated on every call,
     * labels fill once from the manager, and states never change.
     */
    private HashList<Integer, String> scopeOptions;
    private HashList<Integer, String> labelOptions;
    private HashList<Integer, String> stateOptions;

    public CRMCustomMainView() {
        super();
        setLayoutResId(R.layout.sub_act_crm_custom_main);
    }

    /**
     * Order matters: initListManager reads the CRM manager and enterprise data through the
     * activity, so the activity must be attached first.
     */
    public static CRMCustomMainView create(BaseActivity ac) {
        CRMCustomMainView scrmView = new CRMCustomMainView();
        scrmView.attachActivity(ac);
        scrmView.initListManager();
        return scrmView;
    }

    @Override
    public void attachActivity(BaseActivity ac) {
        if (activity != ac) {
            super.attachActivity(ac);
        }
    }

    private void initListManager() {
        CrmMainManager manager = activity.getMainApp().getCrmManager();
        UserViewData self = activity.getMainApp().getEnterpriseData();
        // Without enterprise data the cache is given -1 as the user index.
        int selfId = (self != null) ? self.getIndex() : -1;
        // The cache is built from the user index, the manager's selected enterprise id, and
        // getPriFlagChecked for this activity.
        listManager = new CustomListCache(selfId, manager.getSelectedId(), manager.getPriFlagChecked(activity));
        listManager.registerListener(activity);
        createView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        sortView = (TextView) rootView.findViewById(R.id.tvSort);
        filterView = (TextView) rootView.findViewById(R.id.tvFilter);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCustomList);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.slCustomList);
        nullHintView = (RelativeLayout) rootView.findViewById(R.id.rlNullHint);
        // Starts empty; each time the filter opens it is filled from the list filter.
        selectedFilters = new HashList<>();
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        // The main list shows CrmCustomAdapter through LoadMoreAdapter. The search adapter is not
        // set on this RecyclerView; switchSearchMode hands it to the activity.
        myCustomAdapter = new CrmCustomAdapter(activity, listManager);
        loadMoreAdapter = new LoadMoreAdapter(activity, myCustomAdapter);
        publicCustomAdapter = new CrmCustomListAdapter(activity, listManager);
        recyclerView.setAdapter(loadMoreAdapter);
        bindListeners();
        return rootView;
    }

    private HashList<Integer, String> buildScopeOptions() {
        // Scopes 1 and 2 are created once. Scope 3 is appended when getPriFlag() is 1 and removed
        // otherwise, so the options follow the flag's current value.
        if (scopeOptions == null) {
            scopeOptions = new HashList<>();
            scopeOptions.append(1, activity.getString(R.string.my_custom));
            scopeOptions.append(2, activity.getString(R.string.public_custom));
        }
        if (activity.getMainApp().getCrmManager().getPriFlag() == 1) {
            scopeOptions.append(3, activity.getString(R.string.pre_allocation));
        } else {
            scopeOptions.remove(3);
        }
        return scopeOptions;
    }

    private HashList<Integer, String> buildLabelOptions() {
        if (labelOptions == null) {
            labelOptions = new HashList<>();
        }

        // Once the map holds any label, it is returned as is and never refilled. While empty, each
        // call copies the manager's label map, so labels requested in onShow appear on a later
        // call.
        if (labelOptions.size() > 0) {
            return labelOptions;
        }

        for (CRMLabelData label : activity.getMainApp().getCrmManager().getLabelMap().values()) {
            labelOptions.append(label.getId(), label.getName());
        }
        Logger2.wtf("crm~", "CRMCustomMainView,initCustomLabelData, " + labelOptions.size());
        return labelOptions;
    }

    private HashList<Integer, String> buildStateOptions() {
        if (stateOptions != null) {
            return stateOptions;
        }
        stateOptions = new HashList<>();
        stateOptions.append(1, activity.getString(R.string.following));
        stateOptions.append(2, activity.getString(R.string.deprecated));
        return stateOptions;
    }

    private ExpandMenuLayout buildFilterMenu() {
        // The menu is built once and reused until onDestroyState releases it. Each of the three
        // types is added with 3 as its second argument, and the selection map is shared with the
        // menu.
        if (filterMenu != null) {
            return filterMenu;
        }
        filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(0, 3, activity.getStringRes(R.string.custom_filter), buildScopeOptions())
                .addItem(1, 3, activity.getStringRes(R.string.custom_label), buildLabelOptions())
                .addItem(2, 3, activity.getStringRes(R.string.custom_state), buildStateOptions())
                .setSelectedIdsByType(selectedFilters)
                .build(activity);
        return filterMenu;
    }

    private void bindListeners() {
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the filter's current sort direction and reloads the list.
                applySortOrder(!listManager.getListFilter().isAscending());
            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter cannot open until labels have loaded. onShow requests them.
                if (buildLabelOptions().size() == 0) {
                    activity.showToastRes(R.string.init_label_data_wait_please);
                    return;
                }

                // The active filter values go into selectedFilters first, so the menu opens
                // showing the current choices.
                CustomListFilter filter = listManager.getListFilter();
                BaseActivityWithRightFilter.addItemToListMap(selectedFilters, 0, filter.getCustomScope());
                BaseActivityWithRightFilter.addItemToListMap(selectedFilters, 1, filter.getCustomLabel());
                BaseActivityWithRightFilter.addItemToListMap(selectedFilters, 2, filter.getCustomState());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(buildFilterMenu(),
                        CRMCustomMainView.this);
            }
        });
        // Main-list listener: onToggle reacts to a change of the whole list, and onEvent to a
        // single row whose position comes in eventCode.
        listManager.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean byManual) {
                // The empty hint is visible exactly when the cache holds no customers.
                nullHintView.setVisibility((listManager.getCustomCount() > 0) ? View.GONE : View.VISIBLE);
                loadMoreAdapter.notifyDataSetChanged();
                // A manual toggle also calls showNoMoreLoading on the load-more footer.
                if (byManual) {
                    loadMoreAdapter.showNoMoreLoading();
                }
            }

            @Override
            public void onEvent(int eventId, int eventCode, String eventMessage) {
                // 滚动中先记下，停止滚动后再刷新
                if (isScrolling) {
                    hasPendingUpdate = true;
                } else {
                    loadMoreAdapter.notifyItemChanged(eventCode);
                }
            }
        });
        // Search listener: a full change redraws the search adapter and asks the activity to show
        // the results; a row event updates just that row.
        listManager.putItem("2/", new JsEventListener() {
            @Override
            public void onToggle(boolean byManual) {
                Logger2.wtf("crm~", "CRMCustomMainView,notifyDataSetChanged, ");
                publicCustomAdapter.notifyDataSetChanged();
                ((BaseActivityWithRightFilter) activity).showSearchResults();
            }

            @Override
            public void onEvent(int eventId, int eventCode, String eventMessage) {
                publicCustomAdapter.notifyItemChanged(eventCode);
            }
        });
        myCustomAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A position indexes the cache's main list; a null entry opens nothing.
                CRMCustomViewData data = listManager.getCustom(pos);
                if (data != null) {
                    ActivitySwitcher.openCRMCustomDetail(activity, data.getId());
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }
        });
        publicCustomAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Search rows are read from the search results, not from the main list.
                CRMCustomViewData data = listManager.getSearchCustom(pos);
                if (data != null) {
                    ActivitySwitcher.openCRMCustomDetail(activity, data.getId());
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger2.wtf("crm~", "CRMCustomMainView,onRefresh, 上拉刷新");
                // A pull refresh requests the list with true, the same value used after sort and
                // filter changes; paging and retry pass false.
                listManager.requestCustomList(activity, true);
            }
        });
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                listManager.requestCustomList(activity, false);
            }

            @Override
            public void onLoadMore() {
                Logger2.wtf("crm~", "CRMCustomMainView,onLoadMore, 下拉刷新");
                if (listManager.isHasMore()) {
                    loadMoreAdapter.showNoMoreLoading();
                } else {
                    listManager.requestCustomList(activity, false);
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger2.wtf("crm~", "CRMCustomMainView,onScrollStateChanged, " + newState);
                // Any state other than idle, such as dragging or settling, counts as scrolling.
                isScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
                if (!isScrolling && hasPendingUpdate) {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
        searchListener = new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence cs, int start, int before, int count) {
                // Clearing the text resets the search instead of searching for an empty string.
                if (TextUtils.isEmpty(cs.toString())) {
                    resetList();
                } else {
                    listManager.searchCustoms(activity, cs.toString());
                }
            }

            @Override
            public void onSearchReset() {
                resetList();
            }
        };
    }

    private void applySortOrder(boolean ascending) {
        // Stores the direction and sets the sort icon (inverted_order when ascending, order
        // otherwise), then requests the list with true.
        Logger2.wtf("crm~", "CRMCustomMainView,setTimeSort, " + ascending);
        listManager.getListFilter().setAscending(ascending);
        sortView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                activity, ascending ? R.drawable.inverted_order : R.drawable.order), null);
        listManager.requestCustomList(activity, true);
    }

    private void resetList() {
        // Drops cached search results and redraws the search adapter so no stale rows remain.
        listManager.clearSearch();
        publicCustomAdapter.notifyDataSetChanged();
    }

    private void switchSearchMode(boolean normalMode) {
        // true restores normal mode: results are cleared and the listener and adapter are detached
        // from the activity. false installs both, so typed text searches customers.
        BaseActivityWithRightFilter ac = ((BaseActivityWithRightFilter) activity);
        if (normalMode) {
            resetList();
            // The casts pick the right overload for a null argument.
            ac.setSearchTextListener((BaseActivityWithSearchToolbar.SearchTextListener) null);
            ac.setSearchAdapter((RecyclerView.Adapter) null);
        } else {
            ac.setSearchTextListener(searchListener);
            ac.setSearchAdapter(publicCustomAdapter);
        }
    }


    @Override
    public boolean canConfirm() {
        boolean dataChanged = false;
        // For each type, the first selected id is used, or 0 when nothing is picked; a value that
        // differs from the filter marks the data changed. Example: filter scope 1 with a menu pick
        // of 2 gives customScope 2 and a reload; with no pick, scope becomes 0.
        LinkedList<Integer> scope = selectedFilters.get(0);
        CustomListFilter filter = listManager.getListFilter();
        Integer scopeFirst = (scope != null && scope.size() > 0) ? scope.getFirst() : null;
        int customScope = (scopeFirst != null) ? scopeFirst : 0;
        if (customScope != filter.getCustomScope()) {
            dataChanged = true;
        }
        filter.setCustomScope(customScope);

        LinkedList<Integer> label = selectedFilters.get(1);
        Integer labelFirst = (label != null && label.size() > 0) ? label.getFirst() : null;
        int customLabel = (labelFirst != null) ? labelFirst : 0;
        // Later types are compared only while no change has been found; once dataChanged is true
        // it stays true.
        if (!dataChanged && customLabel != filter.getCustomLabel()) {
            dataChanged = true;
        }
        filter.setCustomLabel(customLabel);

        LinkedList<Integer> state = selectedFilters.get(2);
        Integer stateFirst = (state != null && state.size() > 0) ? state.getFirst() : null;
        int customState = (stateFirst != null) ? stateFirst : 0;
        Logger2.wtf("crm~", "CRMCustomMainView,confirmMenu, " + customState + " , " + filter.getCustomState());
        if (!dataChanged && customState != filter.getCustomState()) {
            dataChanged = true;
        }
        filter.setCustomState(customState);
        // The icon shows filter_close when isDefaultFilter is true, and filter_open otherwise.
        filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                activity, filter.isDefaultFilter() ? R.drawable.filter_close : R.drawable.filter_open), null);
        // A reload happens only on a real change, so confirming unchanged choices sends no
        // request. The method returns true in every case.
        if (dataChanged) {
            listManager.requestCustomList(activity, true);
        }
        return true;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // The cached menu is released and dropped, so the next open of the filter builds a new
        // one.
        if (filterMenu != null) {
            filterMenu.release();
        }
        filterMenu = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each showing turns on search mode and requests labels, which the filter button waits
        // for.
        switchSearchMode(false);
        activity.getMainApp().getCrmManager().requestLabelList(activity);
        // The list is requested with false only when fewer than 20 customers are cached.
        if (listManager.getCustomCount() < 20) {
            listManager.requestCustomList(activity, false);
        }
    }

    @Override
    public void onHide() {
        // Hiding detaches search from the activity and clears its results.
        switchSearchMode(true);
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                // Sub-command 0 stops the refresh spinner if it is running. Sub-command 32 with
                // isFlag6 set switches the sort to not ascending, and applySortOrder then reloads
                // the list.
                switch (crmMsg.getSubCMD()) {
                    case 0: {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                    break;

                    case 32: {
                        boolean refresh = crmMsg.isFlag6();
                        if (refresh) {
                            applySortOrder(false);
                        }
                    }
                    break;
                }
            }
        });
    }

}
