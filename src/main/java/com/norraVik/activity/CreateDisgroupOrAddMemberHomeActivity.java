/*
 * Hosts the home step of the discussion-group create or add-member flow. Back goes through
 * finishToHome, which sets the back flag, clears the view's members and switches selection to
 * index 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.CreateDisgroupOrAddMemberHomeView;

public class CreateDisgroupOrAddMemberHomeActivity extends BaseActivity
{

	private CreateDisgroupOrAddMemberHomeView homeView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(CreateDisgroupOrAddMemberHomeActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		this.homeView = CreateDisgroupOrAddMemberHomeView.create(this);
		this.setCurrentView(this.homeView);

	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}

	@Override
	protected boolean handleBackKey()
	{
		this.finishToHome();
		return true;
	}

	public void finishToHome()
	{
		this.setBackFlag(true);
		// Members are reset before the selection switch, so the view no longer holds the current
		// picks once the flow leaves.
		this.homeView.resetMembers();
		this.onSelectionChanged(0);
	}

}
