/*
 * Drives a sales statistics screen: a line-chart header with two summary figures above a paged
 * contract list, plus a separate search result list and a month/quarter time filter.
 * attachActivity builds three request filters from the CRM manager, and onCreateView, which must
 * come after it, wires the views and listeners. onShow sends the statistics and first contract
 * requests. Replies arrive through the listener registered in registerMessageHandler, which routes
 * them by sub-command into the chart, the contract list or the search list. The hosting activity
 * must be a BaseActivityWithRightFilter, since it is cast to that for search and filter actions.
 */
package com.norraVik.view.crm.chart;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.crm.CrmContractAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.filter.ContractListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMContractData;
import com.norraVik.objects.crm.CRMMoneyChartData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.LinkedList;

@ViewLayoutId(R.layout.act_statistic_sale_detail)
public class StatisticsSaleDetailView extends StatisticsChartBaseView
        implements BaseActivityWithRightFilter.FilterConfirmCallback{

    /**
     * Statistics request filter. Its select time is also the time mode the chart base reads, so
     * changing it changes how the chart groups data.
     */
    private StatisticFilter statisticFilter;
    /**
     * Paging filter for the main contract list; loadContractPage moves its cursor forward.
     */
    private ContractListFilter contractFilter;
    /**
     * Filter for search requests; its search string holds the current keyword and is checked
     * against search replies.
     */
    private ContractListFilter searchFilter;
    private TextView moneyText;
    private TextView countText;
    private RecyclerView recyclerView;
    private CrmContractAdapter contractAdapter;
    /**
     * Loaded contracts keyed by id in load order. Its last item is the paging cursor, and a null
     * from last() means nothing is loaded yet.
     */
    private HashList<Integer, CRMContractData> contractMap;
    private LoadMoreAdapter loadMoreAdapter;
    private TextView filterButton;
    private HashList<Integer, String> filterItems;
    private ExpandMenuLayout filterMenu = null;
    /**
     * Filter menu selections by item type, where type 2 is the time filter. The map is shared with
     * the menu, filled by the filter button and read by canConfirm.
     */
    private HashList<Integer, LinkedList<Integer>> filterSelection = null;
    private CrmContractAdapter searchAdapter;
    private HashList<Integer, CRMContractData> searchResults;
    /**
     * Chart items as last received, kept so the chart can be rebuilt for another time mode without
     * a new request; null until the first statistics reply.
     */
    private HashList<String, CRMMoneyChartData> chartDataMap;

    /**
     * Attaches the activity at once, so the filters and maps exist before onCreateView.
     */
    public static StatisticsSaleDetailView newInstance(BaseActivity activity) {
        StatisticsSaleDetailView view = new StatisticsSaleDetailView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);
        CrmMainManager manager = activity.getMainApp().getCrmManager();
        UserViewData user = activity.getMainApp().getEnterpriseData();
        // Without enterprise data the follower id is -1.
        int currentFollowerId = user != null ? user.getIndex() : -1;
        int enterpriseId = manager.getSelectedId();
        int purviewId = manager.getPriFlag();
        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(enterpriseId);
        // Starts in mode 3, which the chart base draws as twelve months.
        statisticFilter.setSelectTime(3);
        filterSelection = new HashList<>();
        statisticFilter.setPrivFlag(purviewId);

        contractFilter = new ContractListFilter();
        contractFilter.setEnterpriseId(enterpriseId);
        contractFilter.setPrivFlag(purviewId);
        // Only the main list request sets a follower id; the search filter leaves it unset.
        contractFilter.setFollowId(currentFollowerId);

        searchFilter = new ContractListFilter();
        searchFilter.setEnterpriseId(enterpriseId);
        searchFilter.setPrivFlag(purviewId);

        contractMap = new HashList<>();
        searchResults = new HashList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvList);
        // The header holds the chart and the summary fields and is added as the list's header, so
        // it scrolls with the contracts.
        View header = inflater.inflate(R.layout.view_line_chart_head, null);
        TextView moneyTitle = (TextView) header.findViewById(R.id.tvFirstHint);
        TextView countTitle = (TextView) header.findViewById(R.id.tvSecondHint);
        moneyText = (TextView) header.findViewById(R.id.tvFirst);
        countText = (TextView) header.findViewById(R.id.tvSecond);
        filterButton = (TextView) rootView.findViewById(R.id.tvFilter);
        moneyTitle.setText(R.string.contract_amount_hint);
        countTitle.setText(R.string.contract_added);
        // Search results get their own adapter and map, handed to the activity, so searching
        // leaves the loaded contract list untouched.
        searchAdapter = new CrmContractAdapter(searchResults);
        ((BaseActivityWithRightFilter) activity).setSearchAdapter(searchAdapter);
        contractAdapter = new CrmContractAdapter(contractMap);
        contractAdapter.addHeader(header);
        // The load-more adapter wraps the contract adapter and is what the RecyclerView shows.
        loadMoreAdapter = new LoadMoreAdapter(activity, contractAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(loadMoreAdapter);
        LineChart chart = (LineChart) header.findViewById(R.id.lcStatistics);
        // initChart must run before initListeners, which sets a listener on the chart field
        // initChart assigns.
        initChart(chart);
        initListeners();
        return rootView;
    }

    @Override
    public boolean onKeyEvent(int cmd) {
        // Returns true only when cmd equals the CRM manager's selected id.
        return activity.getMainApp().getCrmManager().getSelectedId() == cmd;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by returning true.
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

    private void initListeners() {

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                // Entry x values are list indexes, so this picks the tapped period's item and
                // shows its totals.
                int selected = (int) entry.getX();
                CRMMoneyChartData item = createPage(selected);
                updateSummary(item);
                Logger2.wtf("crm~", "StatisticsSaleDetailView,onValueSelected, " + entry.getX() + " , " + entry.getY() + " , " + item.getMoneyCount() + " , " + item.getNum());
            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection shows dashes rather than the latest period.
                updateSummary(null);
            }
        });
        // Retry after a failure and load-more at the end both send the same next-page request.
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                loadContractPage();
            }

            @Override
            public void onLoadMore() {
                loadContractPage();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any statistics arrive only a toast is added; the menu still opens.
                if (chartDataMap == null) {
                    activity.showToastRes(R.string.data_is_initing);
                }
                // Marks the current time mode as selected under type 2 so the menu opens showing
                // it; canConfirm reads the choice back from the same map.
                BaseActivityWithRightFilter.addItemToListMap(filterSelection, 2,
                        statisticFilter.getSelectTime());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(
                        getFilterMenu(), StatisticsSaleDetailView.this);
            }
        });
        ((BaseActivityWithRightFilter) activity).setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a new search; the handler drops stale replies by
                // comparing keywords.
                searchContract(s.toString());
            }

            @Override
            public void onSearchReset() {
                searchContract(null);
            }
        });

        contractAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is used as an index into contractMap, and a null item is ignored.
                CRMContractData data = contractMap.getAt(pos);
                if (data != null) {
                    Logger2.wtf("crm~", "StatisticsSaleDetailView,mAdapter, onItemClick, " + pos);
                    CRMBusinessItemData item = new CRMBusinessItemData(data.getOppoId());
                    // Opens the business detail for the contract's opportunity id.
                    ActivitySwitcher.openCRMBusinessDetail(activity, item, 2);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
        searchAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                CRMContractData data = searchResults.getAt(pos);
                if (data != null) {
                    Logger2.wtf("crm~", "StatisticsSaleDetailView,mSearchAdapter, onItemClick, " + pos);
                    CRMBusinessItemData item = new CRMBusinessItemData(data.getOppoId());
                    ActivitySwitcher.openCRMBusinessDetail(activity, item, 2);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
    }

    @Override
    protected void updateLineChart() {
        // After the base redraw, the summary shows the right-most point, or dashes when there is
        // none.
        super.updateLineChart();
        CRMMoneyChartData last = getLastChartData();
        updateSummary(last);
    }

    private void updateSummary(CRMMoneyChartData item) {
        // Null shows dashes in both fields.
        if (item != null) {
            moneyText.setText(String.valueOf(item.getMoneyCount()));
            countText.setText(String.valueOf(item.getNum()));
        } else {
            moneyText.setText("-");
            countText.setText("-");
        }
    }

    @Override
    protected int getTimeMode() {
        return statisticFilter.getSelectTime();
    }

    @Override
    public boolean canConfirm() {
        // Takes the first selected value for type 2 and falls back to the current select time when
        // nothing is chosen.
        LinkedList<Integer> time = filterSelection.get(2);
        int curSelectTime = statisticFilter.getSelectTime();
        if (time != null && time.size() > 0) {
            Integer selectTime = time.getFirst();
            if (selectTime != null) {
                curSelectTime = selectTime;
            }
        }
        // Only when setSelectTime returns true is the cached chartDataMap regrouped. No new
        // request is sent, and setData ignores a null map. The method always returns true.
        if (statisticFilter.setSelectTime(curSelectTime)) {
            setData(chartDataMap);
        }
        return true;
    }

    /**
     * Built once and reused, and bound to filterSelection so selections persist between openings.
     */
    private ExpandMenuLayout getFilterMenu() {
        if (filterMenu != null) {
            return filterMenu;
        }
        filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(2,
                        activity.getStringRes(R.string.custom_filter), getFilterItems())
                .setSelectedIdsByType(filterSelection)
                .build(activity);
        return filterMenu;
    }

    private HashList<Integer, String> getFilterItems() {
        if (filterItems != null) {
            return filterItems;
        }
        filterItems = new HashList<>();
        // Keys are the time mode values, 3 for months and 2 for quarters, with months listed
        // first.
        filterItems.append(3, activity.getStringRes(R.string.month_2));
        filterItems.append(2, activity.getStringRes(R.string.season_2));
        return filterItems;
    }

    private void searchContract(String keyword) {
        // An empty or null keyword clears the stored keyword and the results locally, without a
        // request. The empty keyword also makes the search reply handler drop any reply still in
        // flight.
        if (TextUtils.isEmpty(keyword)){
            searchFilter.setSearchStr("");
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
        } else {
            Logger2.wtf("crm~","StatisticsSaleDetailView,searchContract, " + keyword);
            CRMFilterMessage msg = CRMFilterMessage.create(53);
            // The keyword is stored on searchFilter before sending, so the reply can be matched
            // against it.
            searchFilter.setSearchStr(keyword);
            msg.setSerializable(ContractListFilter.class.getSimpleName(), searchFilter);
            activity.sendMessage(msg);
        }
    }

    @Override
    public void onShow() {
        // Each visible show requests the chart statistics, and the first contract page while the
        // list is still empty.
        if (isVisibleState()) {
            CRMFilterMessage msg = CRMFilterMessage.create(13);
            msg.setStatisticFilter(statisticFilter);
            activity.sendMessage(msg);
            if (contractMap.last() == null) {
                loadContractPage();
            }
        }
    }

    private void loadContractPage() {
        // The first request carries no cursor. Later ones send the last loaded contract's id and
        // update time with a page size of 10, so pages continue from the end of contractMap.
        CRMFilterMessage msg = CRMFilterMessage.create(14);
        CRMContractData last = contractMap.last();
        if (last != null) {
            contractFilter.setLastContractId(last.getId());
            contractFilter.setLastUpdateTime(last.getUpdateTime());
            contractFilter.setPageCount(10);
        }
        msg.setSerializable(ContractListFilter.class.getSimpleName(), contractFilter);
        activity.sendMessage(msg);
    }

    @Override
    protected void registerMessageHandler() {
        // Replies come in on listener 47 and are told apart by sub-command: 13 for statistics, 14
        // for a contract page, 53 for search, matching the codes the requests are created with.
        registerListener(47, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage message = CRMFilterMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 13:
                        // The map is created on the first reply and reused afterwards, so from
                        // then on the filter button's null check passes.
                        if (chartDataMap == null) {
                            chartDataMap = new HashList<>();
                        } else {
                            chartDataMap.clear();
                        }
                        int chartCount = message.getItemCount();
                        for (int i = 0; i < chartCount; i++) {
                            // Each item is stored under the class's simple name plus its index,
                            // and getItemCount() gives the count.
                            CRMMoneyChartData item = (CRMMoneyChartData) message.getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                            chartDataMap.append(item.getKey(), item);
                        }
                        // setData copies the items, so chartDataMap keeps the raw list that
                        // canConfirm regroups later.
                        setData(chartDataMap);
                        break;
                    case 14:
                        boolean isSuccess = message.isSuccess();
                        Logger2.wtf("crm~", "StatisticsSaleDetailView,SUB_GET_CONTRACT_LIST, " + isSuccess + " , " + message.getItemCount());
                        // On failure only a toast is shown, and the loaded list is kept as it was.
                        if (!isSuccess) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                            break;
                        }
                        int count = message.getItemCount();
                        for (int i = 0; i < count; i++) {
                            CRMContractData data = (CRMContractData) message.getSerializable(CRMContractData.class.getSimpleName() + i);
                            // New contracts are appended after the loaded ones, keyed by id.
                            contractMap.append(data.getId(), data);
                        }
                        loadMoreAdapter.notifyDataSetChanged();
                        // The flag marks the end of the list, after which the adapter shows that
                        // there is nothing more to load.
                        if (message.isFlag16()) {
                            loadMoreAdapter.showNoMoreLoading();
                        }
                        break;
                    case 53:
                        String searchContent = searchFilter.getSearchStr();
                        // Replies for a keyword that is no longer current, or that arrive after
                        // the search was cleared, are dropped, so older results cannot replace
                        // newer ones.
                        if(TextUtils.isEmpty(searchContent) || !searchContent.equals(message.getSearchStr())) {
                            break;
                        }
                        boolean searchSuccess = message.isSuccess();
                        Logger2.wtf("crm~", "StatisticsSaleDetailView,SUB_SEARCH_CONTRACT_LIST, " + searchSuccess + " , " + message.getItemCount());
                        if (!searchSuccess) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                            break;
                        }
                        // Results replace the previous ones rather than being added to them.
                        searchResults.clear();
                        int cont = message.getItemCount();
                        for (int i = 0; i < cont; i++) {
                            CRMContractData data = (CRMContractData) message.getSerializable(CRMContractData.class.getSimpleName() + i);
                            searchResults.append(data.getId(), data);
                        }
                        searchAdapter.notifyDataSetChanged();
                        ((BaseActivityWithRightFilter) activity).showSearchResults();
                        break;
                }
            }
        });
    }
}
