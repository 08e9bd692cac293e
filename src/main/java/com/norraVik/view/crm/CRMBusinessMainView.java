/*
 * Shows a paged list of business items with a sort toggle, a filter menu, pull-to-refresh,
 * load-more and a toolbar search, all driven by messages instead of direct calls. Requests go out
 * through activity.sendMessage as a CRMFilterMessage, with subcommand 6 for a list page and 52 for
 * a search. Replies and change events come back through the listener registered under 47 and are
 * dispatched on their subcommand. Two HashList caches keyed by business ID back the list and
 * search adapters, so each handler changes a cache and then notifies the matching adapter.
 * listFilter holds the sort, filter and paging state shared by the sort, filter, refresh and
 * load-more paths, and filterSelections mirrors its filter values for the menu.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.CrmBusinessAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.filter.BusinessListFilter;
import com.norraVik.filter.BusinessSearchListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.NpaLinearLayoutManager;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.LinkedList;

/**
 * Implements FilterConfirmCallback so the right-side filter panel opened from filterLayout reports
 * back through canConfirm.
 */
public class CRMBusinessMainView extends BaseView implements BaseActivityWithRightFilter.FilterConfirmCallback {

    private ImageView sortIcon;
    private ImageView filterIcon = null;
    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout;
    private RelativeLayout nullStateLayout = null;   // 暂无数据 布局
    private RecyclerView listView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private CrmBusinessAdapter businessListAdapter = null;  // 列表适配器
    private CrmBusinessAdapter searchResultAdapter = null;  // 搜索适配器
    private LoadMoreAdapter businessAdapter;    // 负责添加 "正在获取更多" 界面
    private ExpandMenuLayout filterMenu = null; // 筛选菜单组件
    /**
     * Selected option IDs per filter row, keyed by row type 0 (scope), 1 (sale state) and 4
     * (business state); the same table is handed to the menu builder and read back in canConfirm.
     */
    private HashList<Integer, LinkedList<Integer>> filterSelections = null;    // 筛选缓存表
    /**
     * Read by business ID in the message handlers and by position for clicks, so its order must
     * match what the adapter displays; last() supplies the paging anchor for load-more.
     */
    private HashList<Integer, CRMBusinessItemData> businessCache;   // 商机列表缓存表
    private HashList<Integer, CRMBusinessItemData> searchCache = null;      // 搜索结果列表
    /**
     * Carries the sort direction, the filter values and the last business ID and update time used
     * as the paging cursor.
     */
    private BusinessListFilter listFilter = null; // 主筛选条件
    private BusinessSearchListFilter searchFilter = null;   // 主搜索条件


    public CRMBusinessMainView() {
        setLayoutResId(R.layout.crm_business_list_view);
    }

    /**
     * Builds the view and binds it to the activity in one step; attachActivity then calls
     * createView.
     */
    public static CRMBusinessMainView create(BaseActivity activity) {
        CRMBusinessMainView businessMainView = new CRMBusinessMainView();
        businessMainView.attachActivity(activity);

        return businessMainView;
    }

