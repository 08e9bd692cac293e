/*
 * Builds ViewPager pages from a list of page ids, creating each SubVerifyNorgroupView the first
 * time its id is requested and caching it by id. A view is added to the container only when it is
 * created, and later requests return the cached view. On a page change, finishUpdate shows the new
 * page (onHide then onShow) before hiding the previous one. State saving is disabled: saveState
 * returns null and restoreState does nothing.
 */
package com.norraVik.adapter.verifyNorgroup;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;
import com.norraVik.view.verifyNorgroup.SubVerifyNorgroupView;

import java.util.Hashtable;
import java.util.List;

public class VerifyNorgroupPagerAdapter extends PagerAdapter {
    /**
     * Stays -1 until the first page change; while it is -1, no previous page is hidden.
     */
    private int currentPosition = -1;

    private BaseActivity activity;
    private Hashtable<Integer, BaseView> viewCache;
    private List<Integer> pageIds;

    public VerifyNorgroupPagerAdapter(BaseActivity activity, List<Integer> pageIds) {
        this.activity = activity;
        this.pageIds = pageIds;
        this.viewCache = new Hashtable<Integer, BaseView>();
    }

    @Override
    public int getCount() {
        // A null id list yields zero pages.
        return pageIds == null ? 0 : pageIds.size();
    }

    @Override
    public void finishUpdate(View container) {
        int position = ((ViewPager) container).getCurrentItem();

        if (currentPosition == position) {
            return;
        }

        // The cache is keyed by page id, so the position is mapped through pageIds first; a page
        // not yet instantiated gives null and is skipped.
        BaseView page = viewCache.get(pageIds.get(position));

        if (null != page) {
            page.onHide();
            page.onShow(); // Support Life Circle Approach
        }

        // The old page is hidden after the new one is shown, the reverse of the order
        // CCMainPagerAdapter uses.
        if (currentPosition != -1) {
            page = viewCache.get(pageIds.get(currentPosition));
            if (null != page) {
                page.onHide();
            }
        }

        currentPosition = position;
    }


    @Override
    public void restoreState(Parcelable pm, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        int id = pageIds.get(position);
        BaseView ret = null;

        // A reused view is not added again; only a newly created view is inserted, at index 0.
        if (viewCache.containsKey(id) == true) {
            ret = viewCache.get(id);
        } else {
            ret = SubVerifyNorgroupView.newInstance(activity, id);
            viewCache.put(id, ret);
            ((ViewPager) container).addView(ret.getView(), 0);
        }

        return ret.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
