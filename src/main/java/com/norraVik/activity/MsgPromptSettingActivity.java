/*
 * Shows the new-message notification settings, with no head menu. The settings are saved on every
 * pause, so they persist both when the page is left and when it is sent to the background. The
 * back action opens the settings screen.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.MsgPromptSettingView;

public class MsgPromptSettingActivity extends BaseActivityWithToolBar
{
	private MsgPromptSettingView promptSettingView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(MsgPromptSettingActivity.class);
    	super.onCreate(savedInstanceState);
    	setReleaseOnSwitchOut(false);
    			
    	promptSettingView = MsgPromptSettingView.create(this);
    	showContentView(promptSettingView);
    	setTitle(R.string.new_msg_notify);
    }
	
	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}
	
	@Override
	public void setupHeadMenuButtons()
	{
		
	}
	
	@Override
	protected void onPause()
	{
		// Saving happens before super.onPause, and the null check covers a pause that arrives
		// before the view exists.
		if(promptSettingView != null)
		{
			promptSettingView.saveSettings();
		}
		super.onPause();
	}
	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{
		// Release is switched on only when leaving through the back action.
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openSetting(this);
		onBackPressed();
	}
}