    /**
     * Attaches only when a different activity is set, so setting the same activity again does not
     * register the message handlers twice.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.attachActivity(activity);
            createView();
        }
    }

    /**
     * Looks up every widget from the inflated root before setupViews uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        sortIcon = (ImageView) rootView.findViewById(R.id.sortIv);
        sortLayout = (LinearLayout) rootView.findViewById(R.id.sortLl);
        filterIcon = (ImageView) rootView.findViewById(R.id.filterIv);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filterLl);
        nullStateLayout = (RelativeLayout) rootView.findViewById(R.id.nullStateRl);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.slBusinessList);

        listView = (RecyclerView) rootView.findViewById(R.id.pullListRV);



        // setupViews must run before setListeners, because the listeners are attached to the
        // adapters and filters it creates.
        setupViews();
        setListeners();

        return rootView;
    }

    private void setupViews() {
        // The caches are created before the adapters that wrap them, so each adapter holds the
        // same instance that the handlers later change.
        businessCache = new HashList<>();
        searchCache = new HashList<>();

        listView.setItemAnimator(null);                 // 不做插入动画
        listView.setHasFixedSize(true);                 // RecyclerView 尺寸固定
        // setMaxRecycledViews applies to view type 1 only; other view types keep the pool's
        // default limit.
        listView.getRecycledViewPool().setMaxRecycledViews(1, 20);        // 缓存数量

        // 设置刷新控件样式
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // 设置列表适配器 + 加载更多
        listView.setLayoutManager(new NpaLinearLayoutManager(activity));
        businessListAdapter = new CrmBusinessAdapter(activity, businessCache);
        // The load-more adapter wraps the list adapter and is the one set on the RecyclerView,
        // which is why the handlers notify businessAdapter.
        businessAdapter = new LoadMoreAdapter(activity, businessListAdapter);
        listView.setAdapter(businessAdapter);

        // 顶部搜索结果适配器
        searchResultAdapter = new CrmBusinessAdapter(activity, searchCache);

        // 顶部搜索筛选器
        searchFilter = new BusinessSearchListFilter();
        // Both filters take the privilege flag and the selected enterprise ID from the CRM manager
        // when the view is set up.
        searchFilter.setPrivFlag(MainApp.getInstance().getCrmManager().getPriFlagChecked(activity));
        searchFilter.setEnterpriseId(activity.getMainApp().getCrmManager().getSelectedId());

        listFilter = createListFilter();
        // First page request; its reply arrives as subcommand 6 in registerMessageHandler.
        requestList(listFilter);


        // 初始化列表筛选器
        filterSelections = new HashList<>();

        // With privilege flag 1 the menu gets an extra scope row of type 0; otherwise only rows 1
        // and 4 appear, and canConfirm finds no row 0 selection and keeps scope at 0.
        if (activity.getMainApp().getCrmManager().getPriFlag()==1) {
            filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                    .setItemTextSize(12).setTitleTextSize(14)
                    .setItemSpacing(R.dimen.crm_business_filter_margin_dp)
                    .setItemHeight(R.dimen.crm_business_filter_item_height_dp)
                    .setRowSpacing(R.dimen.crm_statistics_item_margin_top_bottom)
                    .addItem(0, 3, activity.getStringRes(R.string.business_filter), createScopeOptions())
                    .addItem(1, 3, activity.getStringRes(R.string.sale_state), createStateOptions())  //商机状态
                    .addItem(4, 3, activity.getStringRes(R.string.business_state), createSwitchOptions())  //商机状态
                    .setSelectedIdsByType(filterSelections)
                    .build(activity);
        }else{
            filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                    .setItemTextSize(12).setTitleTextSize(14)
                    .setItemSpacing(R.dimen.crm_business_filter_margin_dp)
                    .setItemHeight(R.dimen.crm_business_filter_item_height_dp)
                    .setRowSpacing(R.dimen.crm_statistics_item_margin_top_bottom)
                    .addItem(1, 3, activity.getStringRes(R.string.sale_state), createStateOptions())  //商机状态
                    .addItem(4, 3, activity.getStringRes(R.string.business_state), createSwitchOptions())  //商机状态
                    .setSelectedIdsByType(filterSelections)
                    .build(activity);
        }
    }

    /**
     * Builds a fresh list filter carrying the same privilege flag and enterprise ID as the search
     * filter.
     */
    private BusinessListFilter createListFilter() {
        BusinessListFilter filter = new BusinessListFilter();
        filter.setPrivFlag(MainApp.getInstance().getCrmManager().getPriFlagChecked(activity));
        filter.setEnterpriseId(activity.getMainApp().getCrmManager().getSelectedId());
        return filter;
    }

    private void requestList(BusinessListFilter filter) {
        // Nothing is sent when the filter is null or isBackSettingEnabled returns false, so a
        // request can be skipped without any notice to the caller.
        if (filter != null && activity.isBackSettingEnabled()) {
            // Subcommand 6 asks for one page of the list; the reply is handled under case 6 in
            // registerMessageHandler.
            CRMFilterMessage requestMsg = CRMFilterMessage.create(6);
            requestMsg.setBusinessFilter(filter);
            activity.sendMessage(requestMsg);
        }
    }

