/*
 * Shows a paged list of CRM activity entries in a RecyclerView, with pull-to-refresh, load-more on
 * scroll and a filter panel. Every load goes through loadDynamics, which fills listFilter and
 * sends a CRMFilterMessage with subcommand 3 through the activity. The reply arrives on listener
 * 47, which appends items to dynamicDataMap. That map is the same instance the adapter reads, so
 * each change to it is followed by notifyDataSetChanged. canConfirm copies the filter panel's type
 * and time choices into listFilter and reloads from the start.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.crm.CRMDynamicAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.DynamicListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMDynamicData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.NpaLinearLayoutManager;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.LinkedList;

/**
 * Works as the confirm callback for the activity's right-side filter panel that the filter header
 * opens.
 */
public class CRMDynamicMainView extends BaseView implements BaseActivityWithRightFilter.FilterConfirmCallback {

    // view
    private TextView titleText = null;
    private TextView filterText;
    private RecyclerView recyclerView = null;
    private RelativeLayout nullStateLayout = null;
    private SwipeRefreshLayout refreshLayout = null;
    private NpaLinearLayoutManager layoutManager = null;
    private ExpandMenuLayout filterMenu = null;

    // data
    private DynamicListFilter listFilter = null;
    private CRMDynamicAdapter adapter = null;
    /**
     * Entries are keyed by dynamic ID, and this same instance backs the adapter, so
     * getAt(position) in the click handler must follow the adapter's row order.
     */
    private HashList<Integer, CRMDynamicData> dynamicDataMap = new HashList<>();
    /**
     * Key 0 holds the selected type ids from menu group 0; the map is null until initViews, which
     * runs from onCreateView.
     */
    private HashList<Integer, LinkedList<Integer>> filterSelectMap = null;// 筛选条件
    /**
     * Updated on every scroll and compared with the adapter's item count to decide when to load
     * the next page.
     */
    private int lastPosition = 0;// 当前显示的最后一条数据的位置索引

    public CRMDynamicMainView() {
        this.setLayoutResId(R.layout.crm_dynamic_list_view);
    }

