/*
 * Shows a gender editor. The page comes from the "gender_type" extra and the protocol mode from
 * "gender_uid", which defaults to 0. The head menu has a save item, and leaving returns to the
 * previous activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyGenderView;

public class ModifyGenderActivity extends BaseActivityWithToolBar
{
	private ModifyGenderView genderView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifyGenderActivity.class);
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        genderView = ModifyGenderView.create(this);
        
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle throws here, while a missing "gender_type" key reads as 0.
        genderView.createPage(bundle.getInt("gender_type"));
        genderView.setProtocolMode(bundle.getInt("gender_uid",0));
        
        showContentView(genderView);
        
        setTitle(R.string.gender);
        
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
		headMenu.setMenuItem(0, false, R.string.save);
	}

	@Override
	protected void onBasePause()
	{
		
	}
	
	@Override
	protected void onBaseStop()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{	
		switchToLastActivity();
		onBackPressed();
	}
	
	@Override
	protected boolean onMenuKey()
	{
		return true;
	}

}
