/*
 * Opens the enterprise management page for one enterprise. The id comes from the intent under the
 * key "1/" and is handed to the view's createPage before the view is shown. Release on switch-out
 * stays off while the page is open and is turned on only in backAndRelease, just before switching
 * back.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.BusinessManagementView;

public class BusinessManagementActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(BusinessManagementActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		BusinessManagementView businessManagementView = BusinessManagementView.create(this);
		int enterpriseId = this.getIntent().getIntExtra("1/", -1);
		businessManagementView.createPage(enterpriseId);
		this.showContentView(businessManagementView);

		this.setTitle(R.string.enterprise_management);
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
