/*
 * Callback that receives the grid item tapped on the current page.
 */
package com.norraVik.widget;

/**
 * GridPagerItem的点击监听
 */
public interface GridPagerOnClickListener {
    public void onItemClick(GridPagerItem item);
}
