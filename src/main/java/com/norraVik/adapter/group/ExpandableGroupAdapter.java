/*
 * Shows the groups held by a GroupListManager in an expandable list, with one group per view the
 * manager holds and one child per unread entry of that view's list. Group headers are hidden for
 * empty slots and for list index 1. Children are bound either as section titles or as content rows
 * that may auto-expand, request loading and report their expand state to the activity. postUpdate
 * lets other code rebind a single visible row by item key through a main-thread handler. Every
 * adapter refresh reopens all groups, and a head-click listener receives the item of a tapped row.
 */
package com.norraVik.adapter.group;

import android.annotation.SuppressLint;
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
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.GroupListManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private GroupListManager dataManager = null;

	private ExpandableListView listView = null;
	private Handler handler = null;
	/**
	 * The number of list children before the first adapter row. It is added when turning an item
	 * position into a child index of the list view.
	 */
	private int childOffset = 0;
	private OnHeadClickListener listener = null;

	public interface OnHeadClickListener {
		void onHeadClick(GroupItem item);
	}

	public ExpandableGroupAdapter(BaseActivity activity, GroupListManager manager) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.dataManager = manager;

		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is an item key. getGroupPosition returns an array whose second and third
				// entries are used as group and child index; a null result means the key has no
				// position and nothing is redrawn.
				String key = (String) msg.obj;

				if (key != null) {
					int[] position = ExpandableGroupAdapter.this.dataManager.getGroupPosition(key);
					if (position != null) {
						refreshItem(key, position[1], position[2]);
					}
				}
			}
		};
	}

	public void setOnHeadClickListener(OnHeadClickListener listener) {
		this.listener = listener;
	}

	public void setListView(ExpandableListView parent, int indexOffset) {
		this.listView = parent;
		this.childOffset = indexOffset;
	}

	/**
	 * Queues the key on the main-looper handler, so the rebind itself runs on the UI thread.
	 */
	public void postUpdate(String key) {
		Message msg = Message.obtain(null, 0, 0, 0, key);
		this.handler.sendMessage(msg);
	}

	private void refreshItem(String key, int groupIndex, int childIndex) {
		if (this.listView != null) {
			// The child index is made relative to the first visible row and shifted by
			// childOffset. For example, child 7 with first visible row 3 and offset 1 reads view
			// 5. Rows scrolled above the screen give a negative index and are skipped.
			int localIndex = childIndex - this.listView.getFirstVisiblePosition();
			if (localIndex >= 0) {
				View view = this.listView.getChildAt(localIndex + this.childOffset);
				if (view != null) {
					try {
						// The rebind uses the list held in view 1 of the manager and the item
						// found by the hash id parsed from the key. Any exception here is printed
						// and dropped, so a failed rebind leaves the row as it was.
						UnreadGroupList ugl = (UnreadGroupList) this.dataManager.getView(1);
						GroupItem item = this.dataManager.getGroupView(BaseChatObject.parseHashId(key));

						ChildViewHolder holder = (ChildViewHolder) view.getTag();
						if (ugl != null && item != null && holder != null) {
							holder.bind(ugl, ugl.toAdapterPosition(groupIndex), item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		UnreadGroupList ugl = (UnreadGroupList) this.dataManager.peekView(groupPosition);
		// Child positions count unread entries and are mapped through toAdapterPosition to an item
		// index.
		return ugl.getItemAt(ugl.toAdapterPosition(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.cogroup_item, null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		UnreadGroupList ugl = (UnreadGroupList) this.dataManager.peekView(groupPosition);

		// A missing list or item leaves the recycled view showing its old content.
		if (ugl != null) {
			int index = ugl.toAdapterPosition(childPosition);
			GroupItem item = ugl.getItemAt(index);

			if (item != null) {
				// An item whose index equals DEFAULT_LEVEL is a section title.
				if (item.getIndex() == GroupItem.DEFAULT_LEVEL) {
					holder.bindTitle(item);
				} else {
					holder.bind(ugl, index, item);
				}
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		UnreadGroupList ugl = (UnreadGroupList) this.dataManager.peekView(groupPosition);
		// A group slot with no list has no children.
		return ugl == null ? 0 : ugl.getUnreadCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.dataManager.peekView(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// There is one group per view held by the manager.
		return this.dataManager.getViewCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.sp, null);
			holder = new GroupViewHolder(convertView);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The tag is set on both paths, so reused views keep their holder.
		convertView.setTag(holder);

		UnreadGroupList ugl = (UnreadGroupList) this.dataManager.peekView(groupPosition);
		holder.bind(isExpanded, ugl);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		UnreadGroupList ugl = (UnreadGroupList) this.dataManager.peekView(groupPosition);
		GroupItem item = ugl.getItemAt(ugl.toAdapterPosition(childPosition));
		// Section title rows cannot be selected. A missing item counts as selectable.
		return item == null || item.getIndex() != GroupItem.DEFAULT_LEVEL;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every group is expanded again after each refresh. This needs setListView to have been
		// called first.
		super.notifyDataSetChanged();

		int length = this.getGroupCount();
		for (int i = 0; i < length; i++) {
			this.listView.expandGroup(i);
		}
	}

	class GroupViewHolder {
		RelativeLayout dividerLayout;
		RelativeLayout showLayout;
		ImageView arrowIcon;
		TextView nameText;
		TextView onlineNumText;

		GroupViewHolder(View parent) {
			this.dividerLayout = (RelativeLayout) parent.findViewById(R.id.sp_div);
			this.showLayout = (RelativeLayout) parent.findViewById(R.id.sp_show);
			this.arrowIcon = (ImageView) parent.findViewById(R.id.arrow);
			this.nameText = (TextView) parent.findViewById(R.id.name);
			this.onlineNumText = (TextView) parent.findViewById(R.id.online_num);
		}

		void bind(boolean isExpanded, UnreadGroupList group) {
			// Both layouts are hidden first so a recycled header drops its previous state. A null
			// list or list index 1 leaves the header fully hidden.
			this.dividerLayout.setVisibility(View.GONE);
			this.showLayout.setVisibility(View.GONE);

			if (group == null || group.getIndex() == 1) {
				return;
			}

			this.showLayout.setVisibility(View.VISIBLE);
			this.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_down : R.drawable.icon_right);
			this.nameText.setText(group.getTitle());
			// The online count is kept invisible, so it still takes up its space in the layout.
			this.onlineNumText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Remembers the bound item, its list and its adapter position, so the click handlers act on
	 * the row currently shown after the view is recycled.
	 */
	class ChildViewHolder {
		private GroupItem item = null;
		private UnreadGroupList group = null;
		private int position = 0;

		private RelativeLayout groupLayout;
		private RelativeLayout underMarkExpandLayout;
		private ImageView underMarkIcon;
		private ImageView expandIcon;

		private View headLine;
		private RelativeLayout headLayout;
		private ImageView headIcon;

		private TextView nameText;
		private ImageView selectIcon;

		ChildViewHolder(View parent) {
			this.groupLayout = (RelativeLayout) parent.findViewById(R.id.rl_group);

			this.headLine = parent.findViewById(R.id.v_head_line);
			this.underMarkExpandLayout = (RelativeLayout) parent.findViewById(R.id.rl_under_mark_expand);
			this.underMarkIcon = (ImageView) parent.findViewById(R.id.iv_under_mark);

			this.headLayout = (RelativeLayout) parent.findViewById(R.id.rl_head);
			this.expandIcon = (ImageView) parent.findViewById(R.id.iv_expand);
			this.headIcon = (ImageView) parent.findViewById(R.id.iv_head);

			this.nameText = (TextView) parent.findViewById(R.id.tv_name);
			this.selectIcon = (ImageView) parent.findViewById(R.id.iv_is_select);

			this.underMarkExpandLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleExpand();
				}
			});

			// Tapping the row body passes the bound item to the head-click listener, if one is
			// set. Before any bind, that item is null.
			this.groupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onHeadClick(item);
					}
				}
			});

		}

		/**
		 * Unbound holders and level-one items are ignored. The cache of manager view 1 is reset
		 * before expandChildren changes this holder's list. Message code 6 then carries the key
		 * and a total count of 1 for expanded or 0 for collapsed, and the refresh reopens all
		 * groups.
		 */
		void toggleExpand() {
			if (this.item == null || this.item.getLevel() == 1) {
				return;
			}

			UnreadGroupList ugl = (UnreadGroupList) dataManager.getView(1);
			ugl.resetCache();

			boolean isExpanded = this.item.isExpanded();
			this.item.expandChildren(!isExpanded, this.group, this.position);
			ItemListMessage msg = ItemListMessage.createWithText(6, this.item.getKey());
			msg.setTotalCount(!this.item.isExpanded() ? 0 : 1);
			activity.sendMessage(msg);
			notifyDataSetChanged();
		}

		void bind(UnreadGroupList ugl, int adapterPosition, GroupItem groupItem) {
			this.applyStyle(false);

			this.position = adapterPosition;
			this.item = groupItem;
			this.group = ugl;

			boolean isLevel1 = this.item.getLevel() == 1;
			// In list index 1 with more than one item, an unexpanded level-one item is opened as
			// soon as it is bound. It is reported with the same code 6 message a manual toggle
			// sends.
			if (ugl.getIndex() == 1 && ugl.getItemCount() > 1) {
				this.underMarkExpandLayout.setVisibility(View.VISIBLE);

				if (isLevel1 && !this.item.isExpanded()) {
					this.item.expandChildren(true, ugl, adapterPosition);
					ugl.resetCache();
					notifyDataSetChanged();

					ItemListMessage msg = ItemListMessage.createWithText(6, this.item
							.getKey());
					msg.setTotalCount(!this.item.isExpanded() ? 0 : 1);
					activity.sendMessage(msg);
				}

				// The indent grows with depth. Level 1 or 2 gives 20 dp, level 3 gives 48 dp, and
				// level 4 gives 76 dp.
				int level = this.item.getLevel() - 2;
				if (level < 0) {
					level = 0;
				}

				int marginValue = 20 + level * 28;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.underMarkIcon.getLayoutParams();
				params.setMargins(ScreenInfo.dipToPx(marginValue, activity), 0, 0, 0);
				this.underMarkIcon.setLayoutParams(params);

				this.expandIcon.setVisibility(isLevel1 || this.item.hasNoChildren() ? View.GONE : View.VISIBLE);
			} else {
				this.underMarkExpandLayout.setVisibility(View.GONE);
			}

			// This line runs after the branch above, so the final visibility depends only on
			// whether the item is level one.
			this.underMarkExpandLayout.setVisibility(isLevel1 ? View.GONE : View.VISIBLE);
			this.expandIcon.setImageResource(this.item.isExpanded() ? R.drawable.cogroup_expand_click
					: R.drawable.cogroup_unexpand_click);

			if (isLevel1) {
				this.headLayout.setVisibility(View.VISIBLE);
				// The head line shows only for level-one items whose group id is positive.
				this.headLine.setVisibility(this.item.getGroupId() > 0 ? View.VISIBLE : View.GONE);
				activity.getMainApp().getImageEngine().showGroupHead(this.item.getType(), headIcon);
			} else {
				this.headLayout.setVisibility(View.GONE);
				this.headLine.setVisibility(View.GONE);
			}

			String t1 = this.item.getTitle();
			// An empty title shows the loading text and clears the paused flag, so the request
			// below can go out.
			if (TextUtils.isEmpty(t1)) {
				t1 = activity.getStringRes(R.string.loading);
				this.item.setPaused(false);
			}

			this.nameText.setText(t1);

			this.setSelectVisible(this.item.isPinned());
			// An item that is neither paused nor loading is marked with startLoading, then a code
			// 0 request with the key goes to the activity.
			if (!this.item.isPaused() && !this.item.isLoading()) {
				this.item.startLoading();
				activity.sendMessage(ItemListMessage.createWithText(0, this.item.getKey()));
			}

		}

		void bindTitle(GroupItem item) {
			this.applyStyle(true);
			this.nameText.setText(item.getTitle());
		}

		void setSelectVisible(boolean visible) {
			this.selectIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Title rows get a 50-pixel height, a 10-pixel name margin and 12-size gray text. Content
		 * rows wrap their height and get a 20-pixel margin and 16-size black text. The params are
		 * changed in place.
		 */
		void applyStyle(boolean isTitle) {
			this.underMarkExpandLayout.setVisibility(isTitle ? View.GONE : View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.groupLayout.getLayoutParams();
			params.height = isTitle ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			params = (RelativeLayout.LayoutParams) this.nameText.getLayoutParams();
			params.leftMargin = isTitle ? 10 : 20;

			this.nameText.setTextSize(isTitle ? 12 : 16);
			this.nameText.setTextColor(activity.getColorRes(isTitle ? R.color.gray : R.color.black));
		}

	}
}
