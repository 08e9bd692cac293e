/*
 * Shows the sign-in record list for the company id in the int "1/" extra, with no head menu.
 * Release stays off until backAndRelease turns it on and returns to the previous activity.
 */
package com.norraVik.activity.sign;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.sign.SignRecordView;

public class SignRecordActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.isActivityOf(SignRecordActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		SignRecordView view = SignRecordView.createView(this);
		// -1 when the extra is missing.
		view.setCompanyId(this.getIntent().getIntExtra("1/", -1));
		this.showContentView(view);
		this.setTitle(R.string.sign_record);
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
