package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.FindFriendView;

/**
 * Find people by id, phone or nick name and send them a friend request. A keyword typed on the
 * main search arrives in the "search_string" extra.
 */
public class FindFriendActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(FindFriendActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		FindFriendView findView = FindFriendView.createView(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("search_string") != null)
		{
			findView.setSearchKeyword(extras.getString("search_string"));
		}
		showContentView(findView);
		setTitle(R.string.add_friend_or_group);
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
