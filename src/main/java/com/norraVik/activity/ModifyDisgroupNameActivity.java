/*
 * Shows a name editor for the disgroup whose key and current name arrive as intent extras, with
 * one save item in the head menu. Leaving through backAndRelease reopens that group's detail
 * screen with the key the view holds, then completes the back press.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyDisgroupNameView;

public class ModifyDisgroupNameActivity extends BaseActivityWithToolBar
{
	private ModifyDisgroupNameView nameView = null;
	private Intent intent = null;
	private Bundle extras = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifyDisgroupNameActivity.class);
    	// Release on switch-out is on from the start, so leaving by any path releases this
    	// activity.
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        nameView = ModifyDisgroupNameView.create(this);
        
        intent = getIntent();
        extras = intent.getExtras();
		// The extras bundle is required and a missing bundle throws here; a missing key only
		// passes null on to the view.
		String hashKey = extras.getString("disgroup_hashkey");
		String name = extras.getString("disgroup_name");
		
		nameView.setGroupId(hashKey);
		nameView.setNickName(name);
		
        showContentView(nameView);
        
        setTitle(R.string.modify_disgroup_name);
    }

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons()
	{
		headMenu.setMenuItem(0, false, R.string.save);
	}
	
	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	protected void onBaseStop()
	{
		
	}

	@Override
	protected void onBasePause()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{
		// Uses the view's key rather than the extra, so the detail screen opened matches the group
		// the view edited.
		ActivitySwitcher.openDisGroupDetail(this, nameView.getGroupId());
	
		onBackPressed();
	}
	
	@Override
	protected boolean onMenuKey()
	{
		return true;
	}
}
