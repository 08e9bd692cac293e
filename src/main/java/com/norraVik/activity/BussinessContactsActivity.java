/*
 * Shows the business contacts view. The back key does not finish the activity: it routes through
 * backAndRelease to onSelectionChanged(0), and returns true so the key counts as handled.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.BussinessContactsView;

public class BussinessContactsActivity extends BaseActivity
{

	private BussinessContactsView bussinessView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(BussinessContactsActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		this.bussinessView = BussinessContactsView.create(this);
		this.setCurrentView(this.bussinessView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
		// Switching the selection to index 0 replaces finishing or going back.
		this.onSelectionChanged(0);
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
