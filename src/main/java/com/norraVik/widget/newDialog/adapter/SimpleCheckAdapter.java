/*
 * Lists rows made of a title and a subtitle taken from two HashLists keyed by id, and shows a
 * check icon on the row whose id equals selectedId. Rows are addressed by position and mapped to
 * ids through keyAt. A tap is handled only when a listener was supplied. It records the row's id
 * as the new selection, rebinds the rows, reports the id and then dismisses the dialog if it is
 * showing.
 */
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

public class SimpleCheckAdapter extends ClickableRecyclerAdapter {

	private BaseActivity activity = null;
	private HashList<Integer, String> labels = null;
	private HashList<Integer, String> subLabels = null;
	private int selectedId = -1;
	private CommonDialog.OnIndexChangedListener listener = null;
	private CommonDialog dialog = null;

	public SimpleCheckAdapter(CommonDialog dialog, BaseActivity contxt, HashList<Integer, String> labels, HashList<Integer, String> subLabels, int selectedId, CommonDialog.OnIndexChangedListener listener) {
		this.activity = contxt;
		this.labels = labels;
		this.subLabels = subLabels;
		this.selectedId = selectedId;
		this.listener = listener;
		this.dialog = dialog;

		// Without a listener this adapter installs no click handler, so taps never change
		// selectedId.
		if (this.listener != null) {
			setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// The id is recorded and rows rebound before the listener runs, and the dialog
					// is dismissed after the listener runs.
					Integer id = SimpleCheckAdapter.this.labels.keyAt(position);
					SimpleCheckAdapter.this.selectedId = id;
					notifyDataSetChanged();
					if (SimpleCheckAdapter.this.listener != null) {
						SimpleCheckAdapter.this.listener.onIndexChanged(id);
					}
					if (SimpleCheckAdapter.this.dialog != null && SimpleCheckAdapter.this.dialog.isShowing()) {
						SimpleCheckAdapter.this.dialog.dismiss();
					}
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			});
		}
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return activity.getLayoutInflater().inflate(R.layout.dialog_simple_check_item, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new SimpleCheckHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.labels == null ? 0 : this.labels.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);

		SimpleCheckHolder h = (SimpleCheckHolder) holder;

		// Title and subtitle are paired by position, not by id, so subLabels needs at least as
		// many entries as labels. Row 2's subtitle is the third entry of subLabels, whatever its
		// key.
		Integer id = labels.keyAt(position);
		Integer subId = subLabels.keyAt(position);

		String string = this.labels.get(id);
		h.titleView.setText(string);
		String subs = this.subLabels.get(subId);
		h.subtitleView.setText(subs);

		// The Integer key is unboxed for the comparison, so ids are compared by value. A
		// selectedId of -1 matches no row unless some key is -1.
		h.checkIcon.setVisibility(labels.keyAt(position) == this.selectedId ? View.VISIBLE : View.GONE);
	}

	class SimpleCheckHolder extends RecyclerView.ViewHolder {

		TextView titleView = null;
		TextView subtitleView = null;
		ImageView checkIcon = null;

		SimpleCheckHolder(View parent) {
			super(parent);
			this.titleView = (TextView) parent.findViewById(R.id.tv_big_item);
			this.subtitleView = (TextView) parent.findViewById(R.id.tv_small_item);
			this.checkIcon = (ImageView) parent.findViewById(R.id.iv_check);
		}
	}
}
