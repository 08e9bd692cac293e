/*
 * Shows group information for a group hashkey read from the intent on both start and resume. On
 * back, the activity tracker's second entry decides the target. If it is ChatActivity, the chat
 * for this group is reopened and this page popped; otherwise selection switches to index 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.CoGroupInfoView;

/**
 * 显示群组信息
 */
public class CoGroupInfoActivity extends BaseActivity
{
	private CoGroupInfoView coGroupInfoView = null;
	/**
	 * Starts as an empty string, so openChat gets "" rather than null when no hashkey extra ever
	 * arrived.
	 */
	private String groupHashkey = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(CoGroupInfoActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		this.coGroupInfoView = CoGroupInfoView.create(this);
		this.setCurrentView(this.coGroupInfoView);
	}

	@Override
	public void onStart()
	{
		this.loadHashkeyFromIntent();
		super.onStart();
	}

	@Override
	public void onResume()
	{
		this.loadHashkeyFromIntent();
		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.backAndRelease();
		return true;
	}

	@Override
	protected void initViews()
	{
	}

	private void loadHashkeyFromIntent()
	{
		String hashkey = this.getIntent().getStringExtra(FriendDetailActivity.hashkeyKey);
		// A missing extra leaves the previously loaded hashkey and the view untouched.
		if (hashkey != null)
		{
			this.groupHashkey = hashkey;
			this.coGroupInfoView.setHashKey(this.groupHashkey);
		}
	}

	@Override
	public void backAndRelease()
	{
		this.setBackFlag(true);
		String topActivity = this.getMainApp().getActivityTracker().getSecondName();
		// Calling equals on the constant class name means a null tracker entry simply falls to the
		// else branch.
		if (ChatActivity.class.getName().equals(topActivity))
		{
			PageNavigator.openChat(this, this.groupHashkey, "");
			this.onBackPressed();
		} else
		{
			this.onSelectionChanged(0);
		}
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}
}
