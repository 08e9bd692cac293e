/*
 * Feeds a ViewPager with pages that an ItemViewFactory builds on demand and that are cached per
 * data item, so an item keeps its BaseView until releaseAll clears the cache. setData must be
 * called before paging, because instantiateItem reads the item list. After each pager update, the
 * current item is compared with the last remembered position. The new page then gets onShow and
 * refreshData, and the old page gets onHide.
 */
package com.norraVik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.view.BaseView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewPagerAdapter extends PagerAdapter {
    private List<?> items = null;
    /**
     * Keyed by the data items through equals and hashCode, so items must be non-null and equal
     * items share one view.
     */
    private Hashtable<Object, BaseView> viewCache = null;
    private ItemViewFactory itemFactory = null;
    /**
     * -1 means no page has been shown yet, so the first update always notifies the current page.
     */
    private int currentPosition = -1;

    public ViewPagerAdapter() {

        this.viewCache = new Hashtable<Object, BaseView>();
    }

    public void setData(List<?> items, ItemViewFactory itemFactory) {
        if (items == null || itemFactory == null) {
            // Both arguments are required; without the factory no page could be created.
            throw new RuntimeException("ViewPagerAdapter, setData2, invalidData.");
        }

        this.items = items;
        this.itemFactory = itemFactory;

        // Asks the pager to rebuild its pages for the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    public BaseView getViewForItem(Object item) {
        return this.viewCache.get(item);
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public BaseView getViewAt(int position) {
        BaseView result = null;
        // Returns null for positions outside the list, when there is no data, and for items whose
        // page has not been created yet.
        if (this.items != null && position >= 0 && position < this.items.size()) {
            Object value = this.items.get(position);
            result = this.getViewForItem(value);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {
        int pos = ((ViewPager) container).getCurrentItem();

        // Pages are notified only when the position changes, and the new page is shown before the
        // old one is hidden.
        if (pos != this.currentPosition) {
            // After releaseAll clears the items, the remembered position is left unchanged.
            if (this.items != null) {
                // 通知新显示的页面
                if (pos >= 0 && pos < this.items.size()) {
                    Object object = this.items.get(pos);
                    BaseView bv = this.viewCache.get(object);
                    if (bv != null) {
                        bv.onShow();
                        bv.refreshData();
                    }
                }

                // 通知之前显示的页面
                if (this.currentPosition >= 0 && this.currentPosition < this.items.size()) {
                    Object object = this.items.get(this.currentPosition);

                    BaseView bv = this.viewCache.get(object);
                    if (bv != null) {
                        bv.onHide();
                    }
                }

                this.currentPosition = pos;
            }
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;
        // An out-of-range position adds nothing and returns null.
        if (position >= 0 && position < this.items.size()) {
            Object data = this.items.get(position);
            BaseView bv = this.viewCache.get(data);

            if (bv == null) {
                if (this.itemFactory != null) {
                    // The factory is called only on a cache miss, so each item's view is built at
                    // most once while it stays cached.
                    bv = this.itemFactory.createView(position, data);
                }

                if (bv != null) {
                    this.viewCache.put(data, bv);
                }
            }

            if (bv != null) {
                ((ViewPager) container).addView(bv.getView(), 0);
                view = bv.getView();
            } else {
                // A factory that returns null is treated as an error, and the message names the
                // position, the data and the factory.
                throw new RuntimeException("ViewPagerAdapter, instantiateItem, fail to create bv, " + position + ", "
                        + data + ", " + this.itemFactory);
            }
        }

        return view;
    }

    public void releaseAll() {
        // Every cached view gets onDestroyState before the cache is emptied. After this getCount
        // is 0 until setData is called again.
        Set<Map.Entry<Object, BaseView>> entrySet = this.viewCache.entrySet();
        for (Map.Entry<Object, BaseView> e : entrySet) {
            BaseView bv = e.getValue();
            bv.onDestroyState();
        }

        this.viewCache.clear();
        this.items = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are views returned by instantiateItem, so the first branch handles them; the cache
        // lookup is used only for other objects.
        if (object instanceof View) {
            container.removeView((View) object);
        } else {
            Object data = this.items.get(position);
            BaseView bv = this.viewCache.get(data);
            container.removeView(bv.getView());
        }
    }

    public interface ItemViewFactory {
        BaseView createView(int position, Object data);
    }
}
