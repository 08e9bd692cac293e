/*
 * Drives a delivery management screen: a paged list of deliveries with per-time-range product
 * statistics, a search overlay and a time filter menu, hosted by an activity that must be a
 * BaseActivityWithRightFilter. Data is never loaded directly; each request is a CRMFilterMessage
 * sent through the activity. Replies arrive on listener 47, where sub-command 33 fills statistics
 * pages, 34 appends list rows and 56 replaces search results. onCreateView must run before onShow
 * or any listener, because it creates the maps, filters and adapters the rest share. The adapter
 * reads productGroups and deliveryMap directly, so handlers change them and then notify
 * loadMoreAdapter.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.CRMDeliveryManagementAdapter;
import com.norraVik.adapter.crm.CRMPurchaseAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.DeliveryListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TitleClickListener;
import com.norraVik.objects.crm.DeliveryData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.LinkedList;

/**
 * 发货管理功能入口页面
 */
@ViewLayoutId(R.layout.act_delivery_management)
public class CRMDeliveryManagementView extends BaseView
        implements BaseActivityWithRightFilter.FilterConfirmCallback {
    private RecyclerView recyclerView;
    private TextView filterView;

    private CRMDeliveryManagementAdapter deliveryAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Delivery rows keyed by delivery id in arrival order; the adapter reads it directly, and
     * requestDeliveryList uses its last entry as the paging cursor.
     */
    private HashList<Integer, DeliveryData> deliveryMap;
    /**
     * Statistics pages keyed by time code (3, 2 or 1 from getTimeOptions), created lazily by
     * createPage when a sub-command 33 reply arrives.
     */
    private SparseArray<DeliveryStatistics> productGroups;
    /**
     * Set from each successful list reply's isFlag16; while true, requestDeliveryList only shows
     * the no-more footer and sends nothing.
     */
    private boolean hasMore;
    /**
     * Scope and paging filter for the main list, carrying enterprise id, privilege flag and follow
     * id from onCreateView plus the last-row cursor.
     */
    private DeliveryListFilter listFilter;

    private ExpandMenuLayout filterMenu = null;
    private HashList<Integer, String> timeOptions;
    /**
     * Filter menu selections keyed by menu type; only type 2, the time group, is used, and
     * canConfirm reads its first id.
     */
    private HashList<Integer, LinkedList<Integer>> selectedTimes = null;

    private CRMPurchaseAdapter searchAdapter;
    /**
     * Search hits keyed by delivery id, kept apart from deliveryMap so searching leaves the paged
     * list untouched.
     */
    private HashList<Integer, DeliveryData> searchResults;
    /**
     * Shares enterprise id and privilege flag with listFilter but gets no follow id; its search
     * string also marks which search reply is current.
     */
    private DeliveryListFilter searchFilter;


    /**
     * Builds the view and binds it to the activity at once; the activity must be a
     * BaseActivityWithRightFilter, since onCreateView and the listeners cast it without checking.
     */
    public static CRMDeliveryManagementView create(BaseActivity act) {
        CRMDeliveryManagementView instance = new CRMDeliveryManagementView();
        instance.attachActivity(act);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvStaffList);
        filterView = (TextView) rootView.findViewById(R.id.tvFilter);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        productGroups = new SparseArray<>();
        deliveryMap = new HashList<>();
        listFilter = new DeliveryListFilter();
        CrmMainManager crmMgr = activity.getMainApp().getCrmManager();
        UserViewData userMgr = activity.getMainApp().getEnterpriseData();

        // With no enterprise data the follow id falls back to -1.
        int followId = (userMgr != null) ? userMgr.getIndex() : -1;
        int enterpriseId = crmMgr.getSelectedId(), priFlag = crmMgr.getPriFlag();
        listFilter.setEnterpriseId(enterpriseId);
        listFilter.setPrivFlag(priFlag);
        listFilter.setFollowId(followId);

        // The adapter gets the live productGroups and deliveryMap, so later changes to them appear
        // after a notify without passing data again.
        deliveryAdapter = new CRMDeliveryManagementAdapter(productGroups, deliveryMap);
        deliveryAdapter.setEnterpriseFilter(enterpriseId, priFlag);
        // The load-more adapter wraps the delivery adapter and is what the RecyclerView holds, so
        // every refresh in this class notifies it rather than deliveryAdapter.
        loadMoreAdapter = new LoadMoreAdapter(activity, deliveryAdapter);
        recyclerView.setAdapter(loadMoreAdapter);

        // 搜索功能
        searchResults = new HashList<>();
        searchAdapter = new CRMPurchaseAdapter(searchResults);

        searchFilter = new DeliveryListFilter();
        searchFilter.setEnterpriseId(enterpriseId);
        searchFilter.setPrivFlag(priFlag);

        ((BaseActivityWithRightFilter) activity).setSearchAdapter(searchAdapter);


        // 时间筛选
        selectedTimes = new HashList<>();
        // The time group is added as item type 2 with the cached time options; selectedTimes is
        // handed to the menu so its choices land in the same map canConfirm reads.
        filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder().setItemTextSize(12).setTitleTextSize(14).setItemSpacing(R.dimen.crm_business_filter_margin_dp).setItemHeight(R.dimen.crm_business_filter_item_height_dp).setRowSpacing(R.dimen.crm_statistics_item_margin_top_bottom).addItem(2, activity.getStringRes(R.string.time_dimen), getTimeOptions()).setSelectedIdsByType(selectedTimes).build(activity);


        // event respond
        bindListeners();

        return rootView;
    }

    /**
     * Builds the time options once and caches them in timeOptions, so later calls return the same
     * instance. Keys 3, 2 and 1 are the codes used as select time and as productGroups keys.
     */
    private HashList<Integer, String> getTimeOptions() {
        HashList<Integer, String> times;

        if (timeOptions != null) {
            times = timeOptions;
        } else {
            times = timeOptions = new HashList<>();
            timeOptions.append(Integer.valueOf(3), activity.getStringRes(R.string.this_month));
            timeOptions.append(Integer.valueOf(2), activity.getStringRes(R.string.this_season));
            timeOptions.append(Integer.valueOf(1), activity.getStringRes(R.string.this_year));
        }

        return times;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves through backAndRelease and the first menu item enters search mode; every
        // item, even an unknown id, is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                ((BaseActivityWithRightFilter) activity).enterSearch();
                break;
        }
        return true;
    }


    @Override
    public boolean onKeyEvent(int enterpriseId) {
        CrmMainManager crmMgr = activity.getMainApp().getCrmManager();
        return (crmMgr.getSelectedId() == enterpriseId);
    }

    private void bindListeners() {
        ((BaseActivityWithRightFilter) activity).setTitleClickListener(new TitleClickListener() {

            @Override
            public void onTitleClick() {
                Logger2.wtf("crm~", "CRMDeliveryManagementView,onDoubleClick, ");
                // With no rows there is nothing to collapse or scroll.
                if (deliveryAdapter.getItemCount() < 1) {
                    return;
                }

                // The state is read before collapsing: a list that was expanded jumps to the top
                // instantly, while one already collapsed scrolls there smoothly.
                boolean expanded = deliveryAdapter.isExpanded();
                deliveryAdapter.setExpanded(false);
                loadMoreAdapter.notifyDataSetChanged();

                if (expanded) {
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        ((BaseActivityWithRightFilter) activity).setSearchTextListener(new BaseActivityWithSearchToolbar
                .SearchTextListener() {

            @Override
            public void onSearchTextChanged(CharSequence str, int start, int before, int count) {
                searchDelivery(str.toString());
            }

            @Override
            public void onSearchReset() {
                searchDelivery(null);
            }
        });


        // 折叠与展开事件
        deliveryAdapter.setExpandListener(new CRMDeliveryManagementAdapter.OnExpandChangeListener() {
            @Override
            public void onExpandChanged(boolean expanded) {
                // The adapter reports its current state and the view stores the inverse; after
                // collapsing from expanded, the list jumps straight to the top.
                deliveryAdapter.setExpanded(!expanded);
                loadMoreAdapter.notifyDataSetChanged();
                if (expanded) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        // 查看交货详情数据
        deliveryAdapter.setDeliveryListener(new CRMDeliveryManagementAdapter
                .OnDeliveryClickListener() {
            @Override
            public void onDeliveryClick(int pos, DeliveryData delivery) {
                Logger2.wtf("crm~", "CRMDeliveryManagementView,mAdapter, onItemClick, " + pos);
                // The list and the search results both open the business detail screen by the
                // delivery's business id, passing 3 as the last argument.
                CRMBusinessItemData item = new CRMBusinessItemData(delivery.getBusinessId());
                ActivitySwitcher.openCRMBusinessDetail(activity, item, 3);
            }
        });

        // 搜索结果点击事件
        searchAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A null entry at the clicked position is ignored.
                DeliveryData delivery = searchResults.getAt(pos);
                if (delivery != null) {
                    Logger2.wtf("crm~", "StatisticsSaleDetailView,mSearchAdapter, onItemClick, " + pos);
                    CRMBusinessItemData item = new CRMBusinessItemData(delivery.getBusinessId());
                    ActivitySwitcher.openCRMBusinessDetail(activity, item, 3);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        });

        // 时间维度筛选事件
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's current select time is put into selectedTimes under type 2 before
                // the menu opens, and this view receives the confirm callback.
                BaseActivityWithRightFilter.addItemToListMap(selectedTimes, 2, deliveryAdapter.getSelectTime());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(filterMenu, CRMDeliveryManagementView.this);
            }
        });


        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {

            @Override
            public void onRetry() {

            }

            @Override
            public void onLoadMore() {
                Logger2.wtf("crm~", "CRMDeliveryManagementView,onLoadMore");
                // Each load-more trigger asks for the next page; requestDeliveryList decides
                // whether anything is actually sent.
                requestDeliveryList();
            }
        });
    }

    /**
     * Empty or null text clears the search string, so a late sub-command 56 reply fails the match
     * in the handler and is dropped. Otherwise the filter, holding the typed text, is sent as
     * sub-command 56.
     */
    private void searchDelivery(String str) {
        if (TextUtils.isEmpty(str)) {
            searchFilter.setSearchStr("");
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
        } else {
            Logger2.wtf("crm~", "CRMDeliveryManagementView,searchDelivery, " + str);
            CRMFilterMessage msg = CRMFilterMessage.create(56);
            searchFilter.setSearchStr(str);
            msg.setSerializable(DeliveryListFilter.class.getSimpleName(), searchFilter);
            activity.sendMessage(msg);
        }
    }

    @Override
    public boolean canConfirm() {
        // 检查用户选择
        LinkedList<Integer> selected = selectedTimes.get(2);
        Integer time = null;
        if (selected != null && selected.size() > 0) {
            time = selected.getFirst();
        }

        // When setSelectTime reports a change, statistics are requested only if the adapter
        // reports none, and the list is refreshed either way to show the chosen time.
        if (time == null) {
            activity.showToastRes(R.string.select_time_please);
            return false;
        } else if (deliveryAdapter.getFilter().setSelectTime(time)) {
            // 1.检查是否发送数据请求
            if (!deliveryAdapter.hasStatistic()) {
                requestStatistics();
            }

            //2.刷新界面数据
            loadMoreAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * 申请最新的“统计”数据
     */
    private void requestStatistics() {
        // Sends the adapter's own filter, which holds the selected time, as sub-command 33; the
        // reply is filed under the time it names, which may no longer be the selected one.
        CRMFilterMessage msg = CRMFilterMessage.create(33);
        msg.setSerializable(StatisticFilter.class.getSimpleName(), deliveryAdapter.getFilter());
        activity.sendMessage(msg);
    }

    /**
     * 申请交货列表
     */
    private void requestDeliveryList() {
        // While hasMore is set, no request is sent and only the no-more footer is shown.
        if (hasMore) {
            loadMoreAdapter.showNoMoreLoading();
        } else {
            CRMFilterMessage msg = CRMFilterMessage.create(34);
            // The last row becomes the cursor: its delivery id and date tell the next request
            // where to continue, and the page size is set to 10. With no rows yet, the filter goes
            // out without a cursor or page size.
            DeliveryData delivery = deliveryMap.last();
            if (delivery != null) {
                listFilter.setLastDeliveryId(delivery.getDeliveryId());
                listFilter.setLastDate(delivery.getDate());

                // 保存最新页面加载的数量
                listFilter.setPageCount(10);
            }
            msg.setSerializable(DeliveryListFilter.class.getSimpleName(), listFilter);
            activity.sendMessage(msg);
        }
    }



    @Override
    public void onShow() {
        // Each time the view is shown while in the visible state, both statistics and the list are
        // requested.
        if (isVisibleState()) {
            requestStatistics();
            requestDeliveryList();
        }
    }

    /**
     * 根据时间维度获取或创建统计数据
     */
    private DeliveryStatistics createPage(int time) {
        // Returns the page for a time code, creating it on first use, so repeated replies for one
        // time add to the same page.
        DeliveryStatistics page = productGroups.get(time);
        if (page == null) {
            page = new DeliveryStatistics(time);
            productGroups.put(time, page);
        }

        return page;
    }


    @Override
    protected void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // All replies share listener 47 and are told apart by sub-command.
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (crmMsg.getSubCMD()) {
                    case 33: {
                        int time = crmMsg.getInt("select_time");
                        DeliveryStatistics page = createPage(time);

                        int count = crmMsg.getItemCount();
                        for (int i = 0; i < count; i++) {
                            page.addProduct((ProductData)
                                    crmMsg.getSerializable(ProductData.class.getSimpleName() + i));
                        }


                        Logger2.wtf("crm~", "CRMDeliveryManagementView,SUB_GET_DELIVERY_DATA,   " + count + " , " + page.getProductCount());
                        // Only a reply for the time now selected triggers a refresh; pages for
                        // other times fill silently and show once that time is chosen.
                        if (deliveryAdapter.getSelectTime() == time) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 34: {
                        boolean result = crmMsg.isSuccess();
                        Logger2.wtf("crm~", "CRMDeliveryManagementView,SUB_GET_DELIVERY_LIST, " + result +
                                " , " + crmMsg.getItemCount());

                        // On failure a toast is shown and deliveryMap and hasMore stay unchanged.
                        if (!result) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                        } else {
                            int count = crmMsg.getItemCount();
                            // Rows are appended to deliveryMap, never replacing it, so successive
                            // pages accumulate behind the cursor.
                            hasMore = crmMsg.isFlag16();

                            for (int i = 0; i < count; i++) {
                                DeliveryData delivery = (DeliveryData) crmMsg.getSerializable
                                        (DeliveryData.class.getSimpleName() + i);
                                deliveryMap.append(delivery.getDeliveryId(), delivery);
                            }

                            loadMoreAdapter.notifyDataSetChanged();
                            if (hasMore) {
                                loadMoreAdapter.showNoMoreLoading();
                            }
                        }
                    }
                    break;
                    case 56: {
                        String orig = searchFilter.getSearchStr();
                        String str = crmMsg.getSearchStr();
                        // Only a reply whose search string equals the current non-empty query is
                        // applied; typing "ab" after "a" makes the reply for "a" be dropped.
                        if (!TextUtils.isEmpty(orig) && orig.equals(str)) {
                            boolean result = crmMsg.isSuccess();
                            Logger2.wtf("crm~", "CRMDeliveryManagementView,SUB_SEARCH_DELIVERY_LIST, " +
                                    result + " , " + crmMsg.getItemCount());

                            if (!result) {
                                activity.showToastRes(R.string.get_fail_and_retry);
                            } else {
                                // Results are cleared before filling, so each applied reply
                                // replaces the previous one.
                                searchResults.clear();

                                int count = crmMsg.getItemCount();
                                for (int i = 0; i < count; i++) {
                                    DeliveryData delivery = (DeliveryData) crmMsg.getSerializable
                                            (DeliveryData.class.getSimpleName() + i);
                                    searchResults.append(delivery.getDeliveryId(), delivery);
                                }

                                searchAdapter.notifyDataSetChanged();
                                ((BaseActivityWithRightFilter) activity).showSearchResults();
                            }
                        }
                    }
                    break;
                }
            }
        });
    }


    /**
     * Products for one time code, plus the largest product count seen so far.
     */
    public class DeliveryStatistics {
        private int selectTime;
        private float maxCount;
        private HashList<Integer, ProductData> products;

        DeliveryStatistics(int time) {
            selectTime = time;
            products = new HashList<>();
            // maxCount starts at 1, so it never drops below 1: counts 0.5 and 4 give 4, while only
            // zero counts leave it at 1.
            maxCount = 1f;
        }


        /**
         * Appends the product under its id and raises maxCount when its count is larger.
         */
        void addProduct(ProductData product) {
            products.append(product.getProductId(), product);
            maxCount = Math.max(maxCount, product.getCount());
        }

        public int getProductCount() {
            return products.size();
        }

        public ProductData getProduct(int index) {
            return products.getAt(index);
        }

        public float getMaxCount() {
            return maxCount;
        }
    }
}
