/*
 * Shows staff management for the enterprise id from the intent, on a base activity with a search
 * toolbar. The view is set up through attachView rather than showContentView, and initContent
 * places search and add-staff icons in two menu slots. Release on switch-out is enabled only when
 * leaving through backAndRelease.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.businessManagement.StaffManagementView;

public class StaffManagementActivity extends BaseActivityWithSearchToolbar {
	private StaffManagementView staffManagementView = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(StaffManagementActivity.class);
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);

		this.staffManagementView = StaffManagementView.create(this);		
		// The default for a missing enterprise_id is 2 here, not -1 as on the sibling pages.
		this.staffManagementView.createPage(this.getIntent().getIntExtra("enterprise_id", 2));
		this.attachView(this.staffManagementView);
		this.setTitle(R.string.staff_mgr);
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void initContent() {
		optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
		optionsMenuHelper.setMenuItem(1, true, R.drawable.bar_btn_add_staff);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.staffManagementView = null;
	}

	@Override
	protected void initViews() {

	}
}
