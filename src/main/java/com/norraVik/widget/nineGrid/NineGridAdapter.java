package com.norraVik.widget.nineGrid;

import android.widget.BaseAdapter;

import com.norraVik.misc.HashList;
import com.norraVik.viewData.ImageItem;

/**
 * Adapter of a NineGridView. Subclasses fill images (key: image path) and draw the cells;
 * refresh() makes the grid build its cells again.
 */
public abstract class NineGridAdapter extends BaseAdapter {
    protected HashList<String, ImageItem> images = null;
    /** the grid this adapter is set on, given by NineGridView.setAdapter */
    protected NineGridView gridView = null;

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * The image of a position, or null for a cell past the images (such as an add cell).
     */
    @Override
    public Object getItem(int position) {
        if (images == null || position < 0 || position >= images.size()) {
            return null;
        }
        return images.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
