/*
 * Shows staff information in a view created from the activity alone, with one visible and enabled
 * head-menu text item for deleting the staff member. Release on switch-out is off while the page
 * is open and is turned on in backAndRelease before going back.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.StaffInfoView;

public class StaffInfoActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(StaffInfoActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);
		
		StaffInfoView  staffInfoView = StaffInfoView.create(this);
		this.showContentView(staffInfoView);
		
		this.setTitle(R.string.staff_info);
	}



	@Override
	protected void initViews() {
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}



	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setItemVisible(0, true);
		this.headMenu.setMenuItem(0, false, R.string.delete_staff);
		this.headMenu.setItemEnabled(0, true);
		
	}
	
	
	/**
	 * Only delegates to the base class, since no view reference is held to clear.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
