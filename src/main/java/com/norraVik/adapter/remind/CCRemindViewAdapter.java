/*
 * Feeds a ViewPager with one reminder sub view per tab id, building each view on first request
 * through SubRemindView.create and caching it by id, so the view for a tab is created once and
 * then reused. After each pager update, finishUpdate compares the pager's current item with the
 * last recorded position and, on a change, shows and resumes the new page's view and pauses the
 * old one. refreshAll calls refreshData on every cached view in tab order.
 */
package com.norraVik.adapter.remind;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;
import com.norraVik.view.remind.SubRemindView;

import java.util.Hashtable;
import java.util.List;

public class CCRemindViewAdapter extends PagerAdapter {

    /**
     * -1 means no page has been current yet, so the first update that sets a page skips the pause
     * step.
     */
    private int currentPosition = -1;

    private BaseActivity activity = null;

    private List<Integer> tabIds = null;
    /**
     * Keyed by tab id rather than by position, so two positions with the same id share one view;
     * entries are only added, in instantiateItem.
     */
    private Hashtable<Integer, BaseView> viewCache = null;

    public CCRemindViewAdapter(BaseActivity activity, List<Integer> tabIds) {
        this.activity = activity;
        this.tabIds = tabIds;
        this.viewCache = new Hashtable<Integer, BaseView>();
    }

    @Override
    public void destroyItem(View view, int position, Object subViewObject) {

    }

    @Override
    public void finishUpdate(View view) {
        // The container is cast to ViewPager, so this adapter only works when attached to one.
        ViewPager tempVp = (ViewPager) view;
        int newCurrent = tempVp.getCurrentItem();

        if (this.currentPosition != newCurrent) {

            /* 调用新tab的onResume()方法 */
            BaseView currentView = this.viewCache.get(this.tabIds.get(newCurrent));
            // The new page's view may not be built yet; then it gets no show or resume call for
            // this switch, but its position is still recorded below.
            if (currentView != null) {
                currentView.onShow();// 先调用onResumeFirst, 在调用onReume方法
                currentView.onResume();
            }

            /* 调用上一个tab的onPasue()方法 */
            if (this.currentPosition != -1) {
                BaseView lastView = this.viewCache.get(this.tabIds.get(this.currentPosition));
                if (lastView != null) {
                    lastView.onPause();
                }
            }

            // Stored only after the pause step, which still needs the old index to find the
            // previous view.
            this.currentPosition = newCurrent;
        }
    }

    @Override
    public int getCount() {
        return this.tabIds.size();
    }

    @Override
    public Object instantiateItem(View view, int position) {
        BaseView tmpSubView = null;

        int type = this.tabIds.get(position);

        // A cached view is returned without being added to the pager again; only a newly created
        // view is inserted, at child index 0.
        if (this.viewCache.containsKey(type)) {
            tmpSubView = this.viewCache.get(type);
        } else {
            tmpSubView = SubRemindView.create(this.activity, type);
            this.viewCache.put(type, tmpSubView);

            ViewPager tempVp = (ViewPager) view;
            tempVp.addView(tmpSubView.getView(), 0);
        }

        return tmpSubView.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {

    }

    /**
     * 批量刷新
     */
    public void refreshAll() {
        if ((this.tabIds != null) && (this.viewCache != null)) {
            for (int i = 0; i < this.tabIds.size(); i++) {
                Integer key = this.tabIds.get(i);
                BaseView oneView = this.viewCache.get(key);
                if (oneView != null) {
                    oneView.refreshData();
                }
            }
        }
    }
}
