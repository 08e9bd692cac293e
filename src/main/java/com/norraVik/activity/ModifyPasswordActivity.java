/*
 * Shows a password change page, with a confirm item in the head menu that starts disabled.
 * backAndRelease only switches to the previous activity and, unlike the other editors, does not
 * call onBackPressed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyPasswordView;

public class ModifyPasswordActivity extends BaseActivityWithToolBar
{
	private ModifyPasswordView passwordView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {	
    	isActivityOf(ModifyPasswordActivity.class);
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        passwordView = ModifyPasswordView.newInstance(this);
        showContentView(passwordView);
        
        setTitle(R.string.modify_password);
    }
	
	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons()
	{
		headMenu.setMenuItem(0, false, R.string.confirm);
		// The confirm item stays disabled until something enables it through the head menu.
		headMenu.setItemEnabled(0, false);
	}

	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{
		switchToLastActivity();
	}
	
}
