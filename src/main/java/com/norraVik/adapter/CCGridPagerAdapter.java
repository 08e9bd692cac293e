package com.norraVik.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norraVik.widget.GridPagerView;
import com.norraVik.widget.PageItem;

import java.util.ArrayList;

/**
 * Pages of a GridPagerView: the items are cut into pages of rowCount × columnCount cells, each
 * page a grid. In page mode 1 an extra page at each end repeats the last and the first page, so
 * the pager can loop. A cell tap goes to the host as onItemClick(index on the page).
 */
public class CCGridPagerAdapter extends PagerAdapter {
    private GridPagerView host = null;
    private int columnCount = 0;
    private int pageSize = 0;
    private ArrayList<PageItem> items = null;
    private int pageMode = 0;

    public CCGridPagerAdapter(GridPagerView host, int rowCount, int columnCount, ArrayList<PageItem> items, int pageMode) {
        this.host = host;
        this.columnCount = columnCount;
        this.pageSize = rowCount * columnCount;
        this.items = items;
        this.pageMode = pageMode;
    }

    private int getRealPageCount() {
        if (this.items == null || this.pageSize <= 0) {
            return 0;
        }
        return (this.items.size() + this.pageSize - 1) / this.pageSize;
    }

    /**
     * Maps a pager position to a page of items; in page mode 1 the end pages map to the other end.
     */
    private int toRealPage(int position) {
        if (this.pageMode != 1) {
            return position;
        }
        int realCount = getRealPageCount();
        if (position == 0) {
            return realCount - 1;
        }
        if (position == realCount + 1) {
            return 0;
        }
        return position - 1;
    }

    private ArrayList<PageItem> getPageItems(int position) {
        int start = toRealPage(position) * this.pageSize;
        int end = Math.min(start + this.pageSize, this.items.size());
        return new ArrayList<PageItem>(this.items.subList(Math.max(start, 0), Math.max(end, 0)));
    }

    /**
     * The item at an index of a page, or null when there is none.
     */
    public PageItem getPageItem(int position, int index) {
        if (index < 0 || index >= this.pageSize || getRealPageCount() == 0) {
            return null;
        }
        int itemIndex = toRealPage(position) * this.pageSize + index;
        return (itemIndex >= 0 && itemIndex < this.items.size()) ? this.items.get(itemIndex) : null;
    }

    @Override
    public int getCount() {
        int realCount = getRealPageCount();
        return (this.pageMode == 1 && realCount > 0) ? realCount + 2 : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(this.host.getActivity());
        gridView.setNumColumns(this.columnCount);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new WidgetItemAdapter(this.host, getPageItems(position)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                host.onItemClick(index);
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are built again on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
