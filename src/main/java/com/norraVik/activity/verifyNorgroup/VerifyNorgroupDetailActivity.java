/*
 * Shows one group application in detail, identified by the "apply_id" and "apply_type" int extras.
 * Creation runs through the canFinishCreate hook, which builds and shows the view and then returns
 * whatever VerifyNorgroupDetailView.setApplyInfo reports for that application.
 */
package com.norraVik.activity.verifyNorgroup;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.verifyNorgroup.VerifyNorgroupDetailView;

public class VerifyNorgroupDetailActivity extends BaseActivityWithToolBar
{
	private VerifyNorgroupDetailView detailView;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState)
	{
		this.setReleaseOnSwitchOut(false);

		int applyId;
		int applyType;

		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for an absent key, so a missing id or type reaches setApplyInfo
		// as 0.
		applyId = bundle.getInt("apply_id");
		applyType = bundle.getInt("apply_type");

		this.detailView = VerifyNorgroupDetailView.newInstance(this);
		this.showContentView(this.detailView);
		this.setTitle(R.string.apply_detail);

		return this.detailView.setApplyInfo(applyType, applyId);
	}

	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{

	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void backAndRelease()
	{
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
