/*
 * Base for RecyclerView adapters whose rows report taps and long presses to one
 * OnItemClickListener. Subclasses supply the row view and its holder, while this class gives each
 * created view a white background and reports a single view type.
 */
package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

/**
 * 每个item可被点击的RecyclerAdapter
 */
public abstract class ClickableRecyclerAdapter extends RecyclerView.Adapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private OnItemClickListener clickListener = null;

	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Listeners are attached at bind time only if a listener is already set, so a listener set
		// later reaches rows only after they are rebound.
		if (this.clickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// getLayoutPosition is read at click time rather than captured, so the
					// reported index follows the current layout.
					ClickableRecyclerAdapter.this.clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					ClickableRecyclerAdapter.this.clickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = createItemView(parent, viewType);
		RecyclerView.ViewHolder holder = null;
		if (view != null) {
			view.setBackgroundResource(R.drawable.cc_layout_bg_white);
			holder = newViewHolder(view, viewType);
		} else {
			Logger2.warn("debugTest", "CCRecyclerAdapter(onCreateViewHolder) : view null");
		}
		return holder;
	}

	protected abstract RecyclerView.ViewHolder newViewHolder(View view, int viewType);

	/**
	 * 创建item的view, 返回null时不创建holder
	 */
	protected abstract View createItemView(ViewGroup parent, int viewType);
}
