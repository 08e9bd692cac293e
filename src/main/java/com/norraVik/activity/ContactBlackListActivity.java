package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ContactBlackListView;

/**
 * The contacts I have put on the black list (Privacy settings).
 */
public class ContactBlackListActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(ContactBlackListActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		showContentView(ContactBlackListView.newInstance(this));
		setTitle(R.string.contact_black_list);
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
