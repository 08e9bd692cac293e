/*
 * Wraps subclass content rows with an optional header view and footer row: adapter positions run
 * header first, then content, then footer, and every position handed to subclasses or to the click
 * listener has the header count subtracted. Subclasses supply content count, ids, views, holders
 * and binding through the abstract methods, and may vary the content view type through
 * contentItemType. View types 0 and 2 are reserved, since onCreateViewHolder routes them to the
 * header and footer holders.
 */
package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;

import java.util.ArrayList;

/**
 * 具有header和footer的RecyclerAdapter。 header和footer都只有1个。
 */
public abstract class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter {

	private class HeaderHolder extends RecyclerView.ViewHolder {
		HeaderHolder(View view) {
			super(view);
		}
	}

	private class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View view) {
			super(view);
		}
	}

	private ArrayList<View> headerViews = new ArrayList<View>();
	private View footerView = null;

	/**
	 * Clears first, so at most one header exists and headerCount is 0 or 1.
	 */
	public void addHeader(View headerView) {
		this.headerViews.clear();
		this.headerViews.add(headerView);
	}

	public void clearHeaders() {
		this.headerViews.clear();
	}

	public boolean hasHeaders() {
		return this.headerViews.size() > 0;
	}

	private boolean hasFooter() {
		return this.footerView != null;
	}

	private boolean isFooterPosition(int position) {
		return hasFooter() && (position == getItemCount() - 1);
	}

	protected int headerCount() {
		return this.headerViews.size();
	}

	public interface HeaderItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private HeaderItemClickListener clickListener = null;

	/**
	 * 注意这里得到的position必须与bindItem中收到的position是一致的
	 * 
	 * @param listener
	 */
	public void setClickListener(HeaderItemClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Example with one header, three items and no footer: getItemCount is 4, position 0 is the
		// header and returns below as -1, and position 2 binds content index 1.
		if (isFooterPosition(position))
			return;

		position -= headerCount();
		if (position < 0) {
			return;
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (HeaderFooterRecyclerAdapter.this.clickListener != null) {
					HeaderFooterRecyclerAdapter.this.clickListener.onItemClick(holder.itemView, holder.getLayoutPosition() - headerCount());
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				if (HeaderFooterRecyclerAdapter.this.clickListener != null) {
					HeaderFooterRecyclerAdapter.this.clickListener.onItemLongClick(holder.itemView,
							holder.getLayoutPosition() - headerCount());
				}
				return true;
			}
		});

		bindItem(holder, position);
	}

	@Override
	public long getItemId(int position) {
		if (position < headerCount()) {
			return RecyclerView.NO_ID;
		}
		// Content ids are shifted by the header count, e.g. an itemIdAt(1) of 7 becomes 8 with one
		// header.
		return itemIdAt(position - headerCount()) + this.headerViews.size();
	}

	@Override
	public int getItemCount() {
		return itemCount() + this.headerViews.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = createItemView(parent, viewType);
		RecyclerView.ViewHolder holder = null;
		if (view != null) {
			// createItemView runs for every type; for the header and footer its view is only
			// checked for null and given the background, while the holder wraps the stored header
			// or footer view.
			view.setBackgroundResource(R.drawable.cc_layout_bg_white);

			// 0为header, 2为footer
			if (viewType == 0) {
				holder = new HeaderHolder(this.headerViews.get(0));
			} else if (viewType == 2) {
				holder = new FooterHolder(this.footerView);
			} else {
				holder = newViewHolder(view, viewType);
			}
		} else {
			holder = null;
		}
		return holder;
	}

	/**
	 * Overrides must not return 0 or 2, which would be built as header or footer holders.
	 */
	protected int contentItemType(int position) {
		return 1;
	}

	/**
	 * header的type为0, footer的type为2, 其余由contentItemType决定
	 */
	@Override
	final public int getItemViewType(int position) {
		if (position < headerCount()) {
			return 0;
		} else if (isFooterPosition(position)) {
			return 2;
		} else {
			return contentItemType(position - headerCount());
		}
	}

	protected abstract RecyclerView.ViewHolder newViewHolder(View view, int viewType);

	protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

	protected abstract View createItemView(ViewGroup parent, int viewType);

	/**
	 * 
	 * @return 数组有多少项
	 */
	protected abstract int itemCount();

	/**
	 * 
	 * @return 指定索引项的id
	 */
	protected abstract long itemIdAt(int position);

}
