/*
 * Base for a paged grid screen that inflates function_view and drives a ViewPager through a
 * CCGridPagerAdapter. Subclasses supply the cell layout and holder, then call setupPages, which
 * attaches the adapter and builds a row of dot indicators, one ImageView per adapter page. Page
 * selection moves the focused dot and currentPage through updateIndicator. onItemClick and
 * onItemStateChanged use currentPage to resolve a per-page item index into a PageItem. In mode 1
 * the scroll-state listener snaps from the extra end pages back to real pages.
 */
package com.norraVik.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.CCGridPagerAdapter;
import com.norraVik.misc.ScreenInfo;

import java.util.ArrayList;

abstract public class GridPagerView {

    private View activityView = null;
    private ViewPager viewPager = null;
    private LinearLayout pointLayout = null;

    private CCGridPagerAdapter pagerAdapter = null;

    /**
     * Stays -1 until setupPages runs. After that it is the pager index of the page whose dot is
     * focused, and it is also the page passed to the adapter for item lookup.
     */
    private int currentPage = -1;
    private ImageView[] pointViews = null;

    private ItemClickListener itemClickListener = null;
    private ItemStateListener itemStateListener = null;

    /**
     * Adapter count cached by setupPages; in mode 1 it includes the two end pages.
     */
    private int pageCount = 0;

    private BaseActivity activity = null;
    public BaseActivity getActivity() {
        return this.activity;
    }

    // 0: fixed pages; 1: looping pages with an extra page at each end
    private int pageMode = -1;

    protected GridPagerView(BaseActivity arg_activity) {
        this.activity = arg_activity;
        this.activityView = View.inflate(this.activity, R.layout.function_view, null);
        this.viewPager = (ViewPager) this.activityView.findViewById(R.id.content);
        this.pointLayout = (LinearLayout) this.activityView.findViewById(R.id.point_list);
    }

    protected void setupPages(int arg_rowCount, int arg_columnCount, ArrayList<PageItem> arg_pageItems, int arg_pageMode) {
        this.pagerAdapter = new CCGridPagerAdapter(this, arg_rowCount, arg_columnCount, arg_pageItems, arg_pageMode);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pageMode = arg_pageMode;
        // In loop mode the pager starts on index 1, the first real page. The change listener is
        // not attached yet, so no indicator update fires here; currentPage is set directly further
        // down.
        if (this.pageMode == 1) {
            this.viewPager.setCurrentItem(1);
        }
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg_position) {
                updateIndicator(arg_position);
            }

            @Override
            public void onPageScrolled(int arg_position, float arg_positionOffset, int arg_positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg_state) {
                // jump from an end page back to the matching real page
                if (arg_state == ViewPager.SCROLL_STATE_IDLE && pageMode == 1) {
                    if (viewPager.getCurrentItem() == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    } else if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    }
                }
            }
        });
        this.currentPage = (this.pageMode == 1) ? 1 : 0;
        this.pageCount = this.pagerAdapter.getCount();
        // INVISIBLE keeps the dot row's space even when there is only one page.
        this.pointLayout.setVisibility(this.pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
        // With fewer than two pages no dots are built here.
        if (this.pageCount >= 2) {
            int indicatorMargin = ScreenInfo.dipToPx(6.0F, this.activity);
            this.pointLayout.removeAllViews();
            // One dot per adapter page, end pages included, so pointViews indices match pager
            // positions directly.
            this.pointViews = new ImageView[this.pageCount];
            for (int i = 0; i < this.pageCount; i++) {
                ImageView imgView = new ImageView(this.activity);
                LinearLayout.LayoutParams loParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loParams.setMargins(0, 0, indicatorMargin, 0);
                imgView.setLayoutParams(loParams);
                switch (arg_pageMode) {
                    case 0:
                        if (i == 0) {
                            imgView.setImageResource(R.drawable.page_indicator_focused);
                        } else {
                            imgView.setImageResource(R.drawable.page_indicator_unfocused);
                        }
                        break;
                    case 1:
                        // In mode 1 the end pages get an ImageView with no image, so they show
                        // nothing and take only their right margin in the row.
                        if (i == 0 || i == this.pageCount - 1) {
                        } else if (i == 1) {
                            imgView.setImageResource(R.drawable.page_indicator_focused);
                        } else {
                            imgView.setImageResource(R.drawable.page_indicator_unfocused);
                        }
                        break;
                }
                this.pointViews[i] = imgView;
                this.pointLayout.addView(imgView);
            }
        }
    }

    protected void setItemClickListener(ItemClickListener arg_listener) {
        this.itemClickListener = arg_listener;
    }

    public void onItemClick(int arg_itemIndex) {
        if (this.itemClickListener != null) {
            if (this.currentPage != -1) {
                // The item index is relative to the page, and the adapter maps the pair (page,
                // index) to a PageItem.
                PageItem pageItem = this.pagerAdapter.getPageItem(this.currentPage, arg_itemIndex);
                this.itemClickListener.onItemClick(pageItem);
            }
        }
    }

    public void onItemStateChanged(int arg_sid, int arg_tid, int arg_errCode, boolean arg_opFlag) {
        if (this.itemStateListener != null) {
            // arg_sid selects the item on the current page, and arg_tid is forwarded as the
            // listener's second argument.
            PageItem pageItem = this.pagerAdapter.getPageItem(this.currentPage, arg_sid);
            this.itemStateListener.onItemStateChanged(pageItem, arg_tid, arg_errCode, arg_opFlag);
        }
    }

    abstract public int getLayoutRes();

    abstract public GridItemHolder createItemHolder(View arg_view);

    private void updateIndicator(int arg_index) {

        // Returns early when setupPages has not run or no dots were built.
        if (this.pagerAdapter == null || this.pointViews == null || this.pagerAdapter.getCount() == 0) {
            return;
        }
        int pageCount = this.pagerAdapter.getCount();
        if (this.currentPage != -1 && arg_index >= 0 && arg_index <= pageCount) {
            switch (this.pageMode) {
                case 0:
                    this.pointViews[this.currentPage].setImageResource(R.drawable.page_indicator_unfocused);
                    this.pointViews[arg_index].setImageResource(R.drawable.page_indicator_focused);
                    this.currentPage = arg_index;
                    break;
                case 1:
                    // Selecting an end page leaves the dots alone; the scroll-state listener then
                    // jumps to the matching real page, whose own onPageSelected moves the focus.
                    if (arg_index == 0 || arg_index == this.pageCount - 1) {
                    } else {
                        this.pointViews[this.currentPage].setImageResource(R.drawable.page_indicator_unfocused);
                        this.pointViews[arg_index].setImageResource(R.drawable.page_indicator_focused);
                        this.currentPage = arg_index;
                    }
                    break;
            }
        }
    }

    /**
     * Only the pages are rebuilt; the dot row stays as setupPages built it.
     */
    public void refresh() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    public View getView() {
        return this.activityView;
    }
}
