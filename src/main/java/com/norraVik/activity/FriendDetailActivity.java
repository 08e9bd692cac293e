package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.ItemData;
import com.norraVik.view.FriendDetailView;

/**
 * Profile of a friend or colleague. The contact arrives as the ItemData parcelable "extra_data".
 */
public class FriendDetailActivity extends BaseActivityWithToolBar
{
	public static String hashkeyKey = "hashkey";

	private FriendDetailView detailView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(FriendDetailActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		detailView = FriendDetailView.create(this);
		showContentView(detailView);
		setTitle(R.string.detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			ItemData itemData = extras.getParcelable("extra_data");
			if (itemData != null)
			{
				detailView.setFriendInfo(itemData);
			}
		}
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
		// Item 0 opens the "more" page of this contact.
		headMenu.setMenuItem(0, true, R.drawable.more);
	}

	/**
	 * Called after switching to the chat. When the chat with this contact was the page below,
	 * the page leaves as a back step.
	 */
	public void overrideExitAnimation(boolean isSameFriend)
	{
		if (isSameFriend)
		{
			overrideBackTransition(true);
		}
	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}

	@Override
	public void onDestroy()
	{
		detailView = null;
		super.onDestroy();
	}
}
