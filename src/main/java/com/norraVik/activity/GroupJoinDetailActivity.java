package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.GroupJoinDetailView;

/**
 * A normal group found by card or QR code, with a button to join it. The group arrives in the
 * "id", "name" and "verify_type" extras.
 */
public class GroupJoinDetailActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(GroupJoinDetailActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		GroupJoinDetailView joinView = GroupJoinDetailView.newInstance(this);
		// The name and id are copied into the view when it is created, so they are set first.
		joinView.setGroupInfo(getIntent().getIntExtra("id", 0), getIntent().getStringExtra("name"),
				getIntent().getIntExtra("verify_type", 0));
		showContentView(joinView);
		setTitle(R.string.normal_group_info);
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