    // --------筛选条件构造--------
    private HashList<Integer, String> createScopeOptions() {  // 范围: 我的商机 待定商机
        // These option IDs are the scope values canConfirm copies into listFilter, with 0 kept for
        // no selection.
        HashList<Integer, String> options = new HashList<>();

        options.append(1, activity.getStringRes(R.string.my_business));
        options.append(2, activity.getStringRes(R.string.pending_business));

        return options;
    }
    private HashList<Integer, String> createStateOptions() {  // 商机状态
        HashList<Integer, String> options = new HashList<>();

        options.append(1, activity.getStringRes(R.string.following));//跟进中
        options.append(2, activity.getStringRes(R.string.already_signed));//已签约
        options.append(3, activity.getStringRes(R.string.in_delivery));//交付中
        options.append(4, activity.getStringRes(R.string.shipments));//已送货
        options.append(5, activity.getStringRes(R.string.in_payment));//回款中
        options.append(6, activity.getStringRes(R.string.finished));//已收款

        return options;
    }
    private HashList<Integer, String> createSwitchOptions() {
        HashList<Integer, String> options = new HashList<>();

        options.append(1, activity.getStringRes(R.string.regular));//日常
        options.append(2, activity.getStringRes(R.string.already_close));//已关闭

        return options;
    }
    /**
     * Seeds the menu table from one filter field. A value that differs from the no-selection value
     * (0 at every call site) is added to row id, and an equal value empties that row. For example,
     * scope 2 adds 2 under row 0, and scope 0 clears row 0.
     */
    private void updateFilterOption(int id, int old, int oldNew) {
        if (old != oldNew) {
            BaseActivityWithRightFilter.addItemToListMap(filterSelections, id, old);
        } else {
            LinkedList<Integer> selections = filterSelections.get(id);
            if (selections != null) {
                selections.clear();
            }
        }
    }


