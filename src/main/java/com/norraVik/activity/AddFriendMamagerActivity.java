/*
 * Hosts the add-friend management view and fills it from the launching intent each time the
 * activity starts. On back, it reopens the friend detail page for the friend id that the view
 * holds, then pops itself.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.AddFriendManagerView;

/**
 * 添加好友管理页面的Activity
 */
public class AddFriendMamagerActivity extends BaseActivity
{
	AddFriendManagerView friendManagerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(AddFriendMamagerActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(true);

		this.friendManagerView = AddFriendManagerView.create(this);
		this.setCurrentView(this.friendManagerView);
	}

	/**
	 * set something from intent
	 */
	@Override
	public void onStart()
	{
		// Extras are reread on every start and pushed into the view before super.onStart runs. The
		// sphashkey value goes to setRemark and spname goes to setStatusText.
		String friendHashkey = getIntent().getStringExtra("frihashkey");
		this.friendManagerView.setFriendId(friendHashkey);

		String spHashkey = getIntent().getStringExtra("sphashkey");
		this.friendManagerView.setRemark(spHashkey);

		String spName = getIntent().getStringExtra("spname");
		this.friendManagerView.setStatusText(spName);

		super.onStart();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.backAndRelease();
		return true;
	}

	@Override
	public void backAndRelease()
	{
		// The friend id is read back from the view, so it is the value stored during the latest
		// onStart.
		PageNavigator.openFriendDetail(this, this.friendManagerView.getFriendId(),0);
		this.onBackPressed();
	}

	@Override
	protected void initViews()
	{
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
