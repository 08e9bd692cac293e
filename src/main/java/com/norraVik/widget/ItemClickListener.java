/*
 * Receives the PageItem that GridPagerView.onItemClick resolves from the current page.
 */
package com.norraVik.widget;

public interface ItemClickListener {
    void onItemClick(PageItem arg_item);
}
