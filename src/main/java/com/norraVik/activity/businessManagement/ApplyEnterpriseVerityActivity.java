/*
 * Shows the form for sending an enterprise verification application. onCreate reads the enterprise
 * id from the intent, builds the view with that id and shows it. The head menu adds one icon item.
 * Release on switch-out is set from the start, so backAndRelease only needs to switch back.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.ApplyEnterpriseVerityView;

public class ApplyEnterpriseVerityActivity extends BaseActivityWithToolBar {

	private ApplyEnterpriseVerityView verityView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(ApplyEnterpriseVerityActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);

		// A missing extra yields -1, which is passed to the view unchanged.
		int enterpriseId = getIntent().getIntExtra("enterprise_id", -1);
		verityView = ApplyEnterpriseVerityView.create2(this, enterpriseId);
		this.showContentView(verityView);

		this.setTitle(R.string.send_apply_enterprise_verity);
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		this.getHeadMenu().setMenuItem(0, true, R.drawable.ic_check);
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void backAndRelease() {
		this.switchToLastActivity();
	}
}
