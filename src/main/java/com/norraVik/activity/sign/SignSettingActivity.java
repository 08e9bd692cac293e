/*
 * Shows the sign-in settings for the enterprise in the "1/" extra, filled from the application's
 * enterprise data. Creation is split in two: canCreate only registers the class, and
 * canFinishCreate returns false when no enterprise data exists. Otherwise it builds the view from
 * that enterprise's local-image, range-edit and range values.
 */
package com.norraVik.activity.sign;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.sign.SignSettingView;
import com.norraVik.viewData.UserViewData;

public class SignSettingActivity extends BaseActivityWithToolBar {
	@Override
	protected boolean canCreate(Bundle savedInstanceState) {

		this.isActivityOf(SignSettingActivity.class);

		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		UserViewData uvd = this.getMainApp().getEnterpriseData();
		if (uvd == null) {
			// Creation stops here, before any view or title is set.
			return false;
		}

		this.setReleaseOnSwitchOut(false);

		// -1 when missing; the settings lookups below still run with that value.
		int enterpriseId = this.getIntent().getIntExtra("1/", -1);

		SignSettingView view = SignSettingView.newInstance(this);
		view.setSettings(enterpriseId,
				uvd.isAbleSelectLocalImg(enterpriseId), uvd.isAbleModifyRange(enterpriseId), uvd.getModifyRange(enterpriseId));
		this.showContentView(view);

		this.setTitle(R.string.settings);

		return true;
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

	@Override
	protected void initViews() {
	}
}
