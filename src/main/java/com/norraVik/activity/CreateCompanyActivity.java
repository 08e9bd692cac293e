package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CreateCompanyView;

/**
 * Create a new enterprise by name.
 */
public class CreateCompanyActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(CreateCompanyActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		showContentView(CreateCompanyView.newInstance(this));
		setTitle(R.string.create_new_enterprise);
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
