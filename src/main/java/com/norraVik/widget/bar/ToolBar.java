/*
 * Shows tool buttons as a paged grid of two rows by four columns on top of GridPagerView. setItems
 * edits the caller's list in place, dropping entries without a label and appending placeholder
 * entries, then lays out the pages; each holder shows a placeholder as an invisible cell. A tap on
 * any item is logged and forwarded to that item's performClick.
 */
package com.norraVik.widget.bar;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.GridItemHolder;
import com.norraVik.widget.GridPagerView;
import com.norraVik.widget.ItemClickListener;
import com.norraVik.widget.PageItem;
import com.norraVik.widget.TintImageView;

import java.util.ArrayList;

/**
 * 分页显示的工具栏，每页4列2行
 */
public class ToolBar extends GridPagerView {
	private ArrayList<PageItem> items = null;

	public ToolBar(BaseActivity context) {
		super(context);
		setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(PageItem item) {
				ToolBarItem toolItem = (ToolBarItem) item;
				Logger2.debug("tool " + toolItem.getLabel());
				toolItem.performClick();
			}
		});
	}

	public void setItems(ArrayList<PageItem> items, boolean reset) {
		// Skips the rebuild when the same list object is passed again, unless reset forces it, for
		// example after its contents changed.
		if (!reset && this.items == items) {
			return;
		}

		this.items = items;

		int i;// 删除label为空的元素
		// Walks backwards so removing index i does not shift the entries still to be checked.
		for (i = items.size() - 1; i >= 0; i--) {
			ToolBarItem item = (ToolBarItem) items.get(i);
			String label = item.getLabel();
			if (TextUtils.isEmpty(label)) {
				items.remove(i);
			}
		}

		// 元素不足时补充空元素
		ToolBarItem cache = null;
		// With 2 items the loop runs for i = -2, -1 and 0, appending three placeholders for 5
		// entries in all; with 5 or more items nothing is added. One placeholder instance fills
		// every appended slot.
		for (i = items.size() - 4; i <= 0; i++) {
			if (cache == null) {
				cache = ToolBarItem.createEmpty();
			}
			items.add(cache);
		}

		setupPages(2, 4, items, 0);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.chat_tool_item;
	}

	@Override
	public GridItemHolder createItemHolder(View convertView) {
		return new ToolViewHolder(convertView);
	}

	public void release() {
		items.clear();
		items = null;
	}

	class ToolViewHolder extends GridItemHolder {
		private RelativeLayout container = null;
		private TintImageView tool = null;
		private TextView label = null;
		private ImageView redDot = null;

		ToolViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.holder);
			tool = (TintImageView) itemView.findViewById(R.id.tool);
			label = (TextView) itemView.findViewById(R.id.name);
			redDot = (ImageView) itemView.findViewById(R.id.redPointIv);
		}

		@Override
		public void bind(PageItem item) {
			ToolBarItem toolItem = (ToolBarItem) item;
			int resId = toolItem.getCount();
			// A getCount() value above zero is used as the icon resource id; otherwise the cell is
			// hidden with INVISIBLE so the grid keeps its shape.
			if (resId > 0) {// resId=0时，表示空View
				container.setVisibility(View.VISIBLE);
				label.setText(toolItem.getLabel());
				tool.setImageResAndColors(resId, toolItem.getNormalColor(),
						toolItem.getPressedColor());
				redDot.setVisibility(toolItem.isChecked() ? View.VISIBLE
						: View.GONE);
			} else {
				container.setVisibility(View.INVISIBLE);
				redDot.setVisibility(View.GONE);
			}
		}
	}

	interface ToolClickListener {
		void onToolClicked(ToolBarItem item);
	}
}
