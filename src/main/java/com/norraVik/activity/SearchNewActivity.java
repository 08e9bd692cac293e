/*
 * Shows SearchNewView without a tool bar, and the back key leaves through finishWithResult.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.SearchNewView;

public class SearchNewActivity extends BaseActivity
{
	private SearchNewView searchView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.registerActivityClass(SearchNewActivity.class);
		
		this.setReleaseOnSwitchOut(true);
		
		super.onCreate(savedInstanceState);
		
		searchView = SearchNewView.newView(this);
		
		this.setMainView(searchView);
	}

	@Override
	protected void initViews()
	{
		
	}

	@Override
	protected boolean handleBackKey()
	{
		this.finishWithResult();
		return true;
	}

	@Override
	protected boolean onHomeKeyDown()
	{
		return true;
	}
	
	/**
	 * Navigates to the main activity with argument 2 first, then calls onBackPressed; no result is
	 * set.
	 */
	public void finishWithResult()
	{
		ActivityNavigator.toMainActivity(this, 2);
		this.onBackPressed();
	}
}
