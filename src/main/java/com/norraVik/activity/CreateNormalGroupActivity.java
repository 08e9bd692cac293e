package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.group.CreateNormalGroupView;

/**
 * Create a normal group: name, join rule, searchability and the members picked before.
 * Item 0 of the title bar creates it.
 */
public class CreateNormalGroupActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(CreateNormalGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		showContentView(CreateNormalGroupView.create(this));
		setTitle(R.string.create_group);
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
		headMenu.setTextItem(0, getStringRes(R.string.create));
	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
