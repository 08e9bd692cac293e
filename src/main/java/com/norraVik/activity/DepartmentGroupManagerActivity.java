package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.DepartmentGroupManagerView;

/**
 * Manager settings of a department group: whether only the person in charge may speak.
 */
public class DepartmentGroupManagerActivity extends BaseActivityWithToolBar
{
	private DepartmentGroupManagerView managerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(DepartmentGroupManagerActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		managerView = DepartmentGroupManagerView.create(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			managerView.createPage(extras.getInt("department_group_id"));
			managerView.setFlags(extras.getInt("department_group_config"));
		}
		showContentView(managerView);
		setTitle(R.string.depart_mgr);

		// The check box exists only once the view is shown.
		if (extras != null)
		{
			managerView.setOnlyChargeChecked(extras.getBoolean("department_group_is_freeze"));
		}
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
