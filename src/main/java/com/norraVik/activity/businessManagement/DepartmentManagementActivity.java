/*
 * Opens department management for the enterprise id read from the intent under "1/", passing it to
 * createPage before display. Unlike its no-menu siblings, it has a head menu with one icon item.
 * Release on switch-out is enabled only on the way back.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.DepartmentManagementView;

public class DepartmentManagementActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(DepartmentManagementActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		DepartmentManagementView departmentManagementView = DepartmentManagementView.create(this);
		int enterpriseId = this.getIntent().getIntExtra("1/", -1);
		departmentManagementView.createPage(enterpriseId);
		this.showContentView(departmentManagementView);

		this.setTitle(R.string.depart_mgr);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		// The flag is true here alongside a drawable, as in the other icon items of these pages,
		// while text items pass false.
		this.headMenu.setMenuItem(0, true, R.drawable.btn_menu);
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
}
