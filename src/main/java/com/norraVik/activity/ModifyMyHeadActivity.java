/*
 * Shows a head icon editor whose variant is chosen by the "path_type" extra, with a cancel item in
 * the head menu. backAndRelease switches release on, then returns to the previous activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyMyHeadView;

public class ModifyMyHeadActivity extends BaseActivityWithToolBar
{
	private ModifyMyHeadView headView = null;
	private Intent intent = null;
	private Bundle extras = null;
	private int pathType;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifyMyHeadActivity.class);
        // Requested before super.onCreate, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        
        // Release stays off while the page is in use and is turned on only in backAndRelease.
        setReleaseOnSwitchOut(false);
        
        intent = getIntent();
        extras = intent.getExtras();
        pathType = extras.getInt("path_type");
        
        // Only path types 0 and 1 build a view, and each passes its own value to newInstance.
        switch ( pathType )
        {  
           case 0:
        	   headView = ModifyMyHeadView.newInstance(this, 0);
        	   break;
           case 1:
        	   headView = ModifyMyHeadView.newInstance(this, 1);
        	   break;
        } 

        showContentView(headView);
        
        setTitle(R.string.modify_head_icon_title);
    }

	@Override
	protected void initViews()
	{
		
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons()
	{
		headMenu.setMenuItem(0, false, R.string.cancel);
	}
	
	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}
}
