/*
 * Hosts the list step of the discussion-group create or add-member flow. It reads hashkey,
 * sp_name, type and index from the intent once in onCreate and logs them before building the view.
 * The getters expose these values to other code. Back calls finishToList, which leaves the back
 * flag true as set in onCreate and switches selection to index 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.misc.Logger2;
import com.norraVik.view.CreateDisgroupOrAddmemberListView;

public class CreateDisgroupOrAddMemberListActivity extends BaseActivity
{

	private CreateDisgroupOrAddmemberListView listView = null;
	private String hashkey = null;
	private String spName = null;
	/**
	 * Both ints default to -1 when the matching extra is absent; the strings stay null.
	 */
	private int type = -1;
	private int index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		this.isActivityOf(CreateDisgroupOrAddMemberListActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(true);

		// Extras are read before the view is created, so the getters already return intent values
		// if the view calls them while being built.
		this.hashkey = this.getIntent().getStringExtra("hashkey");
		this.spName = this.getIntent().getStringExtra("sp_name");
		this.type = this.getIntent().getIntExtra("type", -1);
		this.index = this.getIntent().getIntExtra("index", -1);

		Logger2.debug("dev dis list hk = " + this.hashkey + "/type = " + this.type + " / m_index = " + this.index);

		this.listView = CreateDisgroupOrAddmemberListView.create(this);
		this.setCurrentView(this.listView);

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
		this.finishToList();
		return true;
	}

	public void finishToList()
	{
		this.onSelectionChanged(0);
	}

	public String getHashkey()
	{
		return this.hashkey;
	}

	public int getType()
	{
		return this.type;
	}

	public String getSpName()
	{
		return this.spName;
	}

}
