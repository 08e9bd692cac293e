/*
 * Wraps another RecyclerView adapter and appends one footer row while hasMore is true; footerType
 * picks whether that row shows loading, no more, failed or no data. Every other position's view
 * type, holder and binding go to the wrapped adapter, so its own view types must avoid the four
 * reserved footer values. Attaching to a RecyclerView registers a scroll listener that asks the
 * LoadMoreListener for more data, and makes the footer span the full row in grid layouts.
 */
package com.norraVik.adapter.loadmore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private RecyclerView.Adapter wrappedAdapter;
	private EndlessScrollListener scrollListener;
	private LoadMoreListener listener;
	/**
	 * Current footer view type; starts as the loading type.
	 */
	private int footerType = 0x7FFFFFFC;
	private boolean loading = false;
	private boolean hasMore = true;
	private Context context;
	private View retryView;

	public LoadMoreAdapter(Context context, RecyclerView.Adapter wrappedAdapter) {
		this.context = context;
		this.wrappedAdapter = wrappedAdapter;
		// Loads only when a listener is set, hasMore is true and loading is false, and shows the
		// loading footer before asking the listener.
		scrollListener = new EndlessScrollListener() {
			@Override
			public void onLoadMore() {
				if (listener != null && hasMore && !loading) {
					showLoadingMore();
					listener.onLoadMore();
				}
			}
		};
	}

	public void showLoadingMore() {
		// With no wrapped items the footer is the no-data view, so only a full refresh is issued.
		// Otherwise the footer switches to the loading view and only the last row is rebound.
		if (wrappedAdapter.getItemCount() == 0) {

			notifyDataSetChanged();
		} else {
			footerType = 0x7FFFFFFC;
			loading = false;
			hasMore = true;
			notifyItemChanged(getItemCount() - 1);
		}
	}

	public void showNoMoreLoading() {
		if (wrappedAdapter.getItemCount() == 0) {
			notifyDataSetChanged();
		} else {
			// hasMore stays true, so the footer row remains and now shows the no-more view.
			footerType = 0x7FFFFFFD;
			loading = false;
			hasMore = true;
			notifyItemChanged(getItemCount() - 1);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Example: 5 wrapped items give a count of 6, so position 5 returns footerType and
		// positions 0 to 4 are passed to the wrapped adapter.
		if (position == getItemCount() - 1 && hasMore) {
			return footerType;
		}
		return wrappedAdapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == 0x7FFFFFFD ? new NoMoreViewHolder(parent.getContext())
				: viewType == 0x7FFFFFFC ? new LoadingViewHolder(parent.getContext()) :
						viewType == 0x7FFFFFFE ? new LoadFailedViewHolder(parent.getContext())
								: viewType == 0x7FFFFFFB ? new NoDataViewHolder(parent.getContext()) : wrappedAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The retry click handler is set again on each bind of a failed-footer row; the other
		// footer rows bind nothing.
		if (holder.getItemViewType() == 0x7FFFFFFE) {
			if (retryView != null) {
				retryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onRetry();
							showLoadingMore();
						}
					}
				});
			}
		} else if (!isFooterType(holder.getItemViewType())) {
			wrappedAdapter.onBindViewHolder(holder, position);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// In a GridLayoutManager the footer row gets gridLayoutManager.getSpanCount(). Other rows keep the
		// previous lookup's size, or 1 when there was none.
		GridSpanHelper.apply(wrappedAdapter, recyclerView, new GridSpanHelper.SpanSizeCallback() {
					@Override
					public int getSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position) {
						// The footer takes the whole row. While hasMore is true, other rows use
						// the earlier lookup when there is one; when hasMore is false, every row
						// gets span 1.
						return position == LoadMoreAdapter.this.getItemCount() - 1 && hasMore ? gridLayoutManager.getSpanCount() :
								spanSizeLookup != null && LoadMoreAdapter.this.hasMore ? spanSizeLookup.getSpanSize(position) : 1;
					}
				}
		);
		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		recyclerView.removeOnScrollListener(scrollListener);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		wrappedAdapter.onViewAttachedToWindow(holder);
		// A StaggeredGridLayoutManager ignores span lookups, so the footer is made full-span here,
		// when its view attaches.
		if (holder.getLayoutPosition() == getItemCount() - 1 && hasMore) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			}
		}
	}

	private class NoMoreViewHolder extends RecyclerView.ViewHolder {

		NoMoreViewHolder(Context context) {
			super(LayoutInflater.from(context).inflate(R.layout.item_no_more_loading, null));
		}
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		LoadingViewHolder(Context context) {
			super(LayoutInflater.from(context).inflate(R.layout.item_loading_more, null));
		}
	}

	private class LoadFailedViewHolder extends RecyclerView.ViewHolder {
		LoadFailedViewHolder(Context context) {
			super(LayoutInflater.from(context).inflate(R.layout.item_loading_failed, null));
		}
	}

	private class NoDataViewHolder extends RecyclerView.ViewHolder {

		NoDataViewHolder(Context context) {
			super(LayoutInflater.from(context).inflate(R.layout.item_no_view, null));
		}
	}

	@Override
	public int getItemCount() {
		// Reading the count also switches footerType to the no-data type whenever the wrapped
		// adapter is empty; showLoadingMore and showNoMoreLoading switch it back.
		int count = wrappedAdapter.getItemCount();
		if (count == 0) {
			footerType = 0x7FFFFFFB;
		}
		return hasMore ? count + 1 : count;
	}

	// view types reserved for the footer row
	private boolean isFooterType(int viewType) {
		return viewType == 0x7FFFFFFB || viewType == 0x7FFFFFFE || viewType == 0x7FFFFFFD
				|| viewType == 0x7FFFFFFC;
	}

	public LoadMoreAdapter setLoadMoreListener(LoadMoreListener loadMoreListener) {
		listener = loadMoreListener;
		return this;
	}

	public interface LoadMoreListener {
		void onLoadMore();

		void onRetry();
	}
}
