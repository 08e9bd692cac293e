/*
 * Supplies one page per friend id to a ViewPager, building each page lazily with
 * SubVerifyFriendView.newInstance and caching it by friend id. A page is added to the pager once
 * and never removed, because destroyItem does nothing, so instantiateItem returns the cached view
 * on later visits. finishUpdate watches the pager's current item. When that item changes, it
 * refreshes and shows the new page and hides the previous one. Saving and restoring state do
 * nothing.
 */
package com.norraVik.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;
import com.norraVik.view.verifyFreindView.SubVerifyFriendView;

import java.util.Hashtable;
import java.util.List;

public class VerifyFriendPagerAdapter extends PagerAdapter{
	private BaseActivity activity = null;
	private List<Integer> friendIds = null;
	/**
	 * Keyed by friend id rather than position, so two positions holding the same id share one
	 * view.
	 */
	private Hashtable<Integer, BaseView> viewCache = null;
	
	/**
	 * -1 means no page has been shown yet, so there is no previous page to hide.
	 */
	private int selectedPosition = -1;

	public VerifyFriendPagerAdapter(BaseActivity activity, List<Integer> friendIds) {
		this.activity = activity;
		this.friendIds = friendIds;
		this.viewCache = new Hashtable<Integer, BaseView>();
	}

	@Override
	public int getCount() {
		// A null id list counts as zero pages.
		if (this.friendIds == null) {
			return 0;
		}

		return this.friendIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	// 实例化
	@Override
	public Object instantiateItem(View container, int position) {
		int friendId = this.friendIds.get(position);
		BaseView view = null;
		// A cached view is already attached to the pager, so only a newly built view is added, at
		// index 0.
		if (this.viewCache.containsKey(friendId)) {
			view = this.viewCache.get(friendId);
		} else {
			view = SubVerifyFriendView.newInstance(this.activity, friendId);
			this.viewCache.put(friendId, view);
			((ViewPager)container).addView(view.getView(), 0);
		}
		return view.getView();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Cached views stay attached to the pager so instantiateItem can reuse them.
	}

	@Override
	public void finishUpdate(View container) {
		int newSelectedPosition = ((ViewPager) container).getCurrentItem();
		// Skips the update when the current item is past the end, for example count 3 and current
		// item 3, where friendIds.get would throw.
		if (newSelectedPosition >= getCount()) {
			return;
		}
		if (this.selectedPosition != newSelectedPosition) {
			// This may be null if the page has not been instantiated yet; the position is still
			// recorded below.
			BaseView willSelectedView = this.viewCache.get(this.friendIds.get(newSelectedPosition));
			if (willSelectedView != null) {
				willSelectedView.onDataChanged();
				willSelectedView.onShow();
			}

			if (this.selectedPosition != -1) {
				BaseView lastSelectedView = this.viewCache.get(this.friendIds.get(this.selectedPosition));
				if (lastSelectedView != null) {
					lastSelectedView.onHide();
				}
			}
			this.selectedPosition = newSelectedPosition;
		}
	}

	@Override
	public void startUpdate(View container) {

	}
}
