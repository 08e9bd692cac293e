/*
 * Month-grid pager that builds its MonthView pages through a PageFactory and keeps the current
 * month on the middle page, index 1, with neighbours at indexes 0 and 2. When a page's MonthView
 * reports a tap on a date from the previous or next month, onMonthChanged or onDateChosen writes
 * that date into the matching neighbour page and animates to it. The suppressCallback flag is
 * cleared for that switch, so the next refresh() passes false to the adapter exactly once and then
 * sets it back to true.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.library.calendar.adapter.MonthAdapter;
import com.library.calendar.listener.DateSelectListener;
import com.library.calendar.listener.DateChangeListener;
import com.library.calendar.listener.HintDateProvider;
import com.library.calendar.listener.MonthDayProvider;
import com.library.calendar.listener.PageFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.MonthView;

public class MonthViewPager extends RangeViewPager implements DateChangeListener {
    /**
     * 点击上个月或下个月的日期切换页面时为false，刷新后恢复为true
     */
    private boolean suppressCallback = true;

    public MonthViewPager(Context context) {
        this(context, null);
    }

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupPager(final Context context, final TypedArray typedArray) {
        // Pages are created on demand by the factory. Each MonthView reports date taps and
        // previous/next-month taps back to this pager, which implements both listener roles.
        adapter = new MonthAdapter(new PageFactory() {
            @Override
            public CalendarView createPage() {
                MonthView monthView = new MonthView(context, typedArray);
                monthView.setOnDateClickListener(MonthViewPager.this);
                // The current selectingDayGetter reference is captured when each page is built, so
                // a provider set later through setDataSources reaches only pages created after
                // that call.
                monthView.setGetSelectingDay(MonthViewPager.this.selectingDayGetter);
                monthView.setLastOrNextClickListener(MonthViewPager.this);
                return monthView;
            }
        });
        adapter.setPageSwitcher(this);
        setAdapter(adapter);
        // Opens on the middle page so that both a previous and a next neighbour exist to swipe to.
        setCurrentItem(1, false);
    }

    @Override
    public void onMonthChanged(int year, int month, int day) {
        // The date is written into page 0 before the animated move, so the page slides in already
        // showing it; a page the adapter has not built yet is skipped.
        MonthView monthView = (MonthView) adapter.getPageView(0);
        if (monthView != null) {
            monthView.setDate(year, month, day);
        }
        // Cleared here and restored by refresh(), so only the refresh that follows this switch
        // runs with the flag false.
        suppressCallback = false;
        setCurrentItem(0, true);
    }

    @Override
    public void onDateChosen(int year, int month, int day) {
        // Same as onMonthChanged, but the date goes into page 2, the next neighbour.
        MonthView monthView = (MonthView) adapter.getPageView(2);
        if (monthView != null) {
            monthView.setDate(year, month, day);
        }
        suppressCallback = false;
        setCurrentItem(2, true);
    }

    /**
     * get the current month view
     *
     * @return {@link MonthView} object
     */
    public MonthView getCurrentMonthView() {
        return (MonthView) adapter.getPageView(getCurrentItem());
    }

    /**
     * set the data sources for the calendar view
     * @param outerDateProvider {@link MonthDayProvider}
     * @param hintDateProvider {@link HintDateProvider}
     * @param selectDateProvider {@link DateSelectListener}
     */
    public void setDataSources(MonthDayProvider outerDateProvider, HintDateProvider hintDateProvider, DateSelectListener selectDateProvider) {
        // Only pages created after this call see the new select provider, because each page copies
        // the reference when it is built.
        selectingDayGetter = selectDateProvider;
        adapter.setProviders(outerDateProvider, hintDateProvider);
    }

    /**
     * redraw the calendar view
     */
    public void refresh() {
        // The current flag is passed on and then reset, so a false value set by a neighbour-page
        // switch lasts for exactly one refresh.
        adapter.refreshPages(suppressCallback);
        suppressCallback = true;
    }
}
