/*
 * Shows the current department list of a CompanyContactManager2 in an ExpandableListView as a
 * single group whose children are the department rows. getGroupView binds the header with a
 * GroupViewHolder. getChildView maps each child position through toAdapterPosition and binds
 * either a compact name heading or a full department row. Expanding or collapsing a row changes
 * the shared UnreadGroupList, reports the new state to the activity, and calls
 * notifyDataSetChanged, which expands group 0 again. setListView must run before any
 * notifyDataSetChanged or row refresh, and release drops every reference.
 */
package com.norraVik.adapter.contacts;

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
import com.norraVik.adapter.cogroup.GroupViewHolder;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

public class CoGroupExpandableAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private CompanyContactManager2 contactData = null;
	private ExpandableListView listView = null;
	private Handler handler;

	public CoGroupExpandableAdapter(BaseActivity activity, CompanyContactManager2 contactData) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.contactData = contactData;
		// The handler runs on the activity's main looper, so the row it rebinds is touched on the
		// UI thread. It does nothing when the key, the department list or the item for that key is
		// missing.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be an Integer or null. Null skips the refresh, and any other type
				// throws ClassCastException on this cast.
				Integer refreshKey = (Integer) msg.obj;
				if (refreshKey != null) {
					UnreadGroupList departments = CoGroupExpandableAdapter.this.contactData.getCurrentDepartments();
					if (departments != null) {
						GroupItem groupItem = departments.getItem(refreshKey);
						if (groupItem != null) {
							refreshChild(groupItem, refreshKey);
						}
					}
				}
			}
		};
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	/**
	 * key is used both as the index among the list view's attached children and as the row index
	 * handed to bindChild. A row is rebound only when such a child exists and its tag holds a
	 * CoGroupChildViewHolder.
	 */
	private void refreshChild(GroupItem groupItem, int key) {
		if (this.listView != null) {
			View child = this.listView.getChildAt(key);
			if (child != null) {
				CoGroupChildViewHolder childViewHolder = (CoGroupChildViewHolder) child.getTag();
				if ((groupItem != null) && (childViewHolder != null)) {
					childViewHolder.bindChild(key, groupItem);
				}
			}
		}
	}

	/**
	 * Queued messages are removed before the handler is nulled, so no pending refresh runs against
	 * the cleared fields. Methods that read contactData or listView cannot be used after this
	 * call.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		activity = null;
		contactData = null;
		inflater = null;
		listView = null;
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, and every department row is one of its children.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from getUnreadCount, or is 0 when there is no department list.
		// Because of this, getChildView is never asked for rows while the list is null.
		UnreadGroupList departments = this.contactData.getCurrentDepartments();
		return (departments == null) ? 0 : departments.getUnreadCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.contactData.getCurrentDepartments();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		UnreadGroupList departments = this.contactData.getCurrentDepartments();
		return (departments == null) ? null : departments.getItemAt(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which matches hasStableIds returning false.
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
	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded, View converView, ViewGroup parent) {
		GroupViewHolder holder;
		if (converView == null) {
			converView = this.inflater.inflate(R.layout.sp, null);
			holder = new GroupViewHolder(converView);
		} else {
			holder = (GroupViewHolder) converView.getTag();
		}

		converView.setTag(holder);

		// The header is bound with the whole department list, not with a single item.
		holder.bind(isExpanded, this.contactData.getCurrentDepartments());
		
		return converView;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View converView, ViewGroup parent) {
		CoGroupChildViewHolder holder;

		if (converView == null) {
			converView = this.inflater.inflate(R.layout.cogroup_item, null);
			holder = new CoGroupChildViewHolder(converView);
			converView.setTag(holder);
		} else {
			holder = (CoGroupChildViewHolder) converView.getTag();
		}

		UnreadGroupList departments = this.contactData.getCurrentDepartments();
		// childPosition is converted to a list index first. That converted index is also the one
		// stored by bindChild and later passed to expandChildren. The department list is assumed
		// non-null here, because getChildrenCount returns 0 otherwise.
		int index = departments.toAdapterPosition(childPosition);
		GroupItem groupItem = departments.getItemAt(index);

		// Items at DEFAULT_LEVEL are drawn as compact name headings. Every other item gets the
		// full row, with the expand control and the head image.
		if(groupItem.getLevel() == GroupItem.DEFAULT_LEVEL){
			holder.bindGroupName(groupItem);
		}else{
			holder.bindChild(index, groupItem);
		}
		return converView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// The single group is expanded again after every data change so its children stay visible.
		// This needs listView to be set.
		this.listView.expandGroup(0);
	}

	/**
	 * Holds the views of one department row. groupType keeps the bound item's getIndex() and
	 * childIndex keeps its list index; toggleExpand uses both.
	 */
	class CoGroupChildViewHolder {
		RelativeLayout groupRow = null;
		ImageView ivUnderMarkExpand = null;
		ImageView ivExpand = null;
		RelativeLayout rlHead = null, rlUnderMarkExpand = null;
		ImageView ivHead = null;

		TextView tvName = null;
		ImageView ivMember = null;
		private int groupType = 0;
		private int childIndex = 0;

		CoGroupChildViewHolder(View row) {
			this.groupRow = (RelativeLayout) row.findViewById(R.id.rl_group);
			this.rlUnderMarkExpand = (RelativeLayout) row.findViewById(R.id.rl_under_mark_expand);
			this.ivUnderMarkExpand = (ImageView) row.findViewById(R.id.iv_under_mark);
			this.rlHead = (RelativeLayout) row.findViewById(R.id.rl_head);
			this.ivExpand = (ImageView) row.findViewById(R.id.iv_expand);

			this.ivHead = (ImageView) row.findViewById(R.id.iv_head);
			this.tvName = (TextView) row.findViewById(R.id.tv_name);
			this.ivMember = (ImageView) row.findViewById(R.id.iv_member);

			this.rlUnderMarkExpand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleExpand();
				}
			});
		}

		void toggleExpand() {
			UnreadGroupList departments = contactData.getCurrentDepartments();
			// The item is looked up by the index saved in the last bindChild, so a click acts on
			// whatever item this recycled row currently shows.
			GroupItem item = departments.getItem(this.groupType);
			if ((item != null) && (item.getLevel() != 1)) { // 一级群组部门不用展开和合并操作
				// The list cache is reset before expandChildren changes which items are visible.
				departments.resetCache();

				item.expandChildren(!item.isExpanded(), departments, this.childIndex);

				// Message code 6 carries the item key. Its total count is 1 when the item is now
				// expanded and 0 when it is collapsed, read after the toggle.
				ItemListMessage msg = ItemListMessage.createWithText(6, item.getKey());
				msg.setTotalCount(item.isExpanded() ? 1 : 0);
				activity.sendMessage(msg);

				notifyDataSetChanged();
			}
		}

		void bindChild(int childIndex, GroupItem item) {
			// The row may have last shown a compact heading, so the full layout is restored first.
			applyExpandLayout(false);

			this.groupType = item.getIndex();
			this.childIndex = childIndex;

			UnreadGroupList departments = contactData.getCurrentDepartments();
			boolean isDepartment = (item.getLevel() == 1);
			
			// The expand area is considered only when the department list index is 1 and it has
			// more than one entry.
			if ((departments.getIndex() == 1) && (departments.getUnreadCount() > 1)) {
				this.rlUnderMarkExpand.setVisibility(View.VISIBLE);
				// A level-1 row that is still collapsed expands itself while being bound. The list
				// is then refreshed and the activity is told the new state, so each level-1 row
				// expands once.
				if (isDepartment && (! item.isExpanded())) {
					item.expandChildren(true, departments, childIndex);

					departments.resetCache();

					notifyDataSetChanged();

					ItemListMessage msg = ItemListMessage.createWithText(6, item.getKey());
					msg.setTotalCount(item.isExpanded() ? 1 : 0);
					activity.sendMessage(msg);
				}

				// Indentation grows 28 dip per level beyond 2, starting from 20 dip. For example,
				// level 4 gives expandedLevel 2, so the margin is 20 + 56 = 76 dip, converted to
				// pixels by dipToPx. Levels 1 and 2 both give 20.
				int expandedLevel = item.getLevel() - 2;
				if (expandedLevel < 0) {
					expandedLevel = 0;
				}

				int under_mark_margin = 20 + (expandedLevel * 28);

				RelativeLayout.LayoutParams mlpUnderMarkExpand = (RelativeLayout.LayoutParams) this.ivUnderMarkExpand.getLayoutParams();
				mlpUnderMarkExpand.setMargins(ScreenInfo.dipToPx(under_mark_margin, activity), 0, 0, 0);
				this.ivUnderMarkExpand.setLayoutParams(mlpUnderMarkExpand);

				// The expand arrow is hidden for level-1 rows and for items without children.
				this.ivExpand.setVisibility(isDepartment || item.hasNoChildren() ? View.GONE : View.VISIBLE);
			} else {
				this.rlUnderMarkExpand.setVisibility(View.GONE);
			}

			// This call sets the final visibility of the expand area whichever branch ran above:
			// it is hidden for level-1 rows and shown for all others.
			this.rlUnderMarkExpand.setVisibility(isDepartment ? View.GONE : View.VISIBLE);
			this.ivExpand.setImageResource(item.isExpanded() ? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);

			// The head area is shown only on level-1 rows.
			this.rlHead.setVisibility(isDepartment ? View.VISIBLE : View.GONE);
			
			activity.getMainApp().getImageEngine().showGroupHead(item.getType(), this.ivHead);
			
			String name = item.getTitle();
			// An empty title shows the loading text and clears the paused flag, so the load
			// request below can be sent for this item.
			if (TextUtils.isEmpty(name)) {
				name = activity.getStringRes(R.string.loading);
				item.setPaused(false);
			}
			this.tvName.setText(name);
			
			this.ivMember.setVisibility(View.VISIBLE);
			
			// A load request with code 0 is sent only when the item is neither paused nor already
			// loading. startLoading marks the item so later binds do not queue it again.
			if (!item.isPaused() && !item.isLoading()) {
				item.startLoading(); // 标记该数据已经处于等待加载队列中，不需要再次添加加载任务
				
				activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
			}
		}
		
		void bindGroupName(GroupItem item){
			applyExpandLayout(true);
			this.tvName.setText(item.getTitle());
		}

		/**
		 * When isBind is true the row is a compact heading: the expand area is hidden, the row
		 * height is a fixed 50 pixels, the name margin is 10, and the text is 12 sp and gray. When
		 * isBind is false the row wraps its content, the margin is 20, and the text is 16 sp and
		 * black. Both layout params objects are changed in place.
		 */
		void applyExpandLayout(boolean isBind) {
			this.rlUnderMarkExpand.setVisibility(isBind ? View.GONE : View.VISIBLE);

			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) this.groupRow.getLayoutParams();
			layoutparams.height = isBind ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			layoutparams = (RelativeLayout.LayoutParams) this.tvName.getLayoutParams();
			layoutparams.leftMargin = isBind ? 10 : 20;

			this.tvName.setTextSize(isBind ? 12f : 16f);
			this.tvName.setTextColor(activity.getColorRes(isBind ? R.color.gray : R.color.black));
		}
	}
}
