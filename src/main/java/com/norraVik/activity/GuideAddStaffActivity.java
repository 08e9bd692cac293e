/*
 * Shows GuideAddStaffView as the main view without a tool bar, and drops the view reference once
 * the activity is destroyed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.GuideAddStaffView;

public class GuideAddStaffActivity extends BaseActivity
{
	private GuideAddStaffView guideStaffView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.registerActivityClass(GuideAddStaffActivity.class);

		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(true);
		guideStaffView = GuideAddStaffView.newView(this);
		this.setMainView(this.guideStaffView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		// onClose is empty here, so the back key is reported as handled while no navigation is
		// taken.
		this.onClose();
		return true;
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void onClose()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cleared after super.onDestroy so the destroyed activity stops referencing the view.
		guideStaffView = null;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}
}
