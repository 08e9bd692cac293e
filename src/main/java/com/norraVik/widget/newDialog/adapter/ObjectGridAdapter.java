/*
 * Fills a GridView with image cells built from ImageViewData, plus one trailing more cell when
 * showMore is set. Each cell keeps its ItemHolder in the recycled view's tag. When the grid holds
 * exactly one cell, it switches to a single column, sizes the label to 20dp high and shows the
 * item's title next to its image.
 */
package com.norraVik.widget.newDialog.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

public class ObjectGridAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private List<ImageViewData> items = null;
	private boolean showMore = false;

	public ObjectGridAdapter(BaseActivity contxt, List<ImageViewData> src, boolean showMore) {
		this.activity = contxt;
		this.items = src;
		this.showMore = showMore;
	}

	@Override
	public int getCount() {
		// The extra slot is the more cell: three items with showMore give four cells. getItem for
		// that last position would read past the end of items.
		return this.items != null ? (showMore ? items.size() + 1 : items.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items != null ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items.size() > 0) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_two_option_object_item, null);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Single-cell mode happens only with one item and showMore false, because showMore
			// always adds a second cell. bind reveals the label only in this mode.
			if (getCount() == 1) {
				((GridView) parent).setNumColumns(1);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenInfo.dipToPx(20.0F, activity));
				params.setMargins(ScreenInfo.dipToPx(8.0F, activity), 0, ScreenInfo.dipToPx(20.0F, activity), 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				holder.label.setLayoutParams(params);
			}
			// Positions past the end of items are the more cell: its icon widens to wrap content
			// and shows the more drawable instead of item data.
			if (position < items.size())
				holder.bind(items.get(position));
			else {
				ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.more));
				holder.icon.setLayoutParams(params);
			}
		}
		return convertView;
	}

	private class ItemHolder {

		private ImageView icon = null;
		private TextView label = null;

		ItemHolder(View parent) {
			this.icon = (ImageView) parent.findViewById(R.id.obj_iv);
			this.label = (TextView) parent.findViewById(R.id.obj_tv);
		}

		void bind(ImageViewData data) {
			data.loadInto(activity, icon);
			if (getCount() == 1) {
				label.setVisibility(View.VISIBLE);
				label.setText(data.getTitle());
			}
		}
	}
}
