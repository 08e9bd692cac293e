/*
 * Holds a flat list of avatar views for a member strip. handleContactListPacket rebuilds it from
 * up to six ids plus an optional placeholder, and handleContactUpdatePacket writes details into
 * views that are already cached. Views come from the inherited getItem cache through createItem,
 * which needs setActivity to have run because createContactView reads enterprise data from the
 * activity. Both handlers notify the adapter when one is set.
 */
package com.norraVik.objmgr.list;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.GroupMemberAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.UserViewData;

public class ContactListManager2 extends IndexedViewManager
{
	private int role = 0;
	private int qrCodeScanType = 0;
	private ConcurrentObjectList<AvatarViewData> contactViews = null;
	
	private GroupMemberAdapter adapter = null;
	private BaseActivity activity = null;
	private int filterType = 0;
	private int sortType = 0;
	
	private int viewType = 0;
	
    public ContactListManager2(int viewType)
    {
    	super();
        contactViews = new ConcurrentObjectList<AvatarViewData>();
        
        this.viewType = viewType;
    }
    
    public void setActivity(BaseActivity activity)
    {
    	this.activity = activity;
    }
    
    @Override
    protected Object createItem(int key)
    {
        return createContactView(key);
    }

    @Override
    protected void onItemLoaded(Object obj)
    {
        refreshContactView((AvatarViewData) obj);
    }

	@Override
    protected CursorListViewData<AvatarViewData> createView(int initID)
	{
		// 不创建分组视图
		return null;
	}

    /**
     * The view whose id equals the enterprise data index gets op 99 and all others get 0; with no
     * enterprise data every view gets 0.
     */
    protected AvatarViewData createContactView(int dataID)
    {
    	UserViewData enterpriseData = activity.getMainApp().getEnterpriseData();
    	int op = (enterpriseData != null && enterpriseData.getIndex() == dataID)? 
    			99 : 0;
        return new AttendanceDayMapViewData(op, dataID);
    }

    protected void refreshContactView(AvatarViewData viewData)
    {
        viewData.setPaused(true);
    }
    
	public void handleContactListPacket( ContactSortPM task )
	{
		// The list is rebuilt from scratch each time, but the views behind it are fetched by id
		// through getItem.
		clearViews();
		
		int[] ids = task.getExtraIds();
		int priority = task.getPriority();
		int type = task.getType();
		
		// Takes at most six ids; a null id array yields only the optional placeholder.
		for (int i = 0; ids != null && i < ids.length && i < 6; i++)
		{
			AvatarViewData view = (AvatarViewData) getItem(ids[i]);
			view.stopLoading();
			
			contactViews.add(view);
		}
		
		// Example: type 1 with priority 4 appends one extra view with index -1 after the members;
		// type 1 with priority 2 appends nothing.
		if (type == 1 &&
				(priority == 3
				|| priority == 4))
		{
			AvatarViewData view = new AvatarViewData(0, -1);
			// Marked loaded, so the adapter draws it as the add button without requesting it.
			view.setPaused(true);
			contactViews.add(view);
		}
		
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	public void handleContactUpdatePacket( ItemListMessage task )
	{
		boolean dirty = false;
		
		switch (task.getSubCMD())
		{
		case 3:
		{
			int n = task.getCount();
			for (int i = 0; i < n; i++)
			{
				int dataID = task.getMeasuredHeight(i);
				// Ids not already in itemCache are skipped, so an update never creates a new view.
				if (!itemCache.containsKey(dataID))
				{
					continue;
				}
				
				AttendanceDayMapViewData view = (AttendanceDayMapViewData) getItem(dataID);
				// An entry whose type code differs from the cached view's type is ignored.
				if (view.getType() != task.getMeasureWidth(i))
				{
					continue;
				}
				
				view.setTitle(task.getTitle(i));
				view.setThumbPath(task.getThumbnail(i));
				view.setAuthor(task.getAuthor(i));
				view.setTag(task.getTag(i));
				view.setPaused(true);
				
				dirty = true;
			}
			break;
         }
		}
		
		// Notifies only when at least one view changed; other sub-commands change nothing.
		if (adapter != null && dirty == true)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	public AvatarViewData getContactView( int index )
	{
		// Returns null at or past the end of the list instead of throwing.
		if (index >= contactViews.size())
		{
			return null;
		}
		
        return contactViews.get(index);
    }
    
	public int getCount()
	{
		return contactViews.size();
	}

    @Override
    public void clearViews()
    {
		contactViews.clear();
    }

    public void setAdapter( GroupMemberAdapter adapter )
	{
		this.adapter = adapter;
	}

    public void setFilterType( int type )
    {
        this.filterType = type;
    }
    
    public int getFilterType()
    {
    	return this.filterType;
    }
    
    public void setSortType( int type )
    {
    	sortType = type;
    }
    
    public int getSortType()
    {
    	return sortType;
    }
    
    public int getViewType()
    {
    	return viewType;
    }
    
	@Override
    public void reset()
	{
		// The filter type returns to 0, while the sort type, role, scan type and view type keep
		// their values.
		super.reset();
		contactViews.clear();
		setFilterType(0);
    }

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getQrCodeScanType() {
		return qrCodeScanType;
	}

	public void setQrCodeScanType(int qrCodeScanType) {
		this.qrCodeScanType = qrCodeScanType;
	}
}
