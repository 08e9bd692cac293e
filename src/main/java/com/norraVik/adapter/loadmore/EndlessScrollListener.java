/*
 * Scroll listener that calls onLoadMore once scrolling comes to rest with the last adapter item
 * visible. It handles linear layouts, grid layouts among them since GridLayoutManager extends
 * LinearLayoutManager, and staggered grids. All checks run in onScrollStateChanged, and subclasses
 * supply onLoadMore.
 */
package com.norraVik.adapter.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	/**
	 * Starts true and is cleared the first time the item count differs from prevFirst, which
	 * starts at 0. Until then no load fires, and nothing sets it back to true.
	 */
	private boolean initialized = true;
	private int prevFirst;

	private LinearLayoutManager linearManager;
	private StaggeredGridLayoutManager staggeredManager;
	private int[] lastPositions;
	private int firstVisible;
	private int lastVisible;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			// The manager found here is cached in a field and kept for later calls; a linear
			// manager is checked before a staggered one.
			linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		} else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			staggeredManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
			lastPositions = staggeredManager.findLastVisibleItemPositions((int[]) null);
		}
		int totalItemCount = recyclerView.getChildCount();

		if (linearManager != null) {
			// firstVisible holds the item count. With 20 items and position 19 as the last visible
			// one, (20 - 1) == 19 meets the load condition below.
			firstVisible = linearManager.getItemCount();
			lastVisible = linearManager.findLastVisibleItemPosition();
		} else if (staggeredManager != null) {
			firstVisible = staggeredManager.getItemCount();
			// The largest entry of lastPositions is used.
			lastVisible = lastPositions[0];
			for (int position : lastPositions) {
				lastVisible = Math.max(lastVisible, position);
			}
		}

		if (initialized) {
			if (firstVisible > prevFirst) {
				initialized = false;
				prevFirst = firstVisible;
			} else if (firstVisible < prevFirst) {
				prevFirst = firstVisible;
				initialized = false;
			}
		}

		// trigger loading once the last position is reached and scrolling has stopped
		if (!initialized && totalItemCount > 0 && ((firstVisible - 1) == lastVisible)
				&& recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
			onLoadMore();
		}
	}

	protected abstract void onLoadMore();
}
