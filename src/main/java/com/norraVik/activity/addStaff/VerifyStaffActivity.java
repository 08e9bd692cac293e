/*
 * Shows the view of staff waiting for verification under a plain toolbar; the back key and
 * backAndRelease both turn on release on switch-out and go back.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.VerifyStaffView;

public class VerifyStaffActivity extends BaseActivityWithToolBar{
	private VerifyStaffView verifyStaffView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(VerifyStaffActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		this.verifyStaffView = VerifyStaffView.newInstance(this);
		this.setToolBarContentView(this.verifyStaffView);
		this.setTitle(R.string.staff_waiting_for_verify);
	}
	
	@Override
	public boolean hasRightButton(){
		return false;
	}
	
	@Override
	public void setupMenuItems() {
		
	}
	@Override
	protected void onCreateContent() {
		
	}
	
	@Override
	protected boolean handleBackKey(){
		this.backAndRelease();
		return true;
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		this.goBack(0);
	}
	
	@Override
	public void onDestroy(){
		// Empties the verification data shared through the main application before the base
		// teardown runs, so it does not outlive this screen.
		this.getMainApp().getVerifyStaffData().clear();
		super.onDestroy();
	}
}
