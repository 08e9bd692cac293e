/*
 * Keeps group items in a cache and arranges them under UnreadGroupList header views, driven by
 * three message handlers added in registerHandlers. On channel 4, sub-command 1 rebuilds each
 * named header's items from EntryRecord arrays and sub-command 14 fills adminGroupMap. On channel
 * 2, sub-command 3 writes an item's title, thumbnail and flags, and on channel 11, sub-command 4
 * sets its selection and mode. The handlers then call checkItem("1/") to push changes out; the
 * channel 2 handler does so only when dirty. getGroupPosition turns a hash key into header, child
 * and flat row positions.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.EntryRecord;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

public class GroupListManager extends IndexedViewManager
{
	private HashList<Integer, Integer> adminGroupMap = new HashList<>();
	
    @Override
    protected Object createItem( int key )
    {
        return createGroupView(key);
    }

    @Override
    protected void onItemLoaded( Object obj )
    {
        resetGroupView((GroupItem) obj);
    }

	@Override
    protected CursorListViewData createView( int keyOfView )
	{
		return createGroupHeaderView(keyOfView);
	}
    
	public GroupItem getGroupView( int itemKey )
	{
		return (GroupItem) itemCache.get(itemKey);
	}

    protected GroupItem createGroupView( int dataID )
    {
        return new GroupItem(dataID);
    }

    protected void resetGroupView( GroupItem viewData )
    {
        viewData.setUpdated(false);
    }

    protected UnreadGroupList createGroupHeaderView( int dataID )
    {
        return new UnreadGroupList(dataID);
    }
    
    public int getAdminIndex( int coGroupID )
    {
    	// Co-group -1 maps to 0; ids never reported by a sub-command 14 reply give -1.
    	if (coGroupID == -1)
    	{
    		return 0;
    	}
    	
    	Integer index = adminGroupMap.get(coGroupID);
    	return (index == null)? -1 : index;
    }
    
    private void fillFriendViews( int viewID, EntryRecord[] records )
    {
    	// The header must already be in viewMap; otherwise the call logs and leaves everything
    	// unchanged.
    	if (viewMap.containsKey(viewID) == false)
    	{
    		Logger2.error("putFriendViews 失败,不存在spID " + viewID);
    		return;
    	}
    	
    	UnreadGroupList unreadGroupList = (UnreadGroupList) getView(viewID);
    	// Items are cleared before the null check, so a null record array leaves the header empty.
    	unreadGroupList.clearItems();
    	
    	if (records == null)
    	{
    		return;
    	}
    	
    	for (EntryRecord itemData : records)
    	{
    		// Each record's type id selects the item through getItem, and the record's slot values
    		// overwrite that item's fields before it is put under the header.
    		GroupItem item = (GroupItem) getItem(itemData.getTypeId());
    		item.setLevel(itemData.getSlot4());
    		item.setGroupId(itemData.getSlot3());
    		item.setParentId(itemData.getSlot2());
    		item.setChildState(itemData.getSlot5());
    		item.setMode(itemData.getSlot6());
    		item.setSelected(itemData.getSlot7() == 1);
    		item.setSubIndex(itemData.getSlot9());
    		item.setExpandedAndChildState(itemData.getSlot8());
    		
    		unreadGroupList.putItem(itemData.getTypeId(), item);
    	}
    }
    
	// 返回 {视图下标, 子项下标, 列表位置}
	public int[] getGroupPosition( String key )
	{
		if (key == null || BaseChatObject.parseHashType(key) != 3)
		{
			return null;
		}
		
		// index[2] counts rows up to the match: one per header, plus the children of expanded
		// headers. Example: header 0 is expanded with 4 items and lacks the id, adding 5; header 1
		// holds the id at child 2, adding 3, which gives {1, 2, 8}.
		int[] index = { 0, 0, 0 };
		int id = BaseChatObject.parseHashId(key);
		
		for (int viewID = 0; viewID < viewMap.size(); viewID++)
		{
			UnreadGroupList unreadGroupList = (UnreadGroupList) viewMap.getAt(viewID);
			
			int subIdx = unreadGroupList.toListPosition(id);
			// A position outside 0..itemCount-1 means this header does not hold the id.
			if (subIdx >= 0 && subIdx < unreadGroupList.getItemCount())
			{
				index[0] = viewID;
				index[1] = subIdx;
				index[2] += subIdx + 1;
				
				return index;
			}
			
			index[2] += unreadGroupList.isExpanded() ? unreadGroupList.getItemCount() + 1 : 1;
		}
		
		return null;
	}

    public void registerHandlers( BaseActivity activity )
    {
    	activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage( Message msg )
			{
				GroupInfoRequest task = GroupInfoRequest.fromBundle(msg.getData());
				switch (task.getSubCMD())
				{
				case 1:
				{
					int count = task.getGroupSize();
					if (count > 0)
					{
						for (int i = 0; i < count; i++)
						{
							int id = task.getGroupId(i);
							
							// refreshView runs for the id before fillFriendViews, which skips ids
							// missing from viewMap.
							refreshView(id);
							fillFriendViews(id, task.getMemberArray(i));
							
							UnreadGroupList unreadGroupList = (UnreadGroupList) getView(id);
							// Only header 1 gets a title here, taken from the group string
							// resource.
							if (id == 1)
							{
								unreadGroupList.setTitle(activity.getStringRes(R.string.group));
							}
						}
					}
					break;
				}
				
				case 14:
				{
					int n = task.getEnterpriseSize();
					for (int i = 0; i < n; i++)
					{
						// Each enterprise id maps to its admin value, which getAdminIndex reads
						// back.
						adminGroupMap.append(task.getEnterpriseIdOf(i), task.getAdminOfCoGroup(i));
					}
					
					Logger2.verbose("CoGroupListFG, SUB_GET_IS_ADMIN_OF_SOME_CO_GROUP: " + n);
					break;
				}
				}
				
				checkItem("1/");
			}
		});
    	
    	activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage( Message msg )
			{
				ItemListMessage task = ItemListMessage.fromBundle(msg.getData());
				
				boolean dirty = false;
				int n = task.getCount();
				for (int i = 0; i < n; i++)
				{
					// Entries whose width field is not 3 are skipped for both sub-commands.
					if (task.getMeasuredWidth(i) != 3)
					{
						continue;
					}
					
					int key = task.getMeasuredHeight(i);
					switch (task.getSubCMD())
					{
					// Sub-command 3 updates the item in place and sets its text but never sets
					// dirty, so on its own it leads to no checkItem call.
					case 3:
					{
						GroupItem item = (GroupItem) getItem(key);
						item.setTitle(task.getTitle(i));
						item.setThumbPath(task.getThumbnail(i));
						item.setMode(task.getPriority(i));
						item.setSortOrder(task.getSpanIndex(i));
						item.setSelected(task.isVisible(i));
						item.setCheckable(task.isMuted(i));
						item.setEnabled(task.isActive(i));
						item.setParentId(task.getDuration(i));
						item.setUpdated(true);
						setItemText("1/", item.getKey());
						break;
					}
						
					case 4:
					{
						// Sub-command 4 changes no item; it only sets dirty when the key is found
						// in a view.
						GroupItem item = (GroupItem) findItemInViews(key);
						if (dirty == false && item != null)
						{
							dirty = true;
						}
						break;
					}
						
					}
				}
				
				if (dirty == true)
				{
					checkItem("1/");
				}
			}
		});
    	
    	activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage( Message msg )
			{
				ContactSortPM task = ContactSortPM.fromBundle(msg.getData());
				switch (task.getSubCMD())
				{
				case 4:
				{
					int viewDBID = task.getOption();
					boolean hightlight = task.getEnabled();
					int mode = task.getMode();
					
					// The option value is used as the item key, and the item's selection and mode
					// are overwritten; checkItem runs after every sub-command.
					GroupItem item = (GroupItem) getItem(viewDBID);
					item.setSelected(hightlight);
					item.setMode(mode);
					break;
				}
				}
				
				checkItem("1/");
			}
		});
    }
    
    public void clearAllChecks()
    {
		// Unpins every item in every header; nothing is notified afterwards.
		for (int viewIdx = 0; viewIdx < viewMap.size(); ++viewIdx)
		{
			UnreadGroupList unreadGroupList = (UnreadGroupList) viewMap.getAt(viewIdx);
			for (int idx = 0; idx < unreadGroupList.getItemCount(); ++idx)
			{
				unreadGroupList.getItemAt(idx).setPinned(false);
			}
		}
    }
}
