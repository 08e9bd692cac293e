/*
 * Shows the members of a group in a RecyclerView, one row per entry of the member map taken from a
 * GroupMemberManager when the adapter is built. Each bind fills a row from its StateItem. It sets
 * the avatar and a role label, chosen by comparing the item with the manager's host id and the
 * item's state. It shows an arrow whose visibility depends on the manager's admin role and on the
 * group's item data, and a name picked from a fallback chain. An item that is neither paused nor
 * already loading is marked as loading and a refresh request is sent through the activity, so
 * later binds show the updated data.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.GroupMemberManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.StateItem;

public class CogroupMemberAdapter extends ClickableRecyclerAdapter
{
	private BaseActivity activity;
	private LayoutInflater inflater;
	
	private GroupMemberManager objMgr;
	/**
	 * Reference to the manager's member map kept from construction; row count and position lookup
	 * both read it, so row order follows the map's order.
	 */
	private HashList<String, StateItem> cache;
	
	public CogroupMemberAdapter(BaseActivity activity, GroupMemberManager objMgr)
	{
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.objMgr = objMgr;
		this.cache = objMgr.getMemberViewMap();
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id does not follow a member that moves to another row.
		return position;
	}
	
	@Override
	public int getItemCount()
	{
		return this.cache.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View createItemView(ViewGroup parent, int viewType)
	{
		// Inflated with no parent, so the root's layout params are not taken from the RecyclerView
		// at this point; the lint suppression covers that call.
		return inflater.inflate(R.layout.cogroup_member_item, null);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType)
	{
		return new CogroupMemberViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		
		CogroupMemberViewHolder memberViewHolder = (CogroupMemberViewHolder) holder;
		// Binds by index into the shared map; the position must be below cache.size(), which
		// getItemCount reports.
		memberViewHolder.bind(this.cache.getAt(position));
	}
	
	public class CogroupMemberViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView avatarView;
		private TextView typeView;
		private TextView nameView;
		
		private ImageView arrowView;

		CogroupMemberViewHolder(View convertView)
		{
			super(convertView);
			
			this.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
			this.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			this.arrowView = (ImageView) convertView.findViewById(R.id.ivArrow);
		}
		
		void bind(StateItem stateItem)
		{
			// Without a manager there is no host id, group type or name source, so the row is left
			// as it was.
			if (objMgr == null)
			{
				return;
			}
			
			// identity label
			
			stateItem.loadInto(activity, this.avatarView);
			
			int type = objMgr.getGroupType();
			
			// The host check comes first, so a host whose state is also 2 still gets the yellow
			// host label rather than the blue one.
			if (stateItem.getIndex() == objMgr.getHostId())
			{
				this.typeView.setVisibility(View.VISIBLE);
				this.typeView.setText(activity.getStringRes(R.string.group_host));
				this.typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
			}
			else if (stateItem.getState() == 2)
			{
				this.typeView.setVisibility(View.VISIBLE);
				this.typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
				
				// Group type 3 changes only the label text; the blue background is the same for
				// every state-2 member.
				if (type == 3)				
				{
					this.typeView.setText(activity.getStringRes(R.string.charge_man));
				}
				else
				{
					this.typeView.setText(activity.getStringRes(R.string.admin));
				}
			}
			else				
			{
				// GONE rather than INVISIBLE, so a recycled row that had a label does not keep its
				// space.
				this.typeView.setVisibility(View.GONE);
			}
			
			// arrow
			
			ListItemData item = activity.getMainApp().getItemManager().getItemData(BaseChatObject.parseHashId(objMgr.getGroupId()));
			// No item data for the group counts as not selected.
			boolean shouldArrowShow = item != null ? item.isSelected() : false;
			this.arrowView.setVisibility(objMgr.isAdminRole() || shouldArrowShow ? View.VISIBLE : View.GONE);
			
			// name
			String name = stateItem.getRemarkName();
			// Name fallback runs in order: remark name, then the manager's name for the member
			// index, then the title of the member item found for the owner id, then the item's own
			// title; each step runs only while the name is still empty.
			if (TextUtils.isEmpty(name))
			{
				name = objMgr.getMemberName(stateItem.getIndex());
			}
			if (TextUtils.isEmpty(name))
			{
				AttendanceDayItem dayItem = stateItem.getMemberItem(objMgr.getOwnerId());
				if (null != dayItem)
				{
					String abNickName = dayItem.getTitle();
					if (!TextUtils.isEmpty(abNickName))
					{
						name = abNickName;
					}
				}
			}
			if (TextUtils.isEmpty(name))
			{
				name = stateItem.getTitle();
			}
			
			this.nameView.setText(name);
			
			// An item already loading or paused is not requested again, so rebinding while a
			// request is outstanding sends nothing.
			if (stateItem.isPaused() || stateItem.isLoading())
			{
				return;
			}
			// Marked before sending, so a rebind that happens before the reply skips the request.
			stateItem.startLoading();
			activity.sendMessage(ItemListMessage.createWithTextFlag(0, stateItem.getKey(), true));
		}
	}
	
}
