/*
 * Shows the company registration view under a plain toolbar, and back leads to the login activity
 * with false instead of the previous screen.
 */
package com.norraVik.activity.register;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.register.RegisterIncView;

public class RegisterIncActivity extends BaseActivityWithToolBar{
	
	RegisterIncView incView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.isActivityOf(RegisterIncActivity.class);
		super.onCreate(savedInstanceState);
		// Release on switch-out is already on from creation, unlike the account screen;
		// backAndRelease sets it again before switching.
		this.setReleaseOnSwitchOut(true);
		
		incView = RegisterIncView.newInstance(this);
		this.setToolBarContentView(incView);
		this.setTitle(R.string.register_inc);
	}

	@Override
	protected void onCreateContent() {
		
	}

	@Override
	public boolean hasRightButton() {
		return false;
	}

	@Override
	public void setupMenuItems() {
		
		
	}
	
	@Override
	protected void onStart(){
		super.onStartBase();
		
	}

	
	/**
	 * Left empty, as is onRightButtonClick, so neither base hook runs here.
	 */
	@Override
	protected void onPauseHook(){
		
	}
	
	@Override
	protected void onRightButtonClick(){
		
	}
	
	@Override
	protected boolean handleBackKey(){
		this.backAndRelease();
		return true;
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		ActivityNavigator.switchToLoginActivity(this, false);
	}
	
}
