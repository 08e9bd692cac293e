/*
 * Shows the report screen for the ReportData that the caller puts under reportDataKey as a
 * serializable extra, with no head menu. Release on switch-out stays off until backAndRelease
 * turns it on and returns to the previous activity.
 */
package com.norraVik.activity.reportViolation;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.ReportData;
import com.norraVik.view.reportViolation.ReportViolationView;

public class ReportViolationActivity extends BaseActivityWithToolBar {

	public static String reportDataKey = "reportData";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		ReportViolationView reportView = ReportViolationView.create(this);
		// getSerializableExtra returns null when the key is absent, so the view can receive null.
		reportView.setReportData((ReportData) this.getIntent().getSerializableExtra(reportDataKey));
		this.showContentView(reportView);
		this.setTitle(R.string.report);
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
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
	
	@Override
	protected void initViews() {
	}
}
