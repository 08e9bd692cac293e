/*
 * Shows an enterprise's details, with the id and a type read from the intent. The type is passed
 * to the view and also chooses which head-menu items appear. A type of 2, which is also the
 * default when the extra is missing, gets the management and quit items in slots 1 and 2. Any
 * other value gets cancel-application and apply-again in slots 0 and 1.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.EnterpriseDetailView;

/**
 * 查看企业资料，包括已加入，和没有加入两种；
 */
public class EnterpriseDetailActivity extends BaseActivityWithToolBar {
	private EnterpriseDetailView enterpriseDetailView = null;
	/**
	 * Holds 0 until onCreate copies the intent extra, whose own default is 2.
	 */
	private int enterpriseType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(EnterpriseDetailActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		this.enterpriseDetailView = EnterpriseDetailView.create(this, this.getIntent().getIntExtra("enterprise_id", -1));
		this.enterpriseType = this.getIntent().getIntExtra("enterprise_type", 2);
		this.enterpriseDetailView.setEnterpriseType(enterpriseType);
		this.showContentView(this.enterpriseDetailView);

		this.setTitle(R.string.enterprise_info);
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
		// Reads the field set in onCreate. For example, an enterprise_type of 1 takes the else
		// branch, shows slots 0 and 1, and leaves slot 2 untouched.
		if (enterpriseType == 2) {
			this.headMenu.setItemVisible(1, true);
			this.headMenu.setMenuItem(1, false, R.string.enterprise_management);

			this.headMenu.setItemVisible(2, true);
			this.headMenu.setMenuItem(2, false, R.string.quit_enterprise);
		} else {
			this.headMenu.setItemVisible(0, true);
			this.headMenu.setMenuItem(0, false, R.string.cancel_apply);

			this.headMenu.setItemVisible(1, true);
			this.headMenu.setMenuItem(1, false, R.string.again_apply);
		}
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.enterpriseDetailView = null;
	}

}
