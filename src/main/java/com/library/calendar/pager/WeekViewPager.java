/*
 * Single-week pager that builds WeekView pages through a PageFactory and starts on the middle of
 * its pages, index 1. Taps on dates in a page arrive through the inherited onDateRangeSet and go
 * to the optional click listener. Unlike the month pager, it has no previous/next-month handling
 * and no suppress flag, so refresh() always calls the adapter's plain refresh.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.library.calendar.adapter.WeekAdapter;
import com.library.calendar.listener.DateSelectListener;
import com.library.calendar.listener.HintDateProvider;
import com.library.calendar.listener.MonthDayProvider;
import com.library.calendar.listener.PageFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.WeekView;

public class WeekViewPager extends RangeViewPager {

    public WeekViewPager(Context context) {
        this(context, null);
    }

    public WeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupPager(final Context context, final TypedArray typedArray) {
        // Pages are created on demand. Each WeekView sends date taps to this pager and gets the
        // select provider that is current when the page is built.
        adapter = new WeekAdapter(new PageFactory() {

            @Override
            public CalendarView createPage() {
                WeekView weekView = new WeekView(context, typedArray);
                weekView.setOnDateClickListener(WeekViewPager.this);
                // Only the reference held at creation time is copied, so a provider given to
                // setDataSources later reaches only pages built after that call.
                weekView.setGetSelectingDay(WeekViewPager.this.selectingDayGetter);
                return weekView;
            }

        });
        adapter.setPageSwitcher(this);
        setAdapter(adapter);
        // The middle page is where the selected week is shown, with the previous and next weeks on
        // either side.
        setCurrentItem(1, false);
    }

    /**
     * get the current week view
     *
     * @return {@link WeekView} object
     */
    public WeekView getCurrentWeekView() {
        return (WeekView) adapter.getPageView(getCurrentItem());
    }

    /**
     * set data sources for the calendar view
     *
     * @param dataProvider       {@link MonthDayProvider}
     * @param hintDateProvider   {@link HintDateProvider}
     * @param selectDateProvider {@link DateSelectListener}
     */
    public void setDataSources(MonthDayProvider dataProvider, HintDateProvider hintDateProvider,
                               DateSelectListener selectDateProvider) {
        // Stored before the providers reach the adapter, but already-created pages keep the
        // provider they were built with.
        selectingDayGetter = selectDateProvider;
        adapter.setProviders(dataProvider, hintDateProvider);
    }

    /**
     * refresh the calendar view
     */
    public void refresh() {
        adapter.refresh();
    }
}
