/*
 * Edits a staff phone number: the view receives the modify type and phone from the launching
 * intent, and the toolbar offers a save item. Release on switch-out is on from creation, so
 * backAndRelease only goes back and presses back.
 */
package com.norraVik.activity.businessManagement;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.ModifyStaffPhoneView;

public class ModifyStaffPhoneActivity extends BaseActivityWithToolBar{
	private ModifyStaffPhoneView phoneView = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(ModifyStaffPhoneActivity.class);
		this.setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);
		
		this.phoneView = ModifyStaffPhoneView.newInstance(this);
		Intent intent = getIntent();
		// A missing modify_type extra gives 0, and a missing modify_phone extra passes null to
		// setPhone.
		phoneView.setModifyType(intent.getIntExtra("modify_type", 0));
		phoneView.setPhone(intent.getStringExtra("modify_phone"));
		
		this.setToolBarContentView(this.phoneView);
		this.setTitle(R.string.phone);
	}
	
	@Override
	public boolean hasRightButton(){
		return true;
	}
	
	@Override
	public void setupMenuItems() {
		toolBar.setItem(0, false, R.string.save);
		// The save item starts disabled; this activity never enables it itself.
		toolBar.setItemEnabled(0, false);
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
		this.goBack(0);
		this.onBackPressed();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.phoneView = null;
	}
}
