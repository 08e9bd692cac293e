/*
 * Shows the notice the user reads before reporting, with no head menu. Release on switch-out is on
 * from creation, so backAndRelease only has to return to the previous activity.
 */
package com.norraVik.activity.reportViolation;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.reportViolation.ReportViolationMustKnowView;

public class ReportViolationMustKnowActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(true);

		// The view takes no data from the intent.
		ReportViolationMustKnowView mustKnowView = ReportViolationMustKnowView.create(this);
		this.showContentView(mustKnowView);
		this.setTitle(R.string.report_must_know);
	}

	@Override
	protected boolean hasHeadMenu() {
		return false;
	}

	@Override
	protected void setupHeadMenuButtons() {
	}

	@Override
	public void backAndRelease() {
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
	}
}
