/*
 * Shows a line chart of per-period counts for the selected enterprise, with the value of the
 * chosen point shown above it, and a right-side filter that switches the period mode.
 * attachActivity builds the StatisticFilter, and onResume sends it as sub-command 40. The reply
 * arrives on listener 47 and fills chartDataMap, which setData hands to the chart base class. When
 * the filter is confirmed, canConfirm redraws from the cached chartDataMap if the mode changed.
 * Only getNum is used: it is both the plotted value and the header text.
 */
package com.norraVik.view.crm.chart;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMMoneyChartData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.LinkedList;

@ViewLayoutId(R.layout.act_custom_add_and_visitor)
public class CustomAddAndVisitorView extends StatisticsChartBaseView implements BaseActivityWithRightFilter.FilterConfirmCallback {
    private TextView firstText;
    private TextView filterButton;
    private ExpandMenuLayout filterMenu = null;
    private HashList<Integer, LinkedList<Integer>> selectedTimes = null;
    private StatisticFilter statisticFilter;
    private HashList<String, CRMMoneyChartData> chartDataMap;
    private HashList<Integer, String> timeOptions;


    public static CustomAddAndVisitorView newInstance(BaseActivity activity) {
        CustomAddAndVisitorView view = new CustomAddAndVisitorView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        CrmMainManager crmMainManager = this.activity.getMainApp().getCrmManager();
        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(crmMainManager.getSelectedId());
        statisticFilter.setPrivFlag(crmMainManager.getPriFlag());
        statisticFilter.setSelectTime(3);
        selectedTimes = new HashList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read right after the super call, so it must be set by then. styleChart runs
        // last because it attaches listeners to the chart and to filterButton.
        super.onCreateView(inflater, container, savedInstanceState);

        firstText = (TextView) rootView.findViewById(R.id.tvFirst);
        filterButton = (TextView) rootView.findViewById(R.id.tvFilter);

        LineChart mChart = (LineChart) rootView.findViewById(R.id.lcStatistics);
        initChart(mChart);
        styleChart();
        return rootView;
    }

    private void styleChart() {
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x value is truncated to a point index, so x = 4.0 selects point 4.
                int index = (int) e.getX();
                CRMMoneyChartData chartData = createPage(index);

                showChartData(chartData);
            }

            @Override
            public void onNothingSelected() {
                showChartData(null);
            }
        });

        // The menu is built once here and shares the selectedTimes map, so entries added to that
        // map later show up as the menu's selection.
        filterMenu = new ExpandMenuLayout.ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(2, activity.getStringRes(R.string.time_dimen), initMonthMode())
                .setSelectedIdsByType(selectedTimes).build(activity);


        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first sub-command 40 reply, chartDataMap is still null, so a toast is
                // shown and the filter does not open.
                if (null == chartDataMap) {
                    activity.showToastRes(R.string.loading_data);
                } else {
                    // Stores the current mode as the selection for type 2, so the menu opens with
                    // the active mode marked. The activity is cast to BaseActivityWithRightFilter,
                    // so this view needs to be hosted by one.
                    BaseActivityWithRightFilter.addItemToListMap(selectedTimes, 2, statisticFilter.getSelectTime());
                    ((BaseActivityWithRightFilter) activity).openFilterDefault(filterMenu, CustomAddAndVisitorView.this);
                }
            }
        });
    }

    @Override
    protected void updateLineChart() {
        // After the base class redraws, the header shows the last point's count, or "-" when there
        // is none.
        super.updateLineChart();
        CRMMoneyChartData chartData = getLastChartData();
        showChartData(chartData);
    }

    @Override
    public boolean onKeyEvent(int eventType) {
        // Accepts the event only when its type equals the currently selected enterprise id.
        CrmMainManager crmMainManager = activity.getMainApp().getCrmManager();
        int selectId = crmMainManager.getSelectedId();

        return selectId == eventType;
    }

    /**
     * 显示chart文本提示
     *
     * @param chartData 折线数据
     */
    private void showChartData(CRMMoneyChartData chartData) {
        if (null != chartData) {
            Logger2.wtf("crm~", "StatisticsSaleDetailView,setChartDataHint,  , " + chartData.getMoneyCount() + " , " + chartData.getNum());
            firstText.setText(String.valueOf(chartData.getNum()));
        } else {
            firstText.setText("-");
        }
    }

    @Override
    public boolean canConfirm() {
        // Takes the first id selected under type 2, or keeps the current mode if nothing is
        // selected. If the mode is 3 and the user picks 2, setSelectTime(2) reports a change and
        // the cached data is replotted without a new request. It returns true in every case.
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

    private HashList<Integer, String> initMonthMode() {
        // The option map is built once and cached. Mode 3 gets the this_month label and mode 2 the
        // this_season label, in that order.
        if (null != timeOptions) {
            return timeOptions;
        }

        timeOptions = new HashList<>();
        timeOptions.append(3, activity.getStringRes(R.string.this_month));
        timeOptions.append(2, activity.getStringRes(R.string.this_season));

        return timeOptions;
    }

    @Override
    protected int getTimeMode() {
        // Gives the base class the filter's current mode, which canConfirm keeps up to date.
        return statisticFilter.getSelectTime();
    }

    @Override
    protected float getValueOf(CRMMoneyChartData t) {
        return t.getNum();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the statistics are requested again each time the view comes
        // back.
        super.onResume();

        CRMFilterMessage msg = CRMFilterMessage.create(40);
        msg.setStatisticFilter(statisticFilter);
        activity.sendMessage(msg);

    }

    @Override
    protected void registerMessageHandler() {
        // Only sub-command 40 is handled; other sub-commands on listener 47 are ignored.
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (crmMsg.getSubCMD()) {
                    case 40:
                        /*
						 * 回传客户新增与跟进客户统计信息
						 */
                        if (chartDataMap == null) {
                            // An existing map is cleared rather than replaced, so each reply
                            // replaces the previous data.
                            chartDataMap = new HashList<>();
                        } else {
                            chartDataMap.clear();
                        }
                        // Entries are read under the keys "CRMMoneyChartData0",
                        // "CRMMoneyChartData1", … up to getItemCount(). A count of 0 leaves
                        // the map empty.
                        int chartLen = crmMsg.getItemCount();
                        for (int i = 0; i < chartLen; i++) {
                            CRMMoneyChartData CRMMoneyChartData = (CRMMoneyChartData) crmMsg.getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                            chartDataMap.append(CRMMoneyChartData.getKey(), CRMMoneyChartData);
                        }

                        setData(chartDataMap);
                        break;
                }
            }
        });
    }
}
