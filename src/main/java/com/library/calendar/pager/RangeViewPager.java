/*
 * Abstract ViewPager base shared by the month and week calendars. It reads the RangeBaseView
 * styled attributes and lets the subclass build its adapter, and it forwards page date taps to one
 * optional DateClickListener. It also lets the adapter jump to a page without animation.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ralrazo.resource.ResourceIds;
import com.library.calendar.adapter.RangeBaseAdapter;
import com.library.calendar.listener.DateClickListener;
import com.library.calendar.listener.DateRangeListener;
import com.library.calendar.listener.DateSelectListener;
import com.library.calendar.listener.PageSwitcher;

/**
 * 基于ViewPager的日历类
 *
 */

public abstract class RangeViewPager extends ViewPager implements PageSwitcher, DateRangeListener {
    protected DateClickListener clickListener;
    /**
     * Assigned by the subclass inside setupPager, which runs from this class's constructor.
     */
    protected RangeBaseAdapter adapter;
    protected DateSelectListener selectingDayGetter;

    public RangeViewPager(Context context) {
        this(context, null);
    }

    public RangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is not recycled here. It is handed to setupPager, whose page factories
        // read it again each time they create a page.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RangeBaseView);
        // Runs before the subclass constructor body and its field initializers, so setupPager must
        // not depend on subclass state.
        setupPager(context, typedArray);
    }

    protected abstract void setupPager(Context context, TypedArray typedArray);

    /**
     * set the listener for date clicking
     *
     * @param calendarClickListener {@link DateClickListener}
     */
    public void setOnCalendarClickListener(DateClickListener calendarClickListener) {
        this.clickListener = calendarClickListener;
    }

    @Override
    public void onDateRangeSet(int year, int month, int day) {
        // With no listener set, the tap is dropped. CalendarLayout sets the listener to null on
        // purpose while it refreshes the other pager.
        if (clickListener != null) {
            clickListener.onDateClicked(year, month, day);
        }
    }

    @Override
    public void setCurrentItemIfNeed(int currentItem) {
        // Does nothing when the pager is already on the requested page; otherwise it jumps there
        // without animation.
        if (getCurrentItem() != currentItem) {
            setCurrentItem(currentItem, false);
        }
    }
}
