/*
 * Turns a keyed set of money chart items into one filled line on an MPAndroidChart LineChart, with
 * one point per period and each item's list index as its x value. A subclass calls initChart once
 * with its chart, then passes data to setData. setData copies the data and reshapes it by the
 * subclass's getTimeMode: 2 folds months into four quarters, 3 sorts and pads to twelve months,
 * and any other value keeps the given order. It then redraws. The axis formatters read the same
 * chartData list at draw time, so labels follow the current points. createPage and
 * getLastChartData let subclasses read items back by point index.
 */
package com.norraVik.view.crm.chart;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMMoneyChartData;
import com.norraVik.view.BaseView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class StatisticsChartBaseView extends BaseView {

    /**
     * Package-visible so subclasses can attach listeners to it. It is set only by initChart, so
     * every other method needs initChart to have run first.
     */
    LineChart chart;
    /**
     * The reshaped points in chart order: index i is the x value of point i and of its axis label.
     */
    private HashList<String, CRMMoneyChartData> chartData;
    /**
     * Labels for the four quarter buckets, indexed 0 to 3 in calendar order; only initSeasonMode
     * uses them.
     */
    private String[] seasonNames = {"一季度", "二季度", "三季度", "四季度"};

    /**
     * Must run before setData or updateLineChart, since it stores the chart they draw on and
     * creates the empty chartData they fill.
     */
    void initChart(LineChart chart) {
        this.chart = chart;
        chartData = new HashList<>();
        styleChart();
    }

    /**
     * Sets the static look only: no description, no pinch zoom, the right axis hidden, and gray
     * grid lines on the left axis and on the bottom x axis. The no-data string shows until data is
     * set.
     */
    private void styleChart() {
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(activity.getStringRes(R.string.no_data_now));
        chart.setScaleEnabled(false);
        XAxis xAxis = chart.getXAxis();

        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);
        yRight.setDrawGridLines(false);

        YAxis yLeft = chart.getAxisLeft();
        yLeft.setDrawAxisLine(true);
        yLeft.setDrawGridLines(true);
        yLeft.setGridColor(ContextCompat.getColor(activity, R.color.background_gray));

        // bottom
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(ContextCompat.getColor(activity, R.color.background_gray));
    }

    /**
     * Returns the item drawn at the given point index; the index matches the x value because
     * updateLineChart uses each item's index as its x.
     */
    CRMMoneyChartData createPage(int position) {
        return chartData.getAt(position);
    }

    /**
     * Item of the right-most point.
     */
    CRMMoneyChartData getLastChartData() {
        return chartData.last();
    }

    /**
     * Subclasses that override this must call it; it rebuilds the whole chart from chartData.
     */
    @CallSuper
    void updateLineChart() {
        chart.clear();
        XAxis xAxis = chart.getXAxis();
        // One label per point and a granularity of 1 keep labels on whole indices, so
        // MonthLabelFormatter receives 0, 1, 2 and so on rather than fractions.
        xAxis.setLabelCount(chartData.size());
        xAxis.setGranularity(1.0F);
        xAxis.setValueFormatter(new MonthLabelFormatter());
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setValueFormatter(new MoneyAxisFormatter());
        Logger2.wtf("crm~", "StatisticsSaleDetailView,updateLineChart, " + chartData.size());
        // With no points the chart stays cleared, and invalidate shows the no-data text set in
        // styleChart.
        if (chartData.size() > 0) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int index = 0; index < chartData.size(); index++) {
                // x is the list index, not a date; y comes from getValueOf, which subclasses may
                // override to plot another field.
                entries.add(new Entry(index, getValueOf(chartData.getAt(index))));
            }
            LineDataSet dataSet = new LineDataSet(entries, activity.getStringRes(R.string.sale_count));
            dataSet.setColor(ContextCompat.getColor(activity, R.color.crm_bar_color));
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_blue));
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData lineData = new LineData(dataSets);
            lineData.setDrawValues(true);
            chart.setData(lineData);
        }
        chart.invalidate();
    }

    /**
     * A null argument is ignored and the chart keeps what it shows. Otherwise the items are copied
     * into chartData under their own keys, so reordering and padding never touch the caller's map,
     * which can be passed in again, for example after the time mode changes.
     */
    void setData(HashList<String, CRMMoneyChartData> data) {
        if (data != null) {
            chartData.clear();
            for (CRMMoneyChartData item: data.values()) {
                chartData.append(item.getKey(), item);
            }
            Logger2.wtf("crm~", "StatisticsChartBaseView,initShowList, " + getTimeMode());
            // Mode 2 regroups into quarters and mode 3 sorts and pads months; other modes draw
            // items in the order given.
            switch (getTimeMode()) {
                case 2:
                    initSeasonMode();
                    break;
                case 3:
                    initMonthMode();
            }
            updateLineChart();
        }
    }

    /**
     * Sorts by year then month, oldest first, then prepends empty months before the earliest one
     * until there are twelve items. With twelve or more items nothing is added.
     */
    private void initMonthMode() {
        chartData.sortByValue(new ObjectComparator<CRMMoneyChartData>() {
            @Override
            public int compare(CRMMoneyChartData a, CRMMoneyChartData b) {
                if (a.getYear() != b.getYear()) {
                    return a.getYear() - b.getYear();
                } else {
                    return a.getMonth() - b.getMonth();
                }
            }
        });

        CRMMoneyChartData minCount = chartData.first();
        int year;
        int month;
        // With no data the padding counts back from the current date, taking its month field plus
        // one; the current month itself is not added, because the loop steps back before creating
        // each item.
        if (minCount == null) {
            int[] fields = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());
            year = fields[0];
            month = fields[1] + 1;
        } else {
            year = minCount.getYear();
            month = minCount.getMonth();
        }
        // fill up to twelve months with empty months before the earliest one
        int pageCount = 12;
        int countNeedAdd = pageCount - chartData.size();
        JSONObject empty = new JSONObject();
        // Example: an earliest item of 2024-2 among 3 items gives 9 pads. These are 2024-1, then
        // month 0 wraps to 2023-12, and so on down to 2023-5, each prepended. Keys are built as
        // year-month without zero padding, such as "2023-5".
        for (int i = 0; i < countNeedAdd; i++) {
            month--;
            if (month <= 0) {
                year--;
                month = 12;
            }
            CRMMoneyChartData item = new CRMMoneyChartData(year + "-" + month, empty);
            chartData.addFirst(item.getKey(), item);
        }
        Logger2.wtf("crm~", "StatisticsChartBaseView,initMonthMode, " + chartData.size());
    }

    /**
     * Sorts newest first, so the first item met for each quarter fixes that quarter's year. Later
     * items of the same quarter are added into it only when their year matches, so each quarter
     * keeps just its most recent year. Example: items 2024-5, 2024-4 and 2023-6 put the first two
     * into the second quarter with year 2024 and skip 2023-6.
     */
    private void initSeasonMode() {
        chartData.sortByValue(new ObjectComparator<CRMMoneyChartData>() {
            @Override
            public int compare(CRMMoneyChartData a, CRMMoneyChartData b) {
                if (b.getYear() != a.getYear()) {
                    return b.getYear() - a.getYear();
                } else {
                    return b.getMonth() - a.getMonth();
                }
            }
        });
        CRMMoneyChartData[] groupBy = new CRMMoneyChartData[4];
        for (int i = 0; i < groupBy.length; i++) {
            groupBy[i] = new CRMMoneyChartData(seasonNames[i]);
        }
        // Quarter index of the newest item, since it is the first one seen; it stays -1 when there
        // is no data.
        int firstNotNull = -1;
        for (CRMMoneyChartData data: chartData.values()) {
            switch (data.getMonth()) {
                case 1:
                case 2:
                case 3:
                    if (firstNotNull == -1) {
                        firstNotNull = 0;
                    }
                    int year = groupBy[0].getYear();
                    if (year == 0 || year == data.getYear()) {
                        groupBy[0].setYear(data.getYear());
                        groupBy[0].addMoneyChartData(data);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    if (firstNotNull == -1) {
                        firstNotNull = 1;
                    }
                    year = groupBy[1].getYear();
                    if (year == 0 || year == data.getYear()) {
                        groupBy[1].setYear(data.getYear());
                        groupBy[1].addMoneyChartData(data);
                    }
                    break;
                case 7:
                case 8:
                case 9:
                    if (firstNotNull == -1) {
                        firstNotNull = 2;
                    }
                    year = groupBy[2].getYear();
                    if (year == 0 || year == data.getYear()) {
                        groupBy[2].setYear(data.getYear());
                        groupBy[2].addMoneyChartData(data);
                    }
                    break;
                // Any month outside 1 to 9, including 10 to 12, falls into the fourth quarter.
                default:
                    if (firstNotNull == -1) {
                        firstNotNull = 3;
                    }
                    year = groupBy[3].getYear();
                    if (year == 0 || year == data.getYear()) {
                        groupBy[3].setYear(data.getYear());
                        groupBy[3].addMoneyChartData(data);
                    }
            }
        }

        // quarters in order, ending with the quarter of the latest data
        chartData.clear();
        for (int i = 0; i < groupBy.length; i++) {
            // Each bucket is added at the front, so the last one added ends up first. With
            // firstNotNull 1 the positions are 1, 0, 3, 2, and the final order is Q3, Q4, Q1, Q2.
            // With no data, (3 - i) % 4 gives 3, 2, 1, 0 and the order Q1 to Q4. Quarters without
            // data are still added.
            int position = (firstNotNull + 4 - i) % 4;
            chartData.addFirst(groupBy[position].getKey(), groupBy[position]);
        }
        Logger2.wtf("crm~", "StatisticsChartBaseView,initSeasonMode, " + chartData.size());
    }

    /**
     * Point height for one item; the default plots getMoneyCount.
     */
    float getValueOf(CRMMoneyChartData item) {
        return item.getMoneyCount();
    }

    /**
     * Time mode read by setData: 2 for quarters, 3 for months.
     */
    abstract protected int getTimeMode();

    /**
     * Casts the float x to an index and returns that item's getShowStr; values outside the list
     * get an empty label.
     */
    class MonthLabelFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            if (index >= 0 && index < chartData.size()) {
                CRMMoneyChartData item = chartData.getAt(index);
                return item.getShowStr();
            } else {
                return "";
            }
        }
    }

    class MoneyAxisFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return formatMoney(value);
        }
    }

    /**
     * Plain below 10,000; below 100,000,000 it is divided by 10,000 and given the 万 suffix;
     * otherwise it is divided by 100,000,000 and given 亿. Example: 12,345 gives "1.2万" and
     * 250,000,000 gives "2.5亿"; negative values stay plain.
     */
    private String formatMoney(float money) {
        if (money < 10000) {
            return formatDecimal(money);
        } else if (money < 10000 * 10000) {
            return formatDecimal(money / 10000) + "万";
        } else {
            return formatDecimal(money / (10000 * 10000)) + "亿";
        }
    }

    /**
     * One decimal place in the device's default locale, so the decimal separator follows the
     * locale; the lint check for that is suppressed.
     */
    @SuppressLint("DefaultLocale")
    private String formatDecimal(float value) {
        return String.format("%.1f", value);
    }
}
