/*
 * Installs a SpanSizeLookup on a GridLayoutManager that hands each position to a callback,
 * together with the lookup that was set before. A wrapping adapter can then override some span
 * sizes and reuse the inner adapter's sizes for the rest.
 */
package com.norraVik.adapter.loadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

class GridSpanHelper {
	public interface SpanSizeCallback {
		int getSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
	}

	public static void apply(RecyclerView.Adapter wrappedAdapter, RecyclerView recyclerView,
	                               SpanSizeCallback spanSizeCallback) {
		// The wrapped adapter is attached first, so any lookup it installs is the one captured
		// below and passed to the callback.
		wrappedAdapter.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return spanSizeCallback.getSpanSize(gridLayoutManager, spanSizeLookup, position);
				}
			});
			gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
		}
	}
}
