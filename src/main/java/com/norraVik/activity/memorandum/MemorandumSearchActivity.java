/*
 * Shows the memo search view as the whole screen through setCurrentView, with no toolbar. Leaving
 * by back turns on release on switch-out, resets the shared memorandum manager, switches to the
 * memorandum activity and then presses back.
 */
package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.manager.MemorandumManager;
import com.norraVik.view.memorandum.MemorandumSearchView;

public class MemorandumSearchActivity extends BaseActivity{

	private MemorandumSearchView searchView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(MemorandumSearchActivity.class);
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		
		this.searchView = MemorandumSearchView.create(this);
		this.setCurrentView(this.searchView);
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected boolean handleBackKey(){
		this.backAndRelease();
		return true;
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		MemorandumManager memoManager = this.getMainApp().getMemorandumManager();
		// Reset runs before the switch so the memorandum activity meets the manager already reset.
		memoManager.reset();
		ActivityNavigator.switchToMemorandumActivity(this);
		this.onBackPressed();
	}
}
