/*
 * Shows the account activation view filled from the launching intent; back, by key or
 * backAndRelease, turns on release on switch-out and switches to the login activity with false. No
 * right button or menu items are set up.
 */
package com.norraVik.activity.register;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.register.RegisterAccountView;

public class RegisterAccountActivity extends BaseActivityWithToolBar {
	
	RegisterAccountView accountView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.isActivityOf(RegisterAccountActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		String inc_name = this.getIntent().getStringExtra("inc_name");
		String account  = this.getIntent().getStringExtra("account_name");
		
		accountView = RegisterAccountView.newInstance(this);
		// The inc_name extra becomes the account name and account_name becomes the email; either
		// is null if the extra is absent.
		accountView.setAccountName(inc_name);
		accountView.setEmail(account);
		this.setToolBarContentView(accountView);
		this.setTitle(R.string.activate_account);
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
	 * An empty override, so the base pause hook does not run for this screen.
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
