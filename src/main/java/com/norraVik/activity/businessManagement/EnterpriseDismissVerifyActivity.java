/*
 * Shows the confirmation page for disbanding an enterprise. The view is created first and then
 * given the enterprise id from the intent, which is -1 when absent, before being shown. Release on
 * switch-out is set in onCreate, so backAndRelease only switches to the previous activity. There
 * is no head menu.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.EnterpriseDismissVerifyView;

public class EnterpriseDismissVerifyActivity extends BaseActivityWithToolBar {
	private EnterpriseDismissVerifyView dismissVerifyView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(EnterpriseDismissVerifyActivity.class);
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(true);
		
		dismissVerifyView = EnterpriseDismissVerifyView.create(this);
		dismissVerifyView.setEnterpriseId(this.getIntent().getIntExtra("enterprise_id", -1));
		this.showContentView(dismissVerifyView);
		
		this.setTitle(R.string.disband_enterprise);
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
		this.switchToLastActivity();
	}

}
