/*
 * Shows the message reminder setting for one chat. The chat id comes from "hashkey" and the
 * current flag from "msg_hint_flag". There is no head menu. The back action switches release on
 * and returns to the previous activity without calling onBackPressed.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.MsgReceiveSettingView;

public class MsgReceiveSettingActivity extends BaseActivityWithToolBar
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(MsgReceiveSettingActivity.class);
    	super.onCreate(savedInstanceState);
    	setReleaseOnSwitchOut(false);
        
    	MsgReceiveSettingView settingView = MsgReceiveSettingView.create(this);
    	
    	Intent intent = getIntent();
    	settingView.setChatId(intent.getStringExtra("hashkey"));
    	// A missing flag is passed as -1.
    	settingView.setReceiveType(intent.getIntExtra("msg_hint_flag", -1));
    	
    	showContentView(settingView);
    	setTitle(R.string.msg_remind_settings);
    }
	
	@Override
	protected void initViews()
	{
		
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
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
