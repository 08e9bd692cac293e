package com.norraVik.widget.newDialog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * Rows are keyed by the HashList id, not by position: keyAt(position) maps a row to the id passed
 * to listeners.
 */
public class SimpleItemAdapter extends ClickableRecyclerAdapter {

	private BaseActivity activity = null;
	private HashList<Integer, String> labels = null;
	private HashList<Integer, Integer> states = null;
	private int maxLines = 0;
	private CommonDialog.OnIndexChangedListener listener = null;
	private CommonDialog.OnIndexSelectedListener longClickListener = null;
	private HashList<Integer, Boolean> visibilities = null;  //unread dot visibility

	public SimpleItemAdapter(final CommonDialog dialog, BaseActivity contxt, HashList<Integer, String> items, HashList<Integer, Integer> itemStates, HashList<Integer, Boolean> visibilities, int maxLines, CommonDialog.OnIndexChangedListener listener, CommonDialog.OnIndexSelectedListener longClickListener) {
		this.activity = contxt;
		this.labels = items;
		this.states = itemStates;
		this.maxLines = maxLines;
		this.listener = listener;
		this.longClickListener = longClickListener;
		this.visibilities = visibilities;

		// Clicks are wired only when an index-changed listener exists. Without it, rows with state
		// 1 do not reach longClickListener either.
		if (this.listener != null) {
			setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					Integer id = SimpleItemAdapter.this.labels.keyAt(position);
					// State 1 marks a greyed row. Clicking it goes to the selected listener and
					// keeps the dialog open. Any other row reports its id and dismisses.
					if (SimpleItemAdapter.this.states != null && SimpleItemAdapter.this.states.get(id) != null && states.get(id) == 1) {
						if (SimpleItemAdapter.this.longClickListener != null) {
							SimpleItemAdapter.this.longClickListener.onIndexSelected(id);
						}
					} else {
						if (SimpleItemAdapter.this.listener != null)
							SimpleItemAdapter.this.listener.onIndexChanged(id);
						dialog.dismiss();
					}
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);

		SimpleItemHolder h = (SimpleItemHolder) holder;

		Integer id = this.labels.keyAt(position);
		String string = this.labels.get(id);
		h.label.setText(string);

		// Only state 1 sets a color here; other rows keep whatever color the holder already has.
		if (this.states != null && this.states.get(id) != null && this.states.get(id) == 1) {
			h.label.setTextColor(activity.getColorRes(R.color.gray));
		}

		// A row with no visibility entry leaves the badge as it was; false hides it but keeps its
		// space.
		if (this.visibilities != null && this.visibilities.get(id) != null) {
			h.unreadBadge.setVisibility(this.visibilities.get(id) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return activity.getLayoutInflater().inflate(R.layout.dialog_simple_item, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new SimpleItemHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.labels.size();
	}

	class SimpleItemHolder extends RecyclerView.ViewHolder {

		TextView label = null;
		ImageView unreadBadge = null;

		SimpleItemHolder(View parent) {
			super(parent);
			this.label = (TextView) parent.findViewById(R.id.tv_list_item);
			this.unreadBadge =  (ImageView)parent.findViewById(R.id.imageView_unread);

			if (maxLines > 0)
				this.label.setMaxLines(maxLines);
		}
	}
}
