/*
 * Serves two modes: creating a discussion group and adding members to an existing one. onResume
 * reads the mode and ids from the intent and configures the member view. The back key is delegated
 * to the view's goBack. submitResult depends on the flags and hashkeys captured in onResume, so it
 * must run after a resume has loaded them. It navigates to a mode-specific page and then pops this
 * activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.DisgroupCreateOrAddMemberView;

public class DisGroupCreateOrAddMemeberActivity extends BaseActivityWithBackEvent 
{

	private boolean isAddMember;
	private boolean isCreateDisgroup;
	private String addMemberHashkey;
	private String disgroupHashkey;
	private DisgroupCreateOrAddMemberView memberView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setActivityClass(DisGroupCreateOrAddMemeberActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(true);

		this.memberView = DisgroupCreateOrAddMemberView.create(this);
		this.setBaseView(this.memberView);

	}

	@Override
	public void onResume()
	{
		// Defaults to true, so an intent without this extra opens in create mode.
		this.isCreateDisgroup = this.getIntent().getBooleanExtra("iscreatedisgroup", true);
		this.memberView.setCreateMode(this.isCreateDisgroup);

		if (this.isCreateDisgroup)
		{
			// Create mode uses an empty group id, since the group does not exist yet.
			this.memberView.setGroupId("");

			// isaddmember is read only in create mode. It marks a create that starts from a
			// specific friend, whose hashkey is added to the view at once.
			this.isAddMember = this.getIntent().getBooleanExtra("isaddmember", false);
			if (isAddMember)
			{
				this.addMemberHashkey = this.getIntent().getStringExtra("addmemeberhashkey"); // 把待添加的好友的hashkey放到memberView中
				this.memberView.addMember(this.addMemberHashkey);
			}

		} else
		{
			// Add-member mode targets the existing group given by dishashkey.
			this.disgroupHashkey = this.getIntent().getStringExtra("dishashkey");
			this.memberView.setGroupId(this.disgroupHashkey);
		}

		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.memberView.goBack();
		return true;
	}

	/**
	 * Hides the keyboard, then picks a destination by case. Create from a friend opens that
	 * friend's detail page, plain create opens main page 2, and add-member mode opens the group's
	 * info page. In every case this activity is then popped.
	 */
	public void submitResult()
	{
		this.hideKeyboard();

		if (this.isCreateDisgroup)
		{
			if (this.isAddMember)
			{
				PageNavigator.openFriendDetail(this, this.addMemberHashkey, 2);
				
			} else
			{
				PageNavigator.openMainPage(this, 2);
			}

		} else// 添加群成员
		{

			PageNavigator.openDisgroupInfo(this, this.disgroupHashkey, 2);
		}
		this.onBackPressed();
	}

	@Override
	protected void registerHandlers()
	{
		
	}
	
	public DisgroupCreateOrAddMemberView getMemberView()
	{
		return this.memberView;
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
