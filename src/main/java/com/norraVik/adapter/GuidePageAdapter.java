package com.norraVik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The guide screen's pages: a fixed list of views, shown in order.
 */
public class GuidePageAdapter extends PagerAdapter {

    private Context context = null;
    private List<View> pageViews = null;

    public GuidePageAdapter(Context context, List<View> pageViews) {
        this.context = context;
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return this.pageViews == null ? 0 : this.pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
