/*
 * Hosts an AtSearchView for the group named by the "objHashKey" intent extra, capping selection at
 * "max_selected_count" or Integer.MAX_VALUE when that extra is absent. The back key and
 * finishWithResult both open the member-selection screen with that same key, then pop this
 * activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.AtSearchView;

public class AtSearchActivity extends BaseActivity{
	private AtSearchView searchView;
	private String hashKey = null;
	
	private int maxSelectCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AtSearchActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);
		hashKey = getIntent().getStringExtra("objHashKey");
		searchView = AtSearchView.create(this);
		searchView.setMaxSelect(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		searchView.setTargetId(hashKey);
		setMainView(searchView);
	}

	@Override
	protected void initViews() {	
	}

	@Override
	protected boolean handleBackKey() {
		finishWithResult();
		return true;
	}
	
	@Override
	protected boolean isSearchActivity() {
		return true;
	}
	
	/**
	 * Navigation to the selection screen is requested before onBackPressed unwinds this activity.
	 */
	public void finishWithResult(){
		ActivityNavigator.toSelectGroupMemberActivity(this, hashKey);
		onBackPressed();
	}
}
