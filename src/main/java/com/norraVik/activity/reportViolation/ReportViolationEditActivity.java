/*
 * Shows the report-detail form for the target in the "hashKey" extra and the "themeType" extra (0
 * when missing), with a Submit item in the head menu. Each exit through switchToLastActivity,
 * backAndRelease included, first turns release on switch-out on.
 */
package com.norraVik.activity.reportViolation;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.reportViolation.ReportViolationEditView;

public class ReportViolationEditActivity extends BaseActivityWithToolBar {

	ReportViolationEditView editView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		editView = ReportViolationEditView.create(this);
		editView.setSignData(
				this.getIntent().getStringExtra("hashKey"),
				this.getIntent().getIntExtra("themeType", 0));
		this.showContentView(editView);

		this.setTitle(R.string.report_detail);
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
		this.headMenu.setTextItem(0, this.getString(R.string.submit));
		// Submit starts out enabled.
		this.headMenu.setItemEnabled(0, true);
	}

	@Override
	public void backAndRelease() {
		this.switchToLastActivity();
	}

	@Override
	public void switchToLastActivity() {
		// Setting release here rather than in backAndRelease also covers any caller that switches
		// back directly.
		this.setReleaseOnSwitchOut(true);
		super.switchToLastActivity();
	}
}
