/*
 * Pager adapter with one page per entry in WebFileListView.tabTypes. Pages are created on first
 * request, cached in childViews by position and never removed, so each page's view is added to the
 * pager only once. finishUpdate compares the pager's current item with the last recorded one. On a
 * change it calls onHide on the old page, and onShow and refreshList on the new one.
 */
package com.norraVik.adapter.webdisk;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.webdisk.WebFileListActivity;
import com.norraVik.misc.HashList;
import com.norraVik.view.BaseView;
import com.norraVik.view.webdisk.WebFileListChildView;
import com.norraVik.view.webdisk.WebFileListView;

public class WebFileViewAdapter extends PagerAdapter {
	// data
	private WebFileListActivity activity = null;
	/**
	 * Starts at -1, so the first finishUpdate always counts as a page change; looking up -1 finds
	 * no page to hide.
	 */
	private int currentIndex = -1;
	private HashList<Integer, WebFileListChildView> childViews = null;
	private WebFileListChildView.SelectionListener listener = null;

	/**
	 * 构造函数
	 *
	 * @param childClickListener 子页面的监听器
	 */
	public WebFileViewAdapter(WebFileListActivity activity, WebFileListChildView.SelectionListener childClickListener) {
		this.activity = activity;
		this.childViews = new HashList<>();
		this.listener = childClickListener;
	}

	@Override
	public int getCount() {
		return WebFileListView.tabTypes.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's own view as the key object, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		WebFileListChildView view = this.childViews.get(position);
		if (view == null) {
			view = WebFileListChildView.create(this.activity, position);
			view.setSelectionListener(this.listener);
			// The cache entry is made before the view is added, so a repeat request for this
			// position returns the same page without adding it again.
			this.childViews.append(position, view);

			((ViewPager) container).addView(view.getView(), 0);
		}

		return view.getView();
	}

	/**
	 * 不移除页面，子页面一直保留
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	/**
	 * ViewPager更新完成时调用，当前页面切换后处理新旧页面
	 */
	@Override
	public void finishUpdate(View container) {
		int currentPageIndex = ((ViewPager) container).getCurrentItem();
		if (this.currentIndex != currentPageIndex) {
			// 对之前的视图处理
			BaseView lastView = this.childViews.get(this.currentIndex);
			if (lastView != null) {
				// 原先的view不可见了
				lastView.onHide();
			}

			WebFileListChildView nowView = this.childViews.get(currentPageIndex);
			if (nowView != null) {
				// 当前页面可见
				nowView.onShow();

				// 更新显示
				nowView.refreshList();
			}

			this.currentIndex = currentPageIndex;
		}
	}

	/**
	 * Returns null for a position whose page has not been instantiated yet.
	 */
	public WebFileListChildView getChildView(int index) {
		return this.childViews.get(index);
	}
}
