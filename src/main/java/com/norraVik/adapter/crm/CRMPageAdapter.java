/*
 * Supplies four pages to a ViewPager, building each page once through the PageProvider and caching
 * it by position. instantiateItem adds a page's view to the pager only when the page is first
 * created, and destroyItem does nothing, so pages stay attached and are reused. isViewFromObject
 * works because the object returned is the page's view itself. getCachedPage returns a page
 * already built, or null.
 */
package com.norraVik.adapter.crm;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.norraVik.view.BaseView;

public class CRMPageAdapter extends PagerAdapter{
    private PageProvider pageProvider;
    private SparseArray<BaseView> cachedPages;

    public CRMPageAdapter(PageProvider provider){
        pageProvider = provider;
        cachedPages = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return 4;
    }


    @Override
    public void destroyItem(View container, int position, Object view) {
        // do nothing
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        BaseView page = cachedPages.get(position);
        if( page != null) {
            return page.getView();
        } else {
            BaseView view = pageProvider.createPage(position);
            cachedPages.put(position, view);
            ViewPager viewPager = (ViewPager) container;
            // Index 0 places the new page's view before the pager's existing children.
            viewPager.addView(view.getView(), 0);
            return view.getView();
        }
    }

    public BaseView getCachedPage(int position){
        return cachedPages == null? null : cachedPages.get(position);
    }


    public interface PageProvider{
        BaseView createPage(int position);
    }
}
