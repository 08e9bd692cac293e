/*
 * Shows one user's sign-in records, filtered by the "hashKey" extra and a date taken from the
 * "current_date" extra. Before showing the view, it sends a list message for that key and then
 * sets the title. There is no head menu.
 */
package com.norraVik.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.sign.SignReadUserRecordView;

public class SignReadUserRecordActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.isActivityOf(SignReadUserRecordActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		Intent intent = this.getIntent();

		SignReadUserRecordView view = SignReadUserRecordView.createView(this);
		// -1 when missing; this value is passed to setSignType below.
		int enterpriseId = intent.getIntExtra("enterprise_id", -1);
		String hashKey = intent.getStringExtra("hashKey");
		// Without the extra, the date falls back to TimeUtil.getElapsedSeconds() at creation time.
		int currentDate = intent.getIntExtra("current_date", TimeUtil.getElapsedSeconds());
		
		view.setUserFilter(hashKey);
		view.setDateTime(currentDate);
		view.setSignType(enterpriseId);
		// Sent with 5, the user key and true, after the view is configured and before it is shown.
		this.sendMessage(ItemListMessage.createWithTextFlag(5, hashKey, true));
		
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
