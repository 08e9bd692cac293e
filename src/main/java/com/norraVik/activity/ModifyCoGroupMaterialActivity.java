/*
 * Hosts an editing page for a group's text material. onCreate builds the view and feeds it the
 * group key, text, editable flag, page type and index from the launching intent's extras, then
 * shows the view and lets it set up its own title. While the view exists, the back key goes to the
 * view's own back handling. backAndRelease picks the screen to return to from the view's type.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyCoGroupMaterialView;

public class ModifyCoGroupMaterialActivity extends BaseActivityWithToolBar
{
	private ModifyCoGroupMaterialView materialView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifyCoGroupMaterialActivity.class);
    	// Release on switch-out starts off and is switched on only in backAndRelease, just before
    	// leaving.
    	setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        
        materialView = ModifyCoGroupMaterialView.create(this);
        
        Bundle bundle  = getIntent().getExtras();
        // The intent must carry extras; without them getExtras() returns null and this line
        // throws.
        materialView.setGroupId(bundle.getString("hashKey"));
        materialView.setMaterial(bundle.getString("announcement"));
        materialView.setEditable(bundle.getBoolean("isEditable"));
        materialView.createPage(bundle.getInt("type"));
        materialView.setIndex(bundle.getInt("enterprise"));
        
        showContentView(materialView);
        materialView.attachActivity(this);
        materialView.setupTitle(this);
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
	protected boolean handleBackKey()
	{
		if(materialView != null)
		{
			materialView.handleBack();
		}else
		{
			backAndRelease();
		}
		return true;
	}	

	@Override
	public void backAndRelease()
	{	
		setReleaseOnSwitchOut(true);

		// Type 0 reopens the normal group info and type 1 the department group info, both with the
		// view's group key; type 2 returns to the previous activity; any other type only runs
		// onBackPressed.
		switch(materialView.getType())
		{
		case 0:
			ActivitySwitcher.openNorGroupInfo(this, materialView.getGroupId());
			break;
		case 1:
			ActivitySwitcher.openDepartmentGroupInfo(this, materialView.getGroupId());
			break;
		case 2:
			switchToLastActivity();
			break;
		}
		
		onBackPressed();
	}
}
