/*
 * A general string editor configured by a serialized ModifyInfo passed as "modify_info". The view
 * receives the object, and the toolbar title is taken from it as well. The head menu has a save
 * item, and leaving returns to the previous activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.modifyStringData.ModifyInfo;
import com.norraVik.view.ModifyStringDataView;

public class ModifyStringDataActivity extends BaseActivityWithToolBar
{
	private ModifyStringDataView stringDataView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifyStringDataActivity.class);
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        stringDataView = ModifyStringDataView.create(this);
        showContentView(stringDataView);
        Intent intent = getIntent();
        // The extra is required: when it is missing the cast yields null and getTitleRes() throws.
        ModifyInfo modifyInfo = (ModifyInfo)intent.getSerializableExtra("modify_info");
        stringDataView.setModifyInfo(modifyInfo);
        int titleRes = modifyInfo.getTitleRes();
        // A positive resource id wins. For 0 or a negative id the literal title is used instead,
        // so titleRes 0 shows getTitle().
        if(titleRes > 0)
        {
			setTitle(titleRes);
        }
        else
        {
        	setToolbarTitle(modifyInfo.getTitle());
        }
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
