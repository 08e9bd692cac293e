/*
 * Shows payback statistics for the selected enterprise as a line chart with money and count totals
 * in a list header. Below it is a paged payback list, and a separate search list is handed to the
 * hosting activity. onResume sends sub-command 15 with the StatisticFilter for chart data, then
 * sub-command 16 with the PaymentListFilter for the first list page. Replies on listener 47 fill
 * chartDataMap, paymentMap or searchPaymentMap depending on the sub-command. Further pages are
 * requested from the load-more adapter, using the last loaded payment as the cursor. Typing in the
 * search box sends sub-command 54, and clearing it empties the search results locally. A time-mode
 * filter redraws the chart from cached data.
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
import com.norraVik.adapter.crm.CRMPaymentAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.PaymentListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMMoneyChartData;
import com.norraVik.objects.crm.CRMPaymentData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.LinkedList;

@ViewLayoutId(R.layout.act_payment_management)
public class PaymentManagementView extends StatisticsChartBaseView implements BaseActivityWithRightFilter.FilterConfirmCallback {
    private CRMPaymentAdapter paymentAdapter;
    private LoadMoreAdapter headerAdapter;
    private PaymentListFilter listFilter;
    private HashList<Integer, CRMPaymentData> paymentMap;
    private RecyclerView recyclerView;
    private TextView filterView;
    private TextView moneyText;
    private TextView countText;
    private ExpandMenuLayout filterMenu = null;
    private HashList<Integer, LinkedList<Integer>> selectedTimes = null;
    private StatisticFilter statisticFilter;
    private HashList<Integer, CRMPaymentData> searchPaymentMap;
    private PaymentListFilter searchFilter;
    private CRMPaymentAdapter searchAdapter;
    private HashList<String, CRMMoneyChartData> chartDataMap;
    private HashList<Integer, String> timeOptions;


    public static PaymentManagementView newInstance(BaseActivity activity) {
        PaymentManagementView view = new PaymentManagementView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The two maps are created here, before onCreateView, because the adapters built there
        // wrap them directly.
        super.attachActivity(activity);

        paymentMap = new HashList<>();
        searchPaymentMap = new HashList<>();

        CrmMainManager crmMainManager = this.activity.getMainApp().getCrmManager();
        UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();

        // Without enterprise data, followId falls back to -1. Only the list filter gets a follow
        // id; the search filter gets just the enterprise id and the privilege flag.
        int followId = (userViewData != null) ? userViewData.getIndex() : -1;
        int enterpriseId = crmMainManager.getSelectedId();
        int priFlag = crmMainManager.getPriFlag();

        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(enterpriseId);
        statisticFilter.setSelectTime(3);
        selectedTimes = new HashList<>();
        statisticFilter.setPrivFlag(priFlag);


        listFilter = new PaymentListFilter();
        listFilter.setEnterpriseId(enterpriseId);
        listFilter.setPrivFlag(priFlag);
        listFilter.setFollowId(followId);

        searchFilter = new PaymentListFilter();
        searchFilter.setEnterpriseId(enterpriseId);
        searchFilter.setPrivFlag(priFlag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvList);

        //设置头部
        View visitView = inflater.inflate(R.layout.view_line_chart_head, null);
        filterView = (TextView) rootView.findViewById(R.id.tvFilter);
        TextView firstHintText = (TextView) visitView.findViewById(R.id.tvFirstHint);
        TextView secondHintText = (TextView) visitView.findViewById(R.id.tvSecondHint);
        moneyText = (TextView) visitView.findViewById(R.id.tvFirst);
        countText = (TextView) visitView.findViewById(R.id.tvSecond);

        firstHintText.setText(R.string.payback_money);
        secondHintText.setText(R.string.payback_count);

        paymentAdapter = new CRMPaymentAdapter(paymentMap);
        paymentAdapter.addHeader(visitView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // LoadMoreAdapter wraps paymentAdapter and is the adapter set on the RecyclerView. List
        // changes are therefore announced through headerAdapter.
        headerAdapter = new LoadMoreAdapter(activity, paymentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(headerAdapter);

        searchAdapter = new CRMPaymentAdapter(searchPaymentMap);
        ((BaseActivityWithRightFilter) activity).setSearchAdapter(searchAdapter);

        LineChart chart = (LineChart) visitView.findViewById(R.id.lcStatistics);
        initChart(chart);

        styleChart();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves through backAndRelease, and item_first starts search mode. The method
        // returns true for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                //筛选
                ((BaseActivityWithRightFilter) activity).enterSearch();
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyEvent(int eventType) {
        CrmMainManager crmMainManager = activity.getMainApp().getCrmManager();
        int selectId = crmMainManager.getSelectedId();

        return selectId == eventType;
    }

    private void styleChart() {
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int index = (int) e.getX();
                // The entry's x value is truncated to a point index, for example 2.7 becomes 2,
                // before that point's data is looked up.
                CRMMoneyChartData chartData = createPage(index);

                showChartData(chartData);
                Logger2.wtf("crm~", "PaymentManagementView,onValueSelected, " + e.getX() + " , " + e.getY() + " , " + chartData.getMoneyCount() + " , " + chartData.getNum());
            }

            @Override
            public void onNothingSelected() {
                showChartData(null);
                moneyText.setText("-");
                countText.setText("-");
            }
        });

        // Retry and load-more both call loadPaymentList, which always asks for the page after the
        // last loaded payment.
        headerAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                loadPaymentList();
            }

            @Override
            public void onLoadMore() {
                loadPaymentList();
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == chartDataMap) {
                    activity.showToastRes(R.string.data_is_initing);
                }

                // Stores the current mode as the type-2 selection before opening the lazily built
                // menu, so the active mode shows as selected.
                BaseActivityWithRightFilter.addItemToListMap(selectedTimes, 2, statisticFilter.getSelectTime());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(initMonthMode(), PaymentManagementView.this);
            }
        });

        ((BaseActivityWithRightFilter) activity).setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
               // Every text change sends a new request; an empty string takes the local-clear path
               // in searchPayments.
               searchPayments(s.toString());
            }

            @Override
            public void onSearchReset() {
                searchPayments(null);
            }
        });


        //添加点击打开事件
        paymentAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is looked up in paymentMap with getAt, and a null result is
                // skipped. The detail screen is opened with the payment's opportunity id and the
                // value 4.
                CRMPaymentData paymentData = paymentMap.getAt(position);
                if (null != paymentData) {
                    Logger2.wtf("crm~", "PaymentManagementView,mAdapter, onItemClick, " + position);

                    CRMBusinessItemData oppoData = new CRMBusinessItemData(paymentData.getOppoId());
                    ActivitySwitcher.openCRMBusinessDetail(activity, oppoData, 4);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        //搜索列表
        searchAdapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Same as the main list, but positions index into searchPaymentMap.
                CRMPaymentData crmPaymentData = searchPaymentMap.getAt(position);
                if (null != crmPaymentData) {
                    Logger2.wtf("crm~", "PaymentManagementView,mSearchAdapter, onItemClick, " + position);

                    CRMBusinessItemData oppoData = new CRMBusinessItemData(crmPaymentData.getOppoId());
                    ActivitySwitcher.openCRMBusinessDetail(activity, oppoData, 4);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    @Override
    protected void updateLineChart() {
        // After the base class redraws, the header totals show the last point's money and count.
        super.updateLineChart();
        CRMMoneyChartData chartData = getLastChartData();

        showChartData(chartData);
    }


    /**
     * 显示chart文本提示
     *
     * @param chartData 折线数据
     */
    private void showChartData(CRMMoneyChartData chartData) {
        if (null != chartData) {
            // The header shows the money total and the count for one point; null sets both to "-".
            moneyText.setText(String.valueOf(chartData.getMoneyCount()));
            countText.setText(String.valueOf(chartData.getNum()));
        } else {
            moneyText.setText("-");
            countText.setText("-");
        }
    }

    @Override
    public boolean canConfirm() {
        // Takes the first id selected under type 2, or keeps the current mode if nothing is
        // selected. setSelectTime reports whether the value changed, and only then is the cached
        // chartDataMap plotted again. It returns true in every case.
        LinkedList<Integer> timeList = selectedTimes.get(2);

        int mode = statisticFilter.getSelectTime();
        if (null != timeList && timeList.size() > 0) {
            Integer time = timeList.getFirst();
            if (null != time) {
                mode = time;
            }
        }

        boolean modeChanged = statisticFilter.setSelectTime(mode);
        if (modeChanged) {
            setData(chartDataMap);
        }

        return true;
    }

    private ExpandMenuLayout initMonthMode() {
        // The menu is built once and cached in filterMenu. It shares selectedTimes, so selections
        // written to that map show in the menu.
        if (null != filterMenu) {
            return filterMenu;
        }
        filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(2, activity.getStringRes(R.string.custom_filter), initSeasonMode())
                .setSelectedIdsByType(selectedTimes).build(activity);

        return filterMenu;
    }

    private HashList<Integer, String> initSeasonMode() {
        // The option map is built once and cached. Mode 3 gets the month_2 label and mode 2 the
        // season_2 label, in that order.
        if (null != timeOptions) {
            return timeOptions;
        }

        timeOptions = new HashList<>();
        timeOptions.append(3, activity.getStringRes(R.string.month_2));
        timeOptions.append(2, activity.getStringRes(R.string.season_2));
        return timeOptions;
    }

    /**
     * 搜索回款
     *
     * @param searchStr 搜索关键字
     */
    private void searchPayments(String searchStr) {

        // Null or empty input sends no request: the stored search string is reset and the results
        // are cleared right away. Because the string is reset, a sub-command 54 reply that arrives
        // later is ignored.
        if (TextUtils.isEmpty(searchStr)) {
            searchFilter.setSearchStr("");
            searchPaymentMap.clear();
            searchAdapter.notifyDataSetChanged();

        } else {
            Logger2.wtf("crm~", "PaymentManagementView,searchPayment, " + searchStr);
            CRMFilterMessage msg = CRMFilterMessage.create(54);
            searchFilter.setSearchStr(searchStr);
            // The filter is stored under its class's simple name. Results come back in case 54 of
            // the listener.
            msg.setSerializable(PaymentListFilter.class.getSimpleName(), searchFilter);
            activity.sendMessage(msg);
        }
    }

    @Override
    protected int getTimeMode() {
        // Gives the base class the filter's current mode, which canConfirm keeps up to date.
        return statisticFilter.getSelectTime();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a chart request on every resume, then a list request. paymentMap is never cleared,
        // so a later resume asks for the page after the last loaded payment, not for the first
        // page again.
        CRMFilterMessage msg = CRMFilterMessage.create(15);
        msg.setSerializable(StatisticFilter.class.getSimpleName(), statisticFilter);
        activity.sendMessage(msg);

        loadPaymentList();
    }

    private void loadPaymentList() {

        CRMFilterMessage msg = CRMFilterMessage.create(16);

        // With an empty list, the filter is sent with only the fields set in attachActivity. Once
        // payments are loaded, the last one's id and date become the cursor and the page count is
        // set to 10. For example, if the last loaded payment has id 87, the next request carries
        // lastPaybackId 87.
        CRMPaymentData lastPayment = paymentMap.last();
        if (null != lastPayment) {
            listFilter.setLastPaybackId(lastPayment.getId());
            listFilter.setLastDate(lastPayment.getDate());
            listFilter.setPageCount(10);
        }

        msg.setSerializable(PaymentListFilter.class.getSimpleName(), listFilter);
        activity.sendMessage(msg);

    }

    @Override
    protected void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (crmMsg.getSubCMD()) {
                    case 15:
                        /*
                         * 获得图表数据
						 */
                        if (chartDataMap == null) {
                            // An existing map is cleared rather than replaced, so each chart reply
                            // replaces the previous data.
                            chartDataMap = new HashList<>();
                        } else {
                            chartDataMap.clear();
                        }
                        // Entries are read under the keys "CRMMoneyChartData0",
                        // "CRMMoneyChartData1", … up to getItemCount(). A count of 0 leaves
                        // the chart empty.
                        int chartLen = crmMsg.getItemCount();
                        for (int i = 0; i < chartLen; i++) {
                            CRMMoneyChartData CRMPaymentData = (CRMMoneyChartData) crmMsg.getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                            chartDataMap.append(CRMPaymentData.getKey(), CRMPaymentData);
                        }

                        setData(chartDataMap);

                        break;
                    case 16:
                        /*
                         * 获得回款列表
						 */
                        boolean page = crmMsg.isSuccess();
                        Logger2.wtf("crm~", "PaymentManagementView,SUB_GET_PAYMENT_LIST, " + page + " , " + crmMsg.getItemCount());
                        // On failure a toast is shown and the method returns, leaving the list and
                        // the load-more footer unchanged.
                        if (!page) {
                            activity.showToastRes(R.string.get_fail_and_retry);
                            return;
                        }
                        int contractListLen = crmMsg.getItemCount();
                        for (int i = 0; i < contractListLen; i++) {
                            CRMPaymentData CRMPaymentData = (CRMPaymentData) crmMsg.getSerializable(CRMPaymentData.class.getSimpleName() + i);
                            Logger2.wtf("crm~", "PaymentManagementView,SUB_GET_PAYMENT_LIST, " + CRMPaymentData.getPaybackName());
                            // Each page is appended to paymentMap, keyed by payment id, without
                            // clearing it first.
                            paymentMap.append(CRMPaymentData.getId(), CRMPaymentData);
                        }

                        headerAdapter.notifyDataSetChanged();
                        // When the reply's flag is set, the footer stops offering more loading.
                        if (crmMsg.isFlag16()) {
                            headerAdapter.showNoMoreLoading();
                        }
                        break;

                    case 54:
                        /*
						 * 搜索回款
						 */
                        if (!TextUtils.isEmpty(searchFilter.getSearchStr())) {
                            boolean page2 = crmMsg.isSuccess();
                            Logger2.wtf("crm~", "PaymentManagementView,SUB_SEARCH_PAYMENT_LIST, " + page2 + " , " + crmMsg.getItemCount());
                            if (!page2) {
                                activity.showToastRes(R.string.get_fail_and_retry);
                                return;
                            }
                            // Unlike the paged list, each search reply replaces the previous
                            // results.
                            searchPaymentMap.clear();
                            int contractListLen2 = crmMsg.getItemCount();
                            for (int i = 0; i < contractListLen2; i++) {
                                CRMPaymentData CRMPaymentData = (CRMPaymentData) crmMsg.getSerializable(CRMPaymentData.class.getSimpleName() + i);
                                Logger2.wtf("crm~", "PaymentManagementView,SUB_SEARCH_PAYMENT_LIST, " + CRMPaymentData.getPaybackName());
                                searchPaymentMap.append(CRMPaymentData.getId(), CRMPaymentData);
                            }
                            searchAdapter.notifyDataSetChanged();
                            ((BaseActivityWithRightFilter) activity).showSearchResults();
                        }

                        break;
                }
            }
        });

    }
}
