package com.norraVik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;
import com.norraVik.view.VpAppView;
import com.norraVik.view.VpContactView;
import com.norraVik.view.VpMyView;
import com.norraVik.view.VpRecChatView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab pages, one per layout id. Each page's BaseView is made the first time the
 * pager asks for it and kept, so a tab scrolled away and back keeps its state. selectPage tells
 * the newly selected page it is shown and the one before it that it is hidden; the container is
 * the pager, as in the other PagerAdapter calls. A page shown gets onShow, onViewResume and
 * refreshData, as the activity gives its own view.
 */
public class CCPagerAdapter extends PagerAdapter {

    private BaseActivity activity = null;
    private List<Integer> layoutIds = null;
    private BaseView[] pages = null;
    /**
     * -1 until the first selectPage, so the first selection only shows the new page.
     */
    private int selectedIndex = -1;

    public CCPagerAdapter(BaseActivity activity, List<Integer> layoutIds) {
        this.activity = activity;
        this.layoutIds = new ArrayList<>(layoutIds);
        this.pages = new BaseView[this.layoutIds.size()];
    }

    private BaseView createPage(int layoutId) {
        if (layoutId == R.layout.vp_recchat) {
            return VpRecChatView.newInstance(this.activity);
        } else if (layoutId == R.layout.vp_contacts) {
            return VpContactView.newInstance(this.activity);
        } else if (layoutId == R.layout.vp_app) {
            return VpAppView.newInstance(this.activity);
        } else if (layoutId == R.layout.vp_my) {
            return VpMyView.newInstance(this.activity);
        }
        return BaseView.create(this.activity, layoutId);
    }

    /**
     * The page at index, made on first use; null for an index outside the pages.
     */
    public BaseView getPageAt(int index) {
        if (index < 0 || index >= this.pages.length) {
            return null;
        }
        if (this.pages[index] == null) {
            this.pages[index] = this.createPage(this.layoutIds.get(index));
            this.pages[index].createView();
        }
        return this.pages[index];
    }

    public void selectPage(ViewGroup container, int index) {
        if (index == this.selectedIndex) {
            return;
        }
        BaseView shown = this.getPageAt(index);
        if (shown != null) {
            shown.onShow();
            shown.onViewResume();
            shown.refreshData();
        }
        BaseView hidden = this.getPageAt(this.selectedIndex);
        if (hidden != null) {
            hidden.onHide();
        }
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        return this.pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseView page = this.getPageAt(position);
        View view = page.getView();
        // A page view is added once; the pager may ask again after destroyItem removed it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
