package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.FriendDetailMoreView;

/**
 * Second page of a contact's profile: share the card, black list, delete, report. The contact's
 * hash key arrives in KEY_HASH_KEY.
 */
public class FriendDetailMoreActivity extends BaseActivityWithToolBar
{
	public static final String KEY_HASH_KEY = "hash_key";

	private FriendDetailMoreView moreView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(FriendDetailMoreActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		moreView = FriendDetailMoreView.newInstance(this);
		showContentView(moreView);
		setTitle(R.string.more);

		String hashKey = getIntent().getStringExtra(KEY_HASH_KEY);
		if (hashKey != null)
		{
			moreView.setAccount(hashKey);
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
