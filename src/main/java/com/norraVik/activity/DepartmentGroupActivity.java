package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.group.DepartmentGroupView;

/**
 * The automatic department groups, as an expandable tree.
 */
public class DepartmentGroupActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(DepartmentGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		showContentView(DepartmentGroupView.create(this));
		setTitle(R.string.department_group);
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
		// Like the other group lists, back returns to the main page.
		ActivitySwitcher.openMainDefault(this);
		onBackPressed();
	}
}
