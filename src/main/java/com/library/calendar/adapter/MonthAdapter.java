/*
 * Serves the three month pages of a view pager, building each MonthView through the page factory
 * on first use and caching it by position so refreshPage can find it later. Each page's date comes
 * from the day provider with type 0, and only position 1 gets the centre flag when its view is
 * updated or refreshed. Destroying a page drops it from the cache, so the next instantiation
 * builds a fresh view.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.library.calendar.listener.PageFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.MonthView;

public class MonthAdapter extends RangeBaseAdapter {
    /**
     * Holds only pages that are currently attached; an empty slot makes refreshPage skip that
     * position.
     */
    private SparseArray<MonthView> monthViews = new SparseArray<>();

    public MonthAdapter(@NonNull PageFactory pageFactory) {
        super(pageFactory);
    }

    @Override
    public CalendarView getPageView(int position) {
        return getMonthView(position);
    }

    @Override
    public void refreshPage(int position, boolean isExpandChanged) {
        MonthView monthView = monthViews.get(position);

        if (monthView != null) {
            int[] days = dayProvider.getMonthDays(0, position);
            monthView.setDate(days[0], days[1], days[2]);

            if (isExpandChanged) {
                monthView.refresh(position == 1);
            } else {
                monthView.update(position == 1);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (monthViews.get(position) == null) {

            int[] days = dayProvider.getMonthDays(0, position);

            MonthView monthView = (MonthView) viewFactory.createPage();

            monthView.setId(position);
            // Hint lists are applied only here, at creation; refreshPage does not reapply them.
            monthView.setHintDates(hintProvider.getAcceptHintDateList(), hintProvider.getErrorHintDateList());

            // -1 is MATCH_PARENT, so the page fills the pager in both directions.
            monthView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            monthView.setDate(days[0], days[1], days[2]);
            monthView.update(position == 1);

            monthViews.put(position, monthView);
        }

        container.addView(monthViews.get(position));

        return monthViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        monthViews.remove(position);
    }

    public MonthView getMonthView(int position) {
        return monthViews.get(position);
    }
}
