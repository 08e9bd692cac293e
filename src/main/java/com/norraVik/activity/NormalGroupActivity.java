/*
 * Shows the normal group list under a search toolbar. The view is attached to the search host, and
 * initContent places search and menu icons in the options menu. The back action always opens the
 * default main page.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.group.NormalGroupView;

public class NormalGroupActivity extends BaseActivityWithSearchToolbar
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(NormalGroupActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        
        NormalGroupView normalGroupView = NormalGroupView.newInstance(this);
        // attachView is used here in place of showContentView, because this page's base class is
        // the search toolbar host.
        attachView(normalGroupView);
        setTitle(R.string.normal_group);
        
    }
	
	@Override
	protected void initViews()
	{
		
	}

    @Override
    public void backAndRelease()
    {
        setReleaseOnSwitchOut(true);
        // Leads to the default main page whichever screen opened this one.
        ActivitySwitcher.openMainDefault(this);
        onBackPressed();
    }

	@Override
	public void initContent()
	{
		// Slot 0 gets the search icon and slot 1 the menu icon.
		optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setMenuItem(1, true, R.drawable.btn_menu);
	}
}