    private void setListeners() {
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips reverse between 1 and 0, and any value other than 1 becomes 1; the icon
                // follows the new value, and the list then reloads from the first page.
                if (listFilter.getReverse() == 1) {
                    listFilter.setReverse(0);
                } else {
                    listFilter.setReverse(1);
                }

                sortIcon.setBackgroundResource((listFilter.getReverse() == 1) ?
                        R.drawable.inverted_order : R.drawable.order);

                reloadList();
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 把当前筛选条件写入筛选缓存表
                updateFilterOption(0, listFilter.getScope(), (0));
                updateFilterOption(1, listFilter.getState(), (0));
                updateFilterOption(4, listFilter.getSwitch(), (0));

                ((BaseActivityWithRightFilter) activity).openFilterDefault(filterMenu,
                        CRMBusinessMainView.this);
            }
        });

        // 列表项点击 进入商机详情页面
        businessListAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                //查看商机详情
                ActivitySwitcher.openCRMBusinessDetail(activity, businessCache.getAt(position), 0);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        // 搜索列表项点击 进入商机详情页面
        searchResultAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                ActivitySwitcher.openCRMBusinessDetail(activity, searchCache.getAt(position), 0);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });


        // 加载更多
        businessAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                Logger2.info("mirror_zh","CRMBusinessMainView:onLoadMore:280:");
                // The footer switches to its no-more state first; with fewer than 10 cached items,
                // nothing more is requested.
                businessAdapter.showNoMoreLoading();
                if (businessCache.size() < 10) {
                    return;
                }

                // Paging cursor: the ID and update time of the last cached item tell the next
                // request where to continue, and the reply appends to the cache in case 6.
                CRMBusinessItemData businessItem = businessCache.last();

                if (businessItem != null) {
                    listFilter.setLastBusinessID(businessItem.getBusinessID());
                    listFilter.setLastUpdateTime(businessItem.getUpdateTime());
                    requestList(listFilter);
                }

            }

            @Override
            public void onRetry() {

            }
        });

        // Built here, but attached to the activity only by setSearchMode(false) in onShow.
        searchWatcher = new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) { // 搜索条变化时 自动调用搜索

                // Empty text resets the search instead of sending an empty query; every other text
                // change sends a new subcommand 52 request.
                if (TextUtils.isEmpty(s.toString())) {
                    resetSearch();
                } else {
                    searchFilter.setSearchStr(s.toString());
                    requestSearch();
                }

            }

            @Override
            public void onSearchReset() {
                resetSearch();
            }
        };

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });

    }

    /**
     * Restarts paging: clearing the cache and zeroing both cursor fields makes the next reply fill
     * the list from the first page.
     */
    private void reloadList() {
        businessCache.clear();

        listFilter.setLastUpdateTime(0);
        listFilter.setLastBusinessID(0);

        requestList(listFilter);
    }

    private BaseActivityWithSearchToolbar.SearchTextListener searchWatcher;  // 将搜索条的 文字变化 封装成监听器对象

    private void requestSearch() {
        CRMFilterMessage requestMsg = CRMFilterMessage.create(52);
        // The search filter is sent as a serializable keyed by its simple class name, while list
        // requests use setBusinessFilter.
        requestMsg.setSerializable(BusinessSearchListFilter.class.getSimpleName(), searchFilter);
        activity.sendMessage(requestMsg);
    }

    @Override
    public void onShow() {
        super.onShow();
        setSearchMode(false);

    }

    @Override
    public void onHide() {
        super.onHide();
        setSearchMode(true);
    }

    /**
     * true resets the search and detaches the search watcher and adapter from the activity; false
     * attaches them. onShow passes false and onHide passes true.
     */
    private void setSearchMode(boolean reset) {
        // The cast requires the hosting activity to be a BaseActivityWithRightFilter; the filter
        // click and the search results call make the same cast.
        BaseActivityWithRightFilter fatherActivity = (BaseActivityWithRightFilter) activity;    // 获取顶部界面的入口

        if (reset) {
            resetSearch();

            fatherActivity.setSearchTextListener(null);
            fatherActivity.setSearchAdapter(null);

        } else {
            fatherActivity.setSearchTextListener(searchWatcher);
            fatherActivity.setSearchAdapter(searchResultAdapter);       // 搜索
        }
    }

    private void resetSearch() {
        // Clears the filter and the cached results, then notifies the search adapter so old rows
        // are not shown.
        searchFilter.reset();
        searchCache.clear();

        searchResultAdapter.notifyDataSetChanged();
    }


    @Override
    protected void registerMessageHandler() {
        // Each branch below updates a cache and then notifies the adapter that displays it.
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {

                CRMFilterMessage eventMsg = CRMFilterMessage.fromBundle(msg.getData());
                CRMBusinessItemData businessItem = null;
                switch (eventMsg.getSubCMD()) {

                    case 6:
                        // Stops the pull-to-refresh spinner on every page reply, whether or not it
                        // succeeded.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (!eventMsg.isSuccess()) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                        } else {

                            int count = eventMsg.getItemCount();
                            boolean isDataNull = false;

                            // The empty state shows only when the cache was already empty and the
                            // reply has no items, so an empty later page keeps the existing rows;
                            // for example, 20 cached items and a reply of 0 leave the layout gone.
                            if (businessCache.size() == 0 && count == 0) {
                                isDataNull = true;
                            }
                            Logger2.trace("mirror_zh", "CRMBusinessMainView:onBackGroundMsg:393:isDataNull=" + isDataNull);
                            nullStateLayout.setVisibility(isDataNull ? View.VISIBLE : View.GONE);

                            for (int i = 0; i < count; ++i) {
                                CRMBusinessItemData item = eventMsg.getBusinessItem(i);
                                // Items are appended under their business ID, after the current
                                // last item.
                                businessCache.append(item.getBusinessID(), item);
                            }

                            if (businessAdapter != null) {
                                businessAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case 9:
                        // Case 9 updates one cached item in place on success, or drops the item
                        // named by oppo_id on failure; a business that is not in the cache is
                        // ignored in both cases.
                        boolean isSuccess = eventMsg.isSuccess();

                        Logger2.trace("mirror_zh", "CRMBusinessMainView:onBackGroundMsg:344:isSuccess=" + isSuccess);

                        if (isSuccess) {

                            CRMCustomViewData viewData = eventMsg.getViewData();
                            CRMBusinessItemData businessItem1 = eventMsg.getBusinessItem(0); // 只有一个item

                            businessItem = businessCache.get(businessItem1.getBusinessID());
                            if (businessItem != null) {
                                businessItem.setDataByBusinessList(businessItem1, viewData);
                                businessAdapter.notifyDataSetChanged();
                            }


                        } else {
                            if (businessCache.remove(eventMsg.getInt("oppo_id")) != null) {
                                businessAdapter.notifyDataSetChanged();
                            }
                        }

                        // 继续执行合同金额更新
                    case 21:
                        // Reached directly by subcommand 21 and by falling through from case 9; it
                        // acts only on a successful reply with exactly one item, whose contract is
                        // stored under the contract class name plus index 0.
                        if (eventMsg.isSuccess() && eventMsg.getItemCount() == 1) {
                            CRMBusinessContractData contract = (CRMBusinessContractData) eventMsg.getSerializable(CRMBusinessContractData.class.getName() + "0");
                            CRMBusinessItemData item = businessCache.get(contract.getBusinessID());
                            if (item != null) {
                                item.getContractAmount(contract.getAmount());
                                businessAdapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    // Subcommand 51 carries an operation code in oppo_opt: 0 restarts the list in
                    // its default order, and 4 removes one business from both caches.
                    case 51:
                        if (eventMsg.isSuccess()) {

                            switch (eventMsg.getInt("oppo_opt")) {

                                case 0:

                                    // The sort order is reset and the icon set back to the order
                                    // drawable, so the sort button matches the filter before the
                                    // refetch.
                                    listFilter.resetReverse();

                                    sortIcon.setBackgroundResource(R.drawable.order);

                                    businessCache.clear();
                                    requestList(listFilter);
                                    break;

                                case 4:
                                    int businessID = eventMsg.getInt("oppo_id");

                                    // 搜索列表中删除

                                    searchCache.remove(businessID);


                                    // Removed from both caches so that neither the list nor an
                                    // open search result still shows the business.
                                    CRMBusinessItemData ob = businessCache.remove(businessID);
                                    Logger2.trace("mirror_zh", "CRMBusinessMainView:onBackGroundMsg:406:businessID=" + businessID + ",ob=" + ob + ",mAdapter=" + businessListAdapter);
                                    if (businessAdapter != null) {
                                        businessAdapter.notifyDataSetChanged();
                                    }

                                    if (searchResultAdapter != null) {
                                        searchResultAdapter.notifyDataSetChanged();
                                    }
                                    break;

                            }

                        }
                        break;
                    // A successful search replaces the whole result set instead of appending to
                    // it, refreshes the adapter and asks the activity to show the results; a
                    // failure only shows a toast.
                    case 52:

                        if (!eventMsg.isSuccess()) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                        } else {
                            searchCache.clear();
                            int count = eventMsg.getItemCount();
                            for (int i = 0; i < count; ++i) {

                                CRMBusinessItemData item = eventMsg.getBusinessItem(i);

                                searchCache.append(item.getBusinessID(), item);
                            }

                            searchResultAdapter.notifyDataSetChanged();
                            ((BaseActivityWithRightFilter) activity).showSearchResults();

                        }
                        break;
                    default:
                        break;
                }
            }

        });
    } // end registerMessageHandler

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the filter menu and clears the field once the view is destroyed.
        if (filterMenu != null) {
            filterMenu.release();
        }

        filterMenu = null;
    }


    /**
     * Applies the menu selections to listFilter and always returns true to the filter panel.
     */
    @Override
    public boolean canConfirm() {

        boolean change = false;
        boolean isInFilter = false;

        // Rows 0, 1 and 4 are applied the same way: exactly one selected ID becomes the new filter
        // value, while no selection or several selections reset that field to 0. Any row with a
        // single selection marks the list as filtered.
        if (filterSelections != null && filterSelections.size() > 0) {

            LinkedList<Integer> selections0 = filterSelections.get(0);
            if (selections0 != null && selections0.size() == 1) {
                isInFilter = true;

                int newScopeValue = selections0.get(0);

                if (newScopeValue != listFilter.getScope()) {
                    listFilter.setScope(newScopeValue);
                    change = true;
                }
            } else {
                if (listFilter.getScope() != 0) {
                    listFilter.setScope(0);
                    change = true;
                }
            }

            LinkedList<Integer> selections1 = filterSelections.get(1);
            if (selections1 != null && selections1.size() == 1) {
                isInFilter = true;

                int newStateValue = selections1.get(0);

                if (newStateValue != listFilter.getState()) {
                    listFilter.setState(newStateValue);
                    change = true;
                }
            } else {
                if (listFilter.getState() != 0) {
                    listFilter.setState(0);
                    change = true;
                }
            }

            LinkedList<Integer> selections =filterSelections.get(4);
            if (selections != null && selections.size() == 1) {
                isInFilter = true;

                int newFunnelValue = selections.get(0);

                if (newFunnelValue != listFilter.getSwitch()) {
                    listFilter.setSwitch(newFunnelValue);
                    change = true;
                }
            }else{
                if (listFilter.getSwitch() != 0) {
                    listFilter.setSwitch(0);
                    change = true;
                }
            }

        }


        Logger2.trace("mirror_zh", "CRMBusinessMainView:confirmMenu:370:" + "isInFilter" + isInFilter + ",isChange=" + change);

        // When no row has a single selection, the filter is reset and the selection table emptied,
        // so the menu opens blank next time.
        if (!isInFilter) {
            listFilter.resetFilter();
            filterSelections.clear();
        }
        // For example, state row [3] with a listFilter state of 0 sets state 3, marks the filter
        // as changed and active, shows filter_open and refetches; confirming the same selection
        // again changes nothing and sends no request.
        filterIcon.setBackgroundResource(isInFilter ? R.drawable.filter_open : R.drawable.filter_close);
        // Only a real change clears the cache and sends a new request, so confirming an unchanged
        // panel causes no refetch.
        if (change) {
            businessCache.clear();
            requestList(listFilter);
        }

        return true;
    }

}
