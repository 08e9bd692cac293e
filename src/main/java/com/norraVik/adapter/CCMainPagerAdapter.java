/*
 * Pages over a shared HashList of BaseView objects keyed by position, adding and removing each
 * page's view in the container. finishUpdate tracks the current page, and when it changes it calls
 * onHide on the old page and then onHide followed by onShow on the new one.
 */
package com.norraVik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.misc.HashList;
import com.norraVik.view.BaseView;

public class CCMainPagerAdapter extends PagerAdapter {
    private HashList<Integer, BaseView> viewCache;
    /**
     * -1 means no page is current, so the first finishUpdate at a position from 0 to 2 runs the
     * switch.
     */
    private int currentPosition = -1;

    public CCMainPagerAdapter(HashList<Integer, BaseView> viewCache) {
        this.viewCache = viewCache;
    }

    @Override
    public int getCount() {
        return viewCache.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewCache.get(position).getView());
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = viewCache.get(position).getView();
        if (view != null) {
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public void finishUpdate(View view) {
        int position = ((ViewPager) view).getCurrentItem();
        // Only positions 0 to 2 count as pages; any other item maps to -1, so repeated updates
        // there return early.
        if (position < 0 || position >= 3) {
            position = -1;
        }
        if (currentPosition == position) {
            return;
        }

        BaseView page = viewCache.get(currentPosition);
        if (null != page) {
            page.onHide();
        }

        page = viewCache.get(position);
        if (null != page) {
            page.onHide();
            page.onShow();
        }
        currentPosition = position;
    }

}
