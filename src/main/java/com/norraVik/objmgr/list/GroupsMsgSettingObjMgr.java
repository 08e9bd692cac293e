/*
 * Builds a grouped list of groups by their notification setting. Four header views, fetched by
 * rank values 1, 0, 4 and 2, are titled from NotifyTypeHelper and hold the groups whose rank
 * equals their index, with a placeholder under key -1 when a header has no group. Message 4
 * replies with sub-commands 3, 12 and 13 are applied as types 3, 1 and 2: each listed group is
 * named, ranked and moved to its rank's header, then the adapter and the activity's list are
 * refreshed. createGroupItem reads the groupId field instead of a parameter, so the field is set
 * right before each getItem call.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GroupsMsgSettingActivity;
import com.norraVik.adapter.GroupsMsgSettingAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.ListItemData2;
import com.norraVik.viewData.NotifyTypeHelper;
import com.norraVik.viewData.PlaceholderItem;

public class GroupsMsgSettingObjMgr extends IndexedViewManager {
	private GroupsMsgSettingActivity settingActivity = null;
	private GroupsMsgSettingAdapter adapter = null;
	/**
	 * -1 means unset; createGroupItem returns null while it stays -1.
	 */
	private int groupId = -1;
    
	@Override
	protected Object createItem(int index) {
		return this.createGroupItem(index);
	}

	@Override
	protected void onItemLoaded(Object item) {
		this.initGroupItem((ListItemData2)item);
	}
	
	@Override
	protected CursorListViewData createView(int index) {
		return this.createChildItem(index);
	}
	
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getGroupId() {
		return groupId;
	}
	
    /** 注册监听器 */
    public void registerMessageListener(BaseActivity activity) {
    	activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
    		@Override
    		public void onMessage(Message msg) {
    			GroupInfoRequest pm = GroupInfoRequest.fromBundle(msg.getData());
    			switch (pm.getSubCMD()) {
    			case 3:
    				GroupsMsgSettingObjMgr.this.applyGroupResponse(pm, 3);
    				break;
    			case 12:
    				GroupsMsgSettingObjMgr.this.applyGroupResponse(pm, 1);
    				break;
    			case 13:
    				GroupsMsgSettingObjMgr.this.applyGroupResponse(pm, 2);
    				break;
    			}
    		}
    	});
    }
    
	protected ListItemData2 createGroupItem(int index) {
		return groupId != -1 ? new ListItemData2(groupId, index) : null;
	}
	
	protected void initGroupItem(ListItemData2 item) {
		// Every loaded group item starts paused.
		item.setPaused(true);
	}
	
	protected PlaceholderItem createChildItem(int index) {
		return new PlaceholderItem(index);
	}
	
	public void setAdapter(GroupsMsgSettingAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void setSettingActivity(GroupsMsgSettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}
	
	public void refreshAllItems() {
		// Each header is fetched by its rank value and given that notification type's text; this
		// method adds no groups.
		clearViews();
		PlaceholderItem allGroupItem = (PlaceholderItem)getView(1);
		allGroupItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(1)));
		PlaceholderItem noAlertItem = (PlaceholderItem)getView(0);
		noAlertItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(0)));
		PlaceholderItem message7x24Item = (PlaceholderItem)getView(4);
		message7x24Item.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(4)));
		PlaceholderItem reservedMemberItem = (PlaceholderItem)getView(2);
		reservedMemberItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(2)));
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// The headers are expanded again after the data change so all groups stay visible.
			adapter.expandAllGroups();
		}
	}
	
	public void refreshItemsWithSelection(int groupId) {
		clearViews();
		
		PlaceholderItem allGroupItem = (PlaceholderItem)getView(1);
		allGroupItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(1)));
		// The same group item goes under key -1 in all four headers, filling every header with
		// that one entry; getGroupItem also leaves the groupId field set to the argument.
		allGroupItem.putItem(-1, getGroupItem(groupId));
		PlaceholderItem noAlertItem = (PlaceholderItem)getView(0);
		noAlertItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(0)));
		noAlertItem.putItem(-1, getGroupItem(groupId));
		PlaceholderItem message7x24Item = (PlaceholderItem)getView(4);
		message7x24Item.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(4)));
		message7x24Item.putItem(-1, getGroupItem(groupId));
		PlaceholderItem reservedMemberItem = (PlaceholderItem)getView(2);
		reservedMemberItem.setTitle(settingActivity.getStringRes(NotifyTypeHelper.getNotifyTypeText(2)));
		reservedMemberItem.putItem(-1, getGroupItem(groupId));
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.expandAllGroups();
		}
	}
	
	private ListItemData2 getGroupItem(int groupId) {
		// Side effect: the groupId field keeps this value after the call.
		this.setGroupId(groupId);
		return (ListItemData2)getItem(-1);
	}
	
	private void applyGroupResponse(final GroupInfoRequest processPM, int type) {
		int count = 0;
		
		switch(type) {
		// Types 2 and 3 read one flat array of groups; type 1 reads the same arrays grouped into
		// sub-groups.
		case 2:
		case 3:
			count = processPM.getGroupSize();
			if (count >  0) {
				for (int i = 0; i < count; i++) {
					int groupId = processPM.getGroupId(i);
					String groupName = processPM.getGroupName(i);
					int rank = processPM.getMsgHintFlag(i);
					// The field is set to the type value, which becomes the first constructor
					// argument of any item created by this getItem call.
					this.setGroupId(type);
					ListItemData2 item = (ListItemData2)getItem(groupId);
					if (item != null) {
						item.setTitle(groupName);
						item.setRank(rank);
						this.updateItemSelection(rank, groupId, type);
					}
				}
			}
			break;
		
		case 1:
			count = processPM.getNorGroupSpSize();
			if (count >  0) {
				int addTimes = 0;
				// addTimes walks the flat arrays across sub-groups. With sub-group sizes 2 and 3,
				// it visits indices 0 to 4, so entry j of sub-group i sits at the sum of the
				// earlier sizes plus j.
				for (int i = 0; i < count; i++) {
					int subCount = processPM.getSubGroupSize(i);
					for (int j = 0; j < subCount; j++) {
						int groupId = processPM.getGroupId(addTimes);
						String groupName = processPM.getGroupName(addTimes);
						int rank = processPM.getMsgHintFlag(addTimes);
						this.setGroupId(type);
						ListItemData2 item = (ListItemData2)getItem(groupId);
						if (item != null) {
							item.setTitle(groupName);
							item.setRank(rank);
							this.updateItemSelection(rank, groupId, type);
						}
						addTimes ++;
					}
				}
			}
			break;
		}
		
		// For type 1, count is the number of sub-groups, not the number of groups.
		if (count > 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Runs whatever the count, so the list is shown even for an empty reply.
		if (settingActivity != null && settingActivity.getSettingView() != null) {
			settingActivity.getSettingView().showList();
		}
	}
	
	/** 把该群放入rank对应的分组并从其余分组移除，分组为空时放入占位项 */
	private void updateItemSelection(int rank, int groupId, int type) {
		ListItemData2 item = (ListItemData2)getItem(groupId);
		
		PlaceholderItem listItem = (PlaceholderItem)getView(1);
		if (rank == 1) {
			// The placeholder under -1 is removed before a real group is added, so a header never
			// holds both.
			if (listItem.getItem(-1) != null) {
				listItem.removeItem(-1);
			}
			listItem.putItem(groupId, item);
		} else {
			// Otherwise the group is taken out of this header if any entry has its id.
			for (int i = 0; i < listItem.getItemCount(); i++) {
				if (listItem.getItemAt(i).getIndex() == groupId) {
					listItem.removeItem(groupId);
				}
			}
		}
		// An empty header gets a placeholder built by getGroupItem(type), which also sets the
		// groupId field to type.
		if (listItem.getItemCount() == 0) {
			listItem.putItem(-1, getGroupItem(type));
		}
		
		// The same steps as above, for rank 0.
		PlaceholderItem noAlertItem = (PlaceholderItem)getView(0);
		if (rank == 0) {
			if (noAlertItem.getItem(-1) != null) {
				noAlertItem.removeItem(-1);
			}
			noAlertItem.putItem(groupId, item);
		} else {
			for (int i = 0; i < noAlertItem.getItemCount(); i++) {
				if (noAlertItem.getItemAt(i).getIndex() == groupId) {
					noAlertItem.removeItem(groupId);
				}
			}
		}
		if (noAlertItem.getItemCount() == 0) {
			noAlertItem.putItem(-1, getGroupItem(type));
		}
		
		// The same steps for rank 4.
		PlaceholderItem messageItem = (PlaceholderItem)getView(4);
		if (rank == 4) {
			if (messageItem.getItem(-1) != null) {
				messageItem.removeItem(-1);
			}
			messageItem.putItem(groupId, item);
		} else {
			for (int i = 0; i < messageItem.getItemCount(); i++) {
				if (messageItem.getItemAt(i).getIndex() == groupId) {
					messageItem.removeItem(groupId);
				}
			}
		}
		if (messageItem.getItemCount() == 0) {
			messageItem.putItem(-1, getGroupItem(type));
		}
		
		// The same steps for rank 2.
		PlaceholderItem reservedMemberItem = (PlaceholderItem)getView(2);
		if (rank == 2) {
			if (reservedMemberItem.getItem(-1) != null) {
				reservedMemberItem.removeItem(-1);
			}
			reservedMemberItem.putItem(groupId, item);
		} else {
			for (int i = 0; i < reservedMemberItem.getItemCount(); i++) {
				if (reservedMemberItem.getItemAt(i).getIndex() == groupId) {
					reservedMemberItem.removeItem(groupId);
				}
			}
		}
		if (reservedMemberItem.getItemCount() == 0) {
			reservedMemberItem.putItem(-1, getGroupItem(type));
		}
	}
}
