/*
 * Hosts the group step of the discussion-group create or add-member flow. It exposes the group
 * type read once from the intent. Back is handled by finishToGroupPage, which sets the back flag
 * and switches selection to index 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.CreateDisgroupOrAddMemberGroupView;

public class CreateDisgroupOrAddMemberGroupActivity extends BaseActivity
{

	/**
	 * Stays -1 when the intent has no group_type extra, and getGroupType then returns -1.
	 */
	private int groupType = -1;
	private CreateDisgroupOrAddMemberGroupView groupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(CreateDisgroupOrAddMemberGroupActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		// Read before the view is created, so the value is already set if the view asks for it
		// during creation.
		this.groupType = this.getIntent().getIntExtra("group_type", -1);

		this.groupView = CreateDisgroupOrAddMemberGroupView.create(this);
		this.setCurrentView(this.groupView);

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

	@Override
	protected boolean handleBackKey()
	{
		this.finishToGroupPage();
		return true;
	}

	public void finishToGroupPage()
	{
		this.setBackFlag(true);
		this.onSelectionChanged(0);
	}

	public int getGroupType()
	{
		return this.groupType;
	}
	
}
