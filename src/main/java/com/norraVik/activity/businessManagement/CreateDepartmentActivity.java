/*
 * Shows the page for creating a new department under an enterprise. The enterprise id arrives in
 * the intent under "1/", defaults to -1 when absent, and goes to createPage before the view is
 * shown. No head menu is offered, and release on switch-out is enabled only when leaving through
 * backAndRelease.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.CreateDepartmentView;

public class CreateDepartmentActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(CreateDepartmentActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		CreateDepartmentView createDepartmentView = CreateDepartmentView.create(this);
		int enterpriseId = this.getIntent().getIntExtra("1/", -1);
		createDepartmentView.createPage(enterpriseId);
		this.showContentView(createDepartmentView);

		this.setTitle(R.string.new_department);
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
		this.switchToLastActivity();
	}
}
