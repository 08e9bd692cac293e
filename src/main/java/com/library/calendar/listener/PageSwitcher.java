/*
 * Lets an adapter ask the pager to move to a page; RangeBaseAdapter recentres on 1.
 */
package com.library.calendar.listener;

public interface PageSwitcher {
    void setCurrentItemIfNeed(int page);
}
