/*
 * Serves the three week pages of a view pager, creating each WeekView on demand and caching it by
 * position. Dates come from the day provider with type 1, and from them the adapter derives the
 * Sunday that starts the page's week and hands both to the view. Unlike the month adapter,
 * refreshPage always calls refresh, whatever the expand flag.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.library.calendar.listener.PageFactory;
import com.library.calendar.util.DateUtils;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.WeekView;

public class WeekAdapter extends RangeBaseAdapter {
    private SparseArray<WeekView> weekViews = new SparseArray<>();

    public WeekAdapter(@NonNull PageFactory pageFactory) {
        super(pageFactory);
    }

    @Override
    public void refreshPage(int position, boolean isExpandChanged) {
        WeekView weekView = weekViews.get(position);

        if (weekView != null) {
            int[] days = dayProvider.getMonthDays(1, position);
            // false selects a Sunday start: for a Wednesday, getDayOfWeek gives 4, so three days
            // are subtracted.
            weekView.setStartDay(
                    DateUtils.getWeekStartTimestamp(days[0], days[1], days[2], false));
            weekView.setDate(days[0], days[1], days[2]);
            weekView.refresh(position == 1);
        }
    }

    @Override
    public CalendarView getPageView(int position) {
        return getWeekView(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (weekViews.get(position) == null) {
            createWeekView(position);
        }

        container.addView(weekViews.get(position));

        return weekViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        weekViews.remove(position);
    }

    public WeekView getWeekView(int position) {
        return weekViews.get(position);
    }

    /**
     * Builds, configures and caches a page at the given position, replacing any view already
     * stored there; instantiateItem calls it only when the slot is empty.
     */
    public WeekView createWeekView(int position) {

        WeekView weekView = (WeekView) viewFactory.createPage();
        int[] days = dayProvider.getMonthDays(1, position);

        weekView.setStartDay(
                DateUtils.getWeekStartTimestamp(days[0], days[1], days[2], false));

        weekView.setId(position);

        weekView.setHintDates(hintProvider.getAcceptHintDateList(), hintProvider.getErrorHintDateList());

        weekView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        weekView.setDate(days[0], days[1], days[2]);

        // Only the centre page, position 1, passes true.
        weekView.update(position == 1);

        weekViews.put(position, weekView);

        return weekView;
    }
}
