/*
 * Shows department details in a view built with only the activity, so no intent extras are read
 * here. Release on switch-out is off during the page's life and is turned on in backAndRelease
 * before returning to the previous activity. No head menu is shown.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.DepartmentInfoView;

public class DepartmentInfoActivity extends BaseActivityWithToolBar {
	private DepartmentInfoView departmentInfoView = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(DepartmentInfoActivity.class);
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		
		this.departmentInfoView = DepartmentInfoView.create(this);
		this.showContentView(this.departmentInfoView);
		
		this.setTitle(R.string.depart_info);
	}
	
	
	@Override
	protected void initViews() {

	}

	@Override
	public boolean hasHeadMenu() {
		return false;
	}

	@Override
	public void setupHeadMenuButtons() {

	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		switchToLastActivity();		
	}
}
