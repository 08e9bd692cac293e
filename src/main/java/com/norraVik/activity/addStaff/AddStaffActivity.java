/*
 * Shows the add-staff view under a toolbar without a right button, and on every start sends a
 * background-process request built from code 51, so each return to the foreground sends it again.
 * Release on switch-out stays off while the screen is open; backAndRelease, which the back key
 * also calls, turns it on before leaving.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.GuideAddStaffActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.processPM.PMRequestBuilder;
import com.norraVik.view.addStaff.AddStaffView;

public class AddStaffActivity extends BaseActivityWithToolBar{

	private AddStaffView addStaffView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(AddStaffActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.addStaffView = AddStaffView.newInstance(this);
		this.setToolBarContentView(this.addStaffView);
		
		this.setTitle(R.string.add_staff);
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
	public void onResume(){
		super.onResume();
		
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		// The tracker's second name is compared with a fully qualified class name, so a null or
		// any other value takes the goBack branch.
		String activityName = this.getMainApp().getActivityTracker().getSecondName();
		// opened from the add-staff guide: return to the main screen instead
		if (GuideAddStaffActivity.class.getName().equals(activityName)){
			ActivityNavigator.switchToMainActivity(this, 2);
			this.onBackPressed();
		}else {
			this.goBack(0);
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		PMRequestBuilder pmId = PMRequestBuilder.create(51);
		this.sendMessageToBackGroundProcess(pmId);
	}
	
	@Override
	protected boolean handleBackKey(){
		this.backAndRelease();
		return true;
	}
}
