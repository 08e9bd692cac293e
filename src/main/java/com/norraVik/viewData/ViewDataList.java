/*
 * Wraps an ordered hash list that maps keys to picture view data, with append, lookup by position
 * or key, and an ascending sort by sort order.
 */
package com.norraVik.viewData;

import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;

public class ViewDataList {
    private HashList<String, PictureViewData> map = null;
    private boolean enabled = true;

    public ViewDataList() {
        map = new HashList<>();
    }

    public void put(String key, PictureViewData data) {
        map.append(key, data);
    }

    public int size() {
        return map == null ? 0 : map.size();
    }

    /**
     * Indexes at or beyond the size return null; other indexes go straight to the hash list.
     */
    public PictureViewData getAt(int index) {
        if (index >= size()) {
            return null;
        }
        return map.getAt(index);
    }

    public int indexOfKey(String key) {
        return map.indexOfKeyValue(key);
    }

    /**
     * Sorts ascending by sortOrder, so orders 3, -1, 0 end up as -1, 0, 3.
     */
    public void sortByLevel() {
        map.sortByValue(new ObjectComparator<PictureViewData>() {
            @Override
            public int compare(PictureViewData lhs, PictureViewData rhs) {
                return lhs.getSortOrder() - rhs.getSortOrder();
            }
        });
    }
}
