package com.norraVik.widget.DateTimePicker;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle views.
 */
class WheelViewRecycler
{
    /**
     * Both caches are created lazily on the first recycle, so either may be null until then.
     */
    private List<View> cachedItems;
	private List<View> emptyItems;
	private WheelView wheel;

	public WheelViewRecycler(WheelView wheel) {
		this.wheel = wheel;
	}
    /**
     * Recycles items from specified layout.
     * There are saved only items not accepted by the specified filter.
     * All the cached items are removed from original layout.
	 *
     * @param layout the layout containing items to be cached
     * @param firstItem the number of first item in layout
     * @param filter the filter of items to keep
     * @return the new value of first item number
     */
	public int recycleItems(LinearLayout layout, int firstItem, ItemFilter filter) {
		// index is the item number of child i. Removing a child shifts the rest left, so i only
		// advances for kept children. For example, items 3..7 with the filter keeping 5..7 remove
		// 3 and 4 and return 5.
		int index = firstItem;
        for (int i = 0; i < layout.getChildCount();) {
			if (!filter.contains(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				if (i == 0) { // first item
					firstItem++;
				}
			} else {
				i++; // go to next item
			}
			index++;
		}
		return firstItem;
    }
    
    /**
     * Gets item view
     * @return the cached view
     */
    public View getCachedItem() {
        return pollView(cachedItems);
    }
    

    public View getEmptyItem() {
        return pollView(emptyItems);
    }
    
    /**
     * Clears all views
     */
	public void clearAll() {
		if (cachedItems != null) {
			cachedItems.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}
    
    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     * @param view the view to be cached
     * @param cache the cache list
     * @return the cache list
     */
	private List<View> addToList(View view, List<View> cache) {
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}
    
    /**
     * Adds view to cache. Determines view type (item view or empty one) by index.
     * @param view the view to be cached
     * @param index the index of view
     */
	private void recycleView(View view, int index) {
		int count = wheel.getViewAdapter().getItemsCount();

        // On a non-cyclic wheel, out-of-range slots go to the empty cache. A cyclic wheel wraps
        // them instead: with count 12, index -1 becomes 11.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
			// empty item
			emptyItems = addToList(view, emptyItems);
        } else {
			while (index < 0) {
				index = count + index;
			}
			index %= count;
			cachedItems = addToList(view, cachedItems);
        }
    }
    
    /**
     * Returns first view from list and removes it from there
     * @param list the list to get view from
     * @return the first view or null
     */
    private View pollView(List<View> list) {
        // Takes views from the head, so cached views are reused in FIFO order.
        View view = null;
        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }
        return view;
    }
}
