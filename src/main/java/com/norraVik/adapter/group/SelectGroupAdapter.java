/*
 * Shows a LinkedList of group items, each row with a delete button. Deleting a row unpins the item
 * and removes it from the list together with every descendant and every ancestor that findById
 * finds in the same list, then refreshes. The adapter keeps the list object it was given, so these
 * removals change that same list object.
 */
package com.norraVik.adapter.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.GroupItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class SelectGroupAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private LinkedList<GroupItem> items = null;

	public SelectGroupAdapter(BaseActivity activity, LinkedList<GroupItem> list) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.items = list;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_group_item_for_create_norgroup, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(items.get(position));
		return convertView;
	}

	class ViewHolder {
		RelativeLayout deleteLayout;
		ImageView headIcon;
		TextView nameText;

		/**
		 * The item last bound to this row, used by the delete button after the view is recycled.
		 */
		private GroupItem item = null;

		ViewHolder(View parent) {
			this.deleteLayout = (RelativeLayout) parent.findViewById(R.id.del);
			this.headIcon = (ImageView) parent.findViewById(R.id.head);
			this.nameText = (TextView) parent.findViewById(R.id.name);
			this.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Descendants and ancestors are removed before the item itself. findById
					// searches only the current list, so an id not found there ends that branch of
					// the walk.
					item.setPinned(false);

					removeChildren(item);
					removeParent(item);
					items.remove(item);
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Recurses up to the topmost ancestor found in the list before removing anything, so
		 * ancestors are removed from the top down. The walk stops at the first parent id not in
		 * the list.
		 */
		private void removeParent(GroupItem target) {
			GroupItem parent = findById(target.getParentId());
			if (parent != null) {
				removeParent(parent);
				items.remove(parent);
			}
		}

		/**
		 * Removal is depth-first: each child found in the list has its own children removed before
		 * itself. Child ids absent from the list are skipped.
		 */
		private void removeChildren(GroupItem item) {
			ArrayList<Integer> childIds = item.getChildIds();
			if (childIds != null) {
				Iterator<Integer> iter = childIds.iterator();
				GroupItem child;
				while (iter.hasNext()) {
					child = findById(iter.next().intValue());
					if (child != null) {
						removeChildren(child);
						items.remove(child);
					}
				}
			}

		}

		/**
		 * Scans the list in order, comparing getIndex() with id, and returns the first match or
		 * null.
		 */
		private GroupItem findById(int id) {
			GroupItem item = null;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getIndex() == id) {
					item = items.get(i);
					break;
				}
			}
			return item;
		}

		void bind(GroupItem item) {
			this.item = item;
			activity.getMainApp().getImageEngine().showGroupHead(item.getType(), headIcon);
			this.nameText.setText(item.getTitle());
		}
	}
}
