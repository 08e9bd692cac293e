/*
 * Shows a sign-in record view whose timestamp comes from the int "1/" extra (-1 when missing). It
 * uses the enterprise base activity and sets the view directly as the current view. backAndRelease
 * turns release on and returns to the previous activity.
 */
package com.norraVik.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityEnterprise;
import com.norraVik.view.sign.SignReadDeRecordView;

public class SignReadDeRecordActivity extends BaseActivityEnterprise {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignReadDeRecordActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		Intent intent = this.getIntent();

		SignReadDeRecordView view = SignReadDeRecordView.createView(this);
		view.setTimestamp(intent.getIntExtra("1/", -1));
		this.setCurrentView(view);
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
