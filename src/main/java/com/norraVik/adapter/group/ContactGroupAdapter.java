/*
 * Shows one unread group list in an expandable list as a single fixed group whose children are the
 * list's unread entries. getChildView maps each child position through toAdapterPosition to an
 * item, then binds it through ChildViewHolder either as a section title or as a full row. Binding
 * a full row may auto-expand level-one items, send load and expand messages to the activity, and
 * refresh the adapter. Every refresh re-expands group 0. A main-thread handler can rebind one
 * visible row from an Integer index carried in a message.
 */
package com.norraVik.adapter.group;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.cogroup.GroupViewHolder;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

public class ContactGroupAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private UnreadGroupList group = null;
	private ExpandableListView listView = null;
	private Handler handler = null;

	public ContactGroupAdapter(BaseActivity activity, UnreadGroupList group) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.group = group;
		// The handler runs on the activity's main looper, so any view update it makes happens on
		// the UI thread. msg.obj must be an Integer item index; a null index or an index with no
		// item is ignored.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Integer index = (Integer) msg.obj;
				if (index != null) {
					GroupItem item = ContactGroupAdapter.this.group.getItemAt(index);
					if (item != null) {
						updateChild(item, index);
					}
				}
			}
		};
	}

	public void setListView(ExpandableListView lv) {
		listView = lv;
	}

	/**
	 * Rebinds the row view at the given child slot of the list without a full adapter refresh.
	 * Nothing happens until setListView has been called, or when the slot has no view or the view
	 * has no holder tag.
	 */
	private void updateChild(GroupItem item, int position) {
		if (listView != null) {
			View view = listView.getChildAt(position);
			if (view != null) {
				ContactGroupAdapter.ChildViewHolder holder = (ContactGroupAdapter.ChildViewHolder) view.getTag();
				if (item != null && holder != null) {
					holder.bind(position, item);
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		// The whole list is one group, and the children carry the content.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the unread count, not the item count. Child positions are translated
		// to item indexes in getChildView.
		return group.getUnreadCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.getItemAt(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sp, null);
			holder = new GroupViewHolder(convertView);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The tag is set on both paths, so a reused view keeps its holder.
		convertView.setTag(holder);
		holder.bind(isExpanded, group);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ContactGroupAdapter.ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cogroup_item, null);
			holder = new ContactGroupAdapter.ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ContactGroupAdapter.ChildViewHolder) convertView.getTag();
		}

		// Child positions are translated to item indexes. An item whose index equals DEFAULT_LEVEL
		// is a section title and gets the compact title style.
		int index = group.toAdapterPosition(childPosition);
		GroupItem item = group.getItemAt(index);
		if (item.getIndex() == GroupItem.DEFAULT_LEVEL) {
			holder.bindTitle(item);
		} else {
			holder.bind(index, item);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// After each refresh the single group is reopened so its children stay visible.
		// setListView must have been called before the first refresh.
		super.notifyDataSetChanged();
		listView.expandGroup(0);
	}

	/**
	 * Holds the row views of cogroup_item and remembers the shown item's index (dataId) and its
	 * child slot. This lets the expand button act on the row currently shown after the view is
	 * recycled.
	 */
	class ChildViewHolder {
		RelativeLayout groupLayout = null;

		RelativeLayout underMarkExpandLayout = null;
		ImageView underMarkIcon = null;
		ImageView expandIcon = null;

		RelativeLayout headLayout = null;
		ImageView headIcon = null;
		TextView nameText = null;
		ImageView selectIcon = null;

		private int dataId = 0;
		private int childIndex = 0;

		ChildViewHolder(View parent) {
			this.groupLayout = (RelativeLayout) parent.findViewById(R.id.rl_group);

			this.underMarkIcon = (ImageView) parent.findViewById(R.id.iv_under_mark);
			this.expandIcon = (ImageView) parent.findViewById(R.id.iv_expand);

			this.underMarkExpandLayout = (RelativeLayout) parent.findViewById(R.id.rl_under_mark_expand);

			this.headLayout = (RelativeLayout) parent.findViewById(R.id.rl_head);
			this.headIcon = (ImageView) parent.findViewById(R.id.iv_head);

			this.nameText = (TextView) parent.findViewById(R.id.tv_name);
			this.selectIcon = (ImageView) parent.findViewById(R.id.iv_is_select);

			// Tapping the mark/expand area toggles the children of the item bound to this row.
			this.underMarkExpandLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleExpand();
				}
			});
		}

		/**
		 * Level-one items are not toggled. The cache is reset before expandChildren changes the
		 * list. The activity then gets message code 6 with the item key and a total count of 1
		 * when now expanded or 0 when collapsed, and the adapter refreshes.
		 */
		void toggleExpand() {
			GroupItem item = group.getItem(dataId);
			if (item == null || item.getLevel() == 1) {
				return;
			}

			group.resetCache();
			item.expandChildren(!item.isExpanded(), group, this.childIndex);
			ItemListMessage msg = ItemListMessage.createWithText(6, item.getKey());
			msg.setTotalCount(!item.isExpanded() ? 0 : 1);
			activity.sendMessage(msg);
			notifyDataSetChanged();
		}

		void bind(int index, GroupItem item) {
			applyStyle(false);
			// dataId and childIndex are saved so a later toggleExpand can find this item again
			// through group.getItem.
			this.dataId = item.getIndex();
			this.childIndex = index;

			boolean isLevel1 = item.getLevel() == 1;

			if (group.getIndex() == 1 && group.getItemCount() > 1) {
				this.underMarkExpandLayout.setVisibility(View.VISIBLE);

				// In list index 1 with more than one item, an unexpanded level-one item is opened
				// as soon as it is bound. The activity is told with the same code 6 message a
				// manual toggle sends.
				if (isLevel1 && !item.isExpanded()) {
					item.expandChildren(true, group, index);
					group.resetCache();
					notifyDataSetChanged();

					ItemListMessage msg = ItemListMessage.createWithText(6, item.getKey());
					msg.setTotalCount(!item.isExpanded() ? 0 : 1);
					activity.sendMessage(msg);
				}

				// The indent grows with depth. Level 1 or 2 gives 20 dp, level 3 gives 48 dp, and
				// level 4 gives 20 + 2 * 28 = 76 dp.
				int level = item.getLevel() - 2;
				if (level < 0) {
					level = 0;
				}

				int marginValue = 20 + level * 28;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) underMarkIcon.getLayoutParams();
				params.setMargins(ScreenInfo.dipToPx(marginValue, activity), 0, 0, 0);
				underMarkIcon.setLayoutParams(params);

				this.expandIcon.setVisibility(isLevel1 || item.hasNoChildren() ? View.GONE : View.VISIBLE);
			} else {
				this.underMarkExpandLayout.setVisibility(View.GONE);
			}

			// This line runs after the branch above, so level-one rows end with the mark area
			// hidden and all other rows end with it shown.
			this.underMarkExpandLayout.setVisibility(isLevel1 ? View.GONE : View.VISIBLE);
			this.expandIcon.setImageResource(item.isExpanded() ? R.drawable.cogroup_expand_click
					: R.drawable.cogroup_unexpand_click);
			this.headLayout.setVisibility(isLevel1 ? View.VISIBLE : View.GONE);
			activity.getMainApp().getImageEngine().showGroupHead(item.getType(), headIcon);

			String t1 = item.getTitle();
			// An empty title shows the loading text and clears the paused flag, so the load check
			// below can request the title.
			if (TextUtils.isEmpty(t1)) {
				t1 = activity.getStringRes(R.string.loading);
				item.setPaused(false);
			}

			this.nameText.setText(t1);
			setSelectVisible(item.isPinned());
			// An item that is neither paused nor loading is marked with startLoading, then a code
			// 0 request with the item key goes to the activity.
			if (!item.isPaused() && !item.isLoading()) {
				item.startLoading();
				activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
			}

		}

		void bindTitle(GroupItem item) {
			applyStyle(true);
			this.nameText.setText(item.getTitle());
		}

		void setSelectVisible(boolean visible) {
			this.selectIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Title rows get a 50-pixel height, a 10-pixel name margin and 12-size gray text. Content
		 * rows wrap their height and get a 20-pixel margin and 16-size black text. The layout
		 * params are changed in place.
		 */
		void applyStyle(boolean isTitle) {
			this.underMarkExpandLayout.setVisibility(isTitle ? View.GONE : View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupLayout.getLayoutParams();
			params.height = isTitle ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
			params.leftMargin = isTitle ? 10 : 20;

			nameText.setTextSize(isTitle ? 12 : 16);
			nameText.setTextColor(ContactGroupAdapter.this.activity.getColorRes(isTitle ? R.color.gray
					: R.color.black));
		}
	}

}
