/*
 * Base class for a paged grid: a ViewPager whose pages each hold a grid of items, with a row of
 * dot indicators below. A subclass supplies the item layout and view holder, then calls init with
 * columns, rows and items. CCGridPagerAdapter, given this pager, builds the pages, and its count
 * is the page total. Page changes move the focused dot and record the current page. onItemClick
 * uses that page with an item id to fetch the tapped item from the adapter, then hands it to the
 * listener set through setOnClickListener.
 */
package com.norraVik.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.CCGridPagerAdapter;
import com.norraVik.misc.CCScreenInfo;

import java.util.ArrayList;

/**
 * 网格分页 ： 每一页放置网格，支持一页有多个网格 （和GridPagerItem、GridPagerOnClickListener、GridPagerItemViewHolder,
 * 几个类结合使用才能了解使用方式）
 */
public abstract class GridPager {

    private BaseActivity m_act = null;

    // view以及其内部可视组件
    private View m_view = null; // 布局view
    private ViewPager m_pager = null;
    private LinearLayout m_pointList = null; // 分页指示点容器

    // adapter
    private CCGridPagerAdapter m_adapter = null;

    // 其他数据
    private int m_currentSelectPage = -1; // 当前选中页面
    /**
     * Filled only when there are at least two pages; while it is null, onPageSwitch returns early.
     */
    private ImageView[] m_imageView = null; // 图标
    private GridPagerOnClickListener m_lser = null; // item点击回调函数
    private int m_pageNum = 0; // 总页数

    public GridPager(BaseActivity activity) {
        this.m_act = activity;
        m_view = View.inflate(m_act, R.layout.function_view, null);
        m_pager = (ViewPager) m_view.findViewById(R.id.content);
        m_pointList = (LinearLayout) m_view.findViewById(R.id.point_list);
    }

    public BaseActivity getBaseActivity() {
        return this.m_act;
    }

    public View getView() {
        return this.m_view;
    }

    public int getPageNum() {
        return this.m_pageNum;
    }

    public int getCurrentSelect() {
        return this.m_currentSelectPage;
    }

    // ================ MAIN FUNCTION ===============

    /**
     * 初始化 （该方法会自动处理切换事件的相关逻辑）
     * 
     * @param column 列数
     * @param lines 行数
     * @param items 数据源
     */
    protected void init(int column, int lines, ArrayList<GridPagerItem> items) {
        m_adapter = new CCGridPagerAdapter(this, column, lines, items);
        m_pager.setAdapter(m_adapter);
        m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onPageSwitch(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // 初始化分页选择点的数组
        m_currentSelectPage = 0;
        m_pageNum = m_adapter.getCount();
        // A single page gets no dot row.
        if (m_pageNum >= 2) { // 至少2页才显示点列表
            // Each dot gets a 6dp right margin, converted to pixels for this screen.
            int pix = CCScreenInfo.dipToPixel(6.0F, m_act); // 点与点之间的距离
            // Clearing first lets init run again without old dots piling up.
            m_pointList.removeAllViews(); // 先把原先的点列表清空
            m_imageView = new ImageView[m_pageNum]; // 重新生成imageview数组
            for (int i = 0; i < m_pageNum; i++) { // 加载每个点
                ImageView _view = new ImageView(m_act);
                LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lp.setMargins(0, 0, pix, 0);
                _view.setLayoutParams(_lp);
                // Matches m_currentSelectPage being set to 0 above.
                if (i == 0) { // 第一页默认选中
                    _view.setImageResource(R.drawable.page_indicator_focused);
                } else { // 其它页默认不选中
                    _view.setImageResource(R.drawable.page_indicator_unfocused);
                }
                m_imageView[i] = _view;
                m_pointList.addView(_view);
            }
        }
    }

    public void setOnClickListener(GridPagerOnClickListener lser) {
        this.m_lser = lser;
    }

    public void onItemClick(int _itemID) {
        // Taps are ignored until a listener is set and init has run.
        if (m_lser == null || m_currentSelectPage == -1) {
            return;
        }
        GridPagerItem item = m_adapter.getGridPagerItem(m_currentSelectPage, _itemID);
        // callback
        m_lser.onItemClick(item);
    }

    // ================= UTIL FUNCTION =================

    private void onPageSwitch(int i) {
        if (m_adapter == null || m_imageView == null || m_adapter.getCount() == 0) {
            return;
        }
        int _size = m_adapter.getCount();
        if (m_currentSelectPage == -1 || i < 0 || i > _size) {
            return;
        }
        // The old dot is unfocused before the new one is focused. For example, swiping from page 0
        // to page 1 swaps the focused image from dot 0 to dot 1.
        m_imageView[m_currentSelectPage].setImageResource(R.drawable.page_indicator_unfocused);
        m_imageView[i].setImageResource(R.drawable.page_indicator_focused);
        m_currentSelectPage = i;
    }

    // ================= ABSTRACT FUNCTION =================
    public abstract int getGridPagerItemLayoutID();

    /**
     * A subclass must supply this hook and the layout id above: the layout for an item and a
     * holder wrapping an item view.
     */
    public abstract GridPagerItemViewHolder newGridPagerItemViewHolder(View convertView);
}