    public static CRMDynamicMainView create(BaseActivity activity) {
        CRMDynamicMainView view = new CRMDynamicMainView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Only a different activity triggers super.attachActivity and createView, so attaching the
     * same activity twice does not rebuild the view.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.attachActivity(activity);
            createView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view must be inflated by the base class before any findViewById call below.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // view
        View filterHead = this.rootView.findViewById(R.id.filterHead);// 选择headview
        this.filterText = (TextView) filterHead.findViewById(R.id.tvFilter);
        this.titleText = (TextView) filterHead.findViewById(R.id.tvTitle);
        this.titleText.setText(R.string.last_dynamic);
        this.nullStateLayout = (RelativeLayout) this.rootView.findViewById(R.id.nullStateRl);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.pullListRV);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.rec_refresh_layout);

        // initViews creates the adapter that setListeners then registers a click listener on, so
        // this order is required.
        this.initViews();
        this.setListeners();

        return this.rootView;
    }

    @Override
    protected void registerMessageHandler() {
        // Listener 47 carries the reply to the request that loadDynamics sends; case 3 matches the
        // subcommand used there.
        registerListener(47, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage cmdMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (cmdMsg.getSubCMD()) {
                    case 3:
                        boolean flag = cmdMsg.isSuccess();
                        // The spinner is stopped on both success and failure, so a failed refresh
                        // does not leave it running.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (!flag) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                        } else {

                            int number = cmdMsg.getItemCount();
                            // The empty state shows only when the list held nothing before the
                            // reply and the reply also has no items. For example, a refresh clears
                            // the map and a reply of 0 items shows it; a load-more reply of 0
                            // items after 20 entries keeps it hidden.
                            boolean isEmptyFlag = dynamicDataMap.size() == 0 && number == 0;
                            nullStateLayout.setVisibility(isEmptyFlag ? View.VISIBLE : View.GONE);
                            for (int i = 0; i < number; i++) {
                                CRMDynamicData temp = cmdMsg.getDynamicData(i);
                                // Items are appended in reply order, so load-more pages land after
                                // the existing rows.
                                dynamicDataMap.append(temp.getDynamicID(), temp);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        // Listener 2 carries user info. Only the first entry of the reply is read, and it updates
        // the adapter's cached avatar data for that user key if the adapter already holds it.
        registerListener(2, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                ItemListMessage cmdMsg = ItemListMessage.fromBundle(msg.getData());
                switch (cmdMsg.getSubCMD()) {
                    case 3:
                        int i = 0;
                        String uK = cmdMsg.getText(i);
                        if (adapter.hasUserInfo(uK)) {
                            AvatarViewData userInfo = adapter.getUserInfo(uK);
                            userInfo.setFilePath(cmdMsg.getThumbnail(i));
                            userInfo.setThumbPath(cmdMsg.getAuthor(i));
                            userInfo.setFileName(cmdMsg.getDescription(i));
                        }
                        // Redraws even when the key was unknown, because the call sits outside the
                        // hasUserInfo check.
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 界面属性初始化
     */
    private void initViews() {
        this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // Removing the item animator and fixing the size keeps full-list notifyDataSetChanged
        // redraws from animating or re-measuring the RecyclerView.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setHasFixedSize(true);
        // Lets the pool keep up to 20 recycled views of view type 1.
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);

        this.layoutManager = new NpaLinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.adapter = new CRMDynamicAdapter(this.activity, this.dynamicDataMap);
        this.recyclerView.setAdapter(this.adapter);

        // Created before the menu builder because it is passed in as the menu's selected-ids map
        // and is read back in canConfirm and the filter click handler.
        this.filterSelectMap = new HashList<>();

        this.filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder().setItemTextSize(12).setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom).addItem(0, 3, this.activity.getStringRes(R.string.dynamic_state), this.buildFilterItems())
                .setSelectedIdsByType(this.filterSelectMap).build(this.activity);
        // Scopes every request to the CRM manager's privilege flag and selected enterprise, both
        // read once here.
        this.listFilter = new DynamicListFilter();
        this.listFilter.setPrivFlag(this.activity.getMainApp().getCrmManager().getPriFlag());
        this.listFilter.setEnterpriseId(this.activity.getMainApp().getCrmManager().getSelectedId());

        // First load, done as a refresh so the cursor starts at 0 with a page size of 20.
        this.loadDynamics(true);
    }

    /**
     * 构建菜单项数据列表
     */
    private HashList<Integer, String> buildFilterItems() {
        // Keys 1 to 6 are the same type values that the click handler and updateTitle switch on,
        // and the value canConfirm stores as the filter type.
        HashList<Integer, String> filterItems = new HashList<>();
        filterItems.append(1, this.activity.getStringRes(R.string.custom));
        filterItems.append(2, this.activity.getStringRes(R.string.business));
        filterItems.append(3, this.activity.getStringRes(R.string.visit));
        filterItems.append(4, this.activity.getStringRes(R.string.contract));
        filterItems.append(5, this.activity.getStringRes(R.string.ship));
        filterItems.append(6, this.activity.getStringRes(R.string.repaid));
        return filterItems;
    }

    /**
     * 加载动态数据列表
     */
    private void loadDynamics(boolean shouldRefresh) {
        // When this check fails no request is sent, so no reply will stop a running spinner;
        // onRefresh handles that case itself.
        if (!this.activity.isBackSettingEnabled()) {
            return;
        }
        // Read before a refresh clears the map; it is used only on the load-more path.
        CRMDynamicData lastData = this.dynamicDataMap.last();
        if (shouldRefresh) {// 刷新
            // A refresh resets the cursor to ID 0 and time 0, asks for 20 items, and empties the
            // list at once so old rows are not shown while the reply is pending.
            this.listFilter.setLastID(0);
            this.listFilter.setLastUpdateTime(0);
            this.listFilter.setQueryNum(20);
            this.dynamicDataMap.clear();
            this.adapter.notifyDataSetChanged();
        } else if (lastData != null) {// 加载跟多
            Logger2.trace("crm_trace", "CRMDynamicMainView:updateMoreList:150:id=" + lastData.getDynamicID());
            this.listFilter.setLastID(lastData.getDynamicID());
            this.listFilter.setLastUpdateTime(lastData.getUpdateTime());
            this.listFilter.setQueryNum(10);
        }
        // Subcommand 3 is the value the listener-47 handler matches.
        CRMFilterMessage cmdMsg = CRMFilterMessage.create(3);
        cmdMsg.setDynamicFilter(this.listFilter);
        this.activity.sendMessage(cmdMsg);
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Requests the next page only once scrolling has stopped and lastPosition + 1
                // equals adapter.getItemCount().
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition + 1 == adapter.getItemCount()) {
                    loadDynamics(false);
                }
                // The soft keyboard is closed on every scroll state change, not only when
                // scrolling stops.
                activity.closeSoftInput(recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 items and the last visible index at 19, 19 + 1 == 20, so
                // the next idle state requests more.
                lastPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // [refresh]
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger2.trace("crm_trace", "CRMDynamicMainView:onRefresh:189:");
                // If loading is disabled the spinner must be stopped here, because loadDynamics
                // would return without sending anything.
                if (activity.isBackSettingEnabled()) {
                    loadDynamics(true);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        this.adapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CRMDynamicData data = dynamicDataMap.getAt(position);
                // The first switch only checks links: type 1 needs a custom ID above 0, and types
                // 2 to 6 need a business ID above 0; otherwise a toast is shown and the method
                // returns. Types outside 1 to 6 pass both switches and do nothing.
                switch (data.getType()) {
                    case 1:
                        if (data.getCustomID() <= 0) {
                            activity.showToastRes(R.string.custom_delete);
                            return;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        if (data.getBusinessID() <= 0) {
                            activity.showToastRes(R.string.business_delete);
                            return;
                        }
                        break;
                }
                // Types 2 to 6 open the business detail with page index type minus 2; for example,
                // type 4 (contract) opens index 2.
                switch (data.getType()) {
                    case 1:
                        ActivitySwitcher.openCRMCustomDetail(activity, data.getCustomID());
                        break;
                    case 2:
                        CRMBusinessItemData temp = new CRMBusinessItemData(data.getBusinessID());
                        ActivitySwitcher.openCRMBusinessDetail(activity, temp, 0);
                        break;
                    case 3:
                        temp = new CRMBusinessItemData(data.getBusinessID());
                        ActivitySwitcher.openCRMBusinessDetail(activity, temp, 1);
                        break;
                    case 4:
                        temp = new CRMBusinessItemData(data.getBusinessID());
                        ActivitySwitcher.openCRMBusinessDetail(activity, temp, 2);
                        break;
                    case 5:
                        temp = new CRMBusinessItemData(data.getBusinessID());
                        ActivitySwitcher.openCRMBusinessDetail(activity, temp, 3);
                        break;
                    case 6:
                        temp = new CRMBusinessItemData(data.getBusinessID());
                        ActivitySwitcher.openCRMBusinessDetail(activity, temp, 4);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // [filter]
        this.filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the panel opens, the menu selection is synced to the active filter type;
                // type 0 means no type filter, so group 0's list is emptied. The current time
                // range is also passed to the activity so the panel shows it.
                if (listFilter.getFilterType() != 0) {
                    BaseActivityWithRightFilter.addItemToListMap(filterSelectMap, 0, listFilter.getFilterType());
                } else {
                    LinkedList<Integer> list0 = filterSelectMap.get(0);
                    if (list0 != null) {
                        list0.clear();
                    }
                }
                ((BaseActivityWithRightFilter) activity).setTimeRange(listFilter.getFilterStartTime(), listFilter.getFilterEndTime());
                ((BaseActivityWithRightFilter) activity).openFilter(filterMenu, CRMDynamicMainView.this, true);
            }
        });
    }

    /**
     * 刷新title
     */
    private void updateTitle() {
        // Maps the filter type to a title hint; type 0 or any value outside 1 to 6 falls back to
        // the default title.
        int strId;
        switch (this.listFilter.getFilterType()) {
            case 1:
                strId = R.string.dynamic_detail_client_hint;
                break;
            case 2:
                strId = R.string.dynamic_detail_business_hint;
                break;
            case 3:
                strId = R.string.dynamic_detail_business_visit_hint;
                break;
            case 4:
                strId = R.string.dynamic_detail_business_contract_hint;
                break;
            case 5:
                strId = R.string.dynamic_detail_business_shipments_hint;
                break;
            case 6:
                strId = R.string.dynamic_detail_business_payback_hint;
                break;
            default:
                strId = R.string.last_dynamic;
                break;
        }
        this.titleText.setText(strId);
    }

    /**
     * Always returns true after applying the panel state and starting a fresh load.
     */
    @Override
    public boolean canConfirm() {
        // 1.获取筛选条件
        boolean isFilterDone = this.filterSelectMap != null && this.filterSelectMap.size() > 0;
        // The trace tag names the business view, not this class.
        Logger2.trace("crm_trace", "CRMBusinessMainView:confirmMenu:343:isFilterDone=" + isFilterDone);
        boolean isFiltered = false;
        if (isFilterDone) {
            LinkedList<Integer> list0 = this.filterSelectMap.get(0);
            if (list0 != null && list0.size() == 1) { // 筛选条件个数等于1，表示有筛选  否则 无筛选
                // Integer is unboxed for the compare, so equal values are matched correctly.
                if (list0.get(0) != this.listFilter.getFilterType()) {
                    this.listFilter.setFilterType(list0.get(0));
                }
                isFiltered = true;
            } else {
                // With no selection, or more than one, the type filter is cleared to 0.
                this.listFilter.setFilterType(0);
            }
        }

        // 2.获取时间条件
        int timeRange[] = ((BaseActivityWithRightFilter) this.activity).getTimeRange();
        // A negative bound leaves the stored bound unchanged, 0 is stored but does not count as a
        // filter, and a positive value counts. For example, a range of [0, 1700] stores both
        // values and marks the list as filtered.
        if (timeRange[0] >= 0) {
            this.listFilter.setFilterStartTime(timeRange[0]);
            if (timeRange[0] > 0) {
                isFiltered = true;
            }
        }
        if (timeRange[1] >= 0) {
            this.listFilter.setFilterEndTime(timeRange[1]);
            if (timeRange[1] > 0) {
                isFiltered = true;
            }
        }
        // With no type filter and no positive time bound, listFilter and the selection are fully
        // reset, so the panel reopens blank.
        if (!isFiltered) {
            this.listFilter.reset();// 清空菜单、时间筛选
            this.filterSelectMap.clear();
        }
        // The filter icon reflects whether any condition is active.
        this.filterText.setCompoundDrawablesWithIntrinsicBounds(isFiltered ? R.drawable.filter_open : R.drawable.filter_close, 0, 0, 0);
        // Reloads from the first page with the new filter; only then is the title updated to the
        // new type.
        this.loadDynamics(true);
        this.updateTitle();
        return true;
    }
}
