/*
 * Base for the month and week pagers: a fixed three-page adapter whose middle page, position 1, is
 * the one treated as current. Subclasses build and refresh pages, while this class holds the page
 * factory, the two providers and an optional page switcher used to recentre.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.library.calendar.listener.HintDateProvider;
import com.library.calendar.listener.MonthDayProvider;
import com.library.calendar.listener.PageFactory;
import com.library.calendar.listener.PageSwitcher;
import com.library.calendar.view.CalendarView;

public abstract class RangeBaseAdapter extends PagerAdapter {

    protected PageSwitcher pageSwitcher;

    protected PageFactory viewFactory;

    protected HintDateProvider hintProvider;

    protected MonthDayProvider dayProvider;

    public RangeBaseAdapter(@NonNull PageFactory pageFactory) {
        viewFactory = pageFactory;
    }

    public void setPageSwitcher(PageSwitcher pageSwitcher) {
        this.pageSwitcher = pageSwitcher;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return 3;
    }

    /**
     * Must be called before any page is built or refreshed, since the subclasses dereference both
     * providers without checks.
     */
    public void setProviders(MonthDayProvider dayProvider, HintDateProvider hintProvider) {
        this.dayProvider = dayProvider;
        this.hintProvider = hintProvider;
    }

    public void refresh() {
        refreshPages(true);
    }

    /**
     * Subclasses skip positions that have no cached view, so pages the pager has not yet built are
     * left alone.
     */
    public void refreshPages(boolean isExpandChanged) {
        refreshPage(1, isExpandChanged);

        if (pageSwitcher != null) {
            pageSwitcher.setCurrentItemIfNeed(1);
        }

        refreshPage(0, isExpandChanged);
        refreshPage(2, isExpandChanged);
    }

    public abstract void refreshPage(int position, boolean isExpandChanged);
    public abstract CalendarView getPageView(int position);
}
