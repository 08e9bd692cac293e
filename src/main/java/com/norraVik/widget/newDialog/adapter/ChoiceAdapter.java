/*
 * Shows a list of text options with radio buttons and keeps the selection as row positions in the
 * dialog's selectedItems list, which is created on first use. The constructor pre-selects rows
 * from the given optionIds and then installs a click handler. When maxSelect is below 2 a tap
 * replaces the selection; otherwise taps toggle positions up to maxSelect. If a listener is
 * present, a newly selected position is reported to it and the dialog is dismissed; otherwise the
 * rows are just rebound to show the new state.
 */
package com.norraVik.widget.newDialog.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

public class ChoiceAdapter extends ClickableRecyclerAdapter {

	private BaseActivity activity = null;
	private int[] optionIds = null;
	private String[] options = null;
	private BaseOptionMenu.ColorType[] colors = null;
	private int maxSelect = 1;
	private CommonDialog dialog = null;
	private CommonDialog.OnMultiChoiceListener listener = null;
	private int maxLines;

	public ChoiceAdapter(CommonDialog dialog, BaseActivity activity, int[] optionIds, String[] options, @Nullable BaseOptionMenu.ColorType[] colors, int maxSelect, CommonDialog.OnMultiChoiceListener listener, int maxLines) {
		this.activity = activity;
		this.optionIds = optionIds;
		this.options = options;
		this.colors = colors;
		this.maxSelect = maxSelect;
		this.dialog = dialog;
		this.listener = listener;
		this.maxLines = maxLines;

		// optionIds are used as positions. Single-select takes only the first of them;
		// multi-select takes the first maxSelect, so maxSelect 3 with ids {0,2} selects rows 0 and
		// 2. The clamp changes only the local parameter, so the field keeps the original maxSelect
		// for later taps.
		if (this.optionIds != null && this.optionIds.length > 0) {
			if (maxSelect < 2) {
				selectItem(this.optionIds[0], true);
			} else {
				if (maxSelect >= optionIds.length) {
					maxSelect = optionIds.length;
				}
				for (int i = 0; i < maxSelect; i++) {
					selectItem(this.optionIds[i], false);
				}
			}
		}

		setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (ChoiceAdapter.this.maxSelect < 2) {
					selectItem(position, true);
					if (ChoiceAdapter.this.listener != null) {
						ChoiceAdapter.this.listener.onMultiChoice(new int[]{position});
						ChoiceAdapter.this.dialog.dismiss();
					}
				} else {
					if (isSelected(position)) {
						deselectItem(position);
					} else {
						// A tap past the limit shows a toast made of the max_select string, the
						// limit and the item_1 string, then returns without rebinding. With
						// maxSelect 3 and three rows selected, a fourth tap is refused until one
						// of them is deselected.
						if (getSelectedCount() >= ChoiceAdapter.this.maxSelect) {
							ChoiceAdapter.this.activity.showToast(ChoiceAdapter.this.activity.getStringRes(R.string.max_select) + ChoiceAdapter.this.maxSelect + ChoiceAdapter.this.activity.getStringRes(R.string.item_1));
							return;
						}
						selectItem(position, false);
						if (ChoiceAdapter.this.listener != null) {
							ChoiceAdapter.this.listener.onMultiChoice(new int[]{position});
							ChoiceAdapter.this.dialog.dismiss();
						}
					}
				}
				ChoiceAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);

		ChoiceHolder h = (ChoiceHolder) holder;
		h.bind(position);
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return activity.getLayoutInflater().inflate(R.layout.dialog_choice_item, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new ChoiceHolder(view);
	}

	@Override
	public int getItemCount() {
		return options.length;
	}

	/**
	 * With replace set, the previous selection is cleared first. A list of exactly one option
	 * toggles that position instead, so in single-select mode tapping the only option a second
	 * time deselects it.
	 */
	private void selectItem(int idx, boolean replace) {
		if (this.dialog.selectedItems == null) {
			this.dialog.selectedItems = new ConcurrentObjectList<>();
		}
		if (options.length == 1) {
			if (this.dialog.selectedItems.contains(idx)) {
				this.dialog.selectedItems.remove(Integer.valueOf(idx));
			} else {
				this.dialog.selectedItems.add(idx);
			}
		} else {
			if (replace) {
				this.dialog.selectedItems.clear();
			}
			this.dialog.selectedItems.add(idx);
		}
	}

	private int getSelectedCount() {
		return this.dialog.selectedItems != null ? this.dialog.selectedItems.size() : 0;
	}

	private void deselectItem(int idx) {
		if (this.dialog.selectedItems != null) {
			this.dialog.selectedItems.remove(Integer.valueOf(idx));
		}
	}

	private boolean isSelected(int idx) {
		return this.dialog.selectedItems != null ? this.dialog.selectedItems.contains(idx) : false;
	}

	private String getOptionText(int idx) {
		return idx >= 0 && idx < this.options.length ?
				this.options[idx] :
				"undefine";
	}

	/**
	 * Positions beyond the colors array get Color.BLACK. Otherwise the color type is resolved to a
	 * resource: gray for COLOR_GRAY, text_black for any other type.
	 */
	private int getOptionColor(int idx) {
		return idx >= 0 && idx < this.colors.length ?
				resolveColor(this.colors[idx]) :
				Color.BLACK;
	}

	private int resolveColor(BaseOptionMenu.ColorType type) {
		int ret = R.color.text_black;
		switch (type) {
			case COLOR_GRAY:
				ret = R.color.gray;
				break;
		}
		return activity == null ? Color.BLACK : activity.getColorRes(ret);
	}

	private class ChoiceHolder extends RecyclerView.ViewHolder {

		AppCompatRadioButton checkBox = null;
		TextView contentView = null;

		ChoiceHolder(View parent) {
			super(parent);
			checkBox = (AppCompatRadioButton) parent.findViewById(R.id.btn_selected);
			contentView = (TextView) parent.findViewById(R.id.tv_content);
			// A maxLines of 0 or less keeps the row layout's own line limit.
			if (maxLines > 0) {
				contentView.setMaxLines(maxLines);
			}
		}

		void bind(int position) {
			checkBox.setChecked(isSelected(position));
			contentView.setText(getOptionText(position));
			if (colors != null) {
				contentView.setTextColor(getOptionColor(position));
			}
		}
	}
}
