package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.group.DisGroupView;

/**
 * My discussion groups. Item 0 of the title bar creates a new one.
 */
public class DisGroupActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(DisGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		showContentView(DisGroupView.create(this));
		setTitle(R.string.discuss_group);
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
		headMenu.setTextItem(0, getStringRes(R.string.create_disgroup));
	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openMainDefault(this);
		onBackPressed();
	}
}
