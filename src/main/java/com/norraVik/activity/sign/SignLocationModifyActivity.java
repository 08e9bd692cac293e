/*
 * Lets the user pick a different sign-in location through a search toolbar. The view is configured
 * from the "2/" extra (-1 when missing) and the "1/" extra (0 when missing). The options menu
 * holds a search icon and a Done item, the view is told of each pause, and the view is dropped on
 * destroy.
 */
package com.norraVik.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.sign.SignLocationModifyView;

public class SignLocationModifyActivity extends BaseActivityWithSearchToolbar {

	private SignLocationModifyView locationModifyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignLocationModifyActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.locationModifyView = SignLocationModifyView.create(this);
		Intent intent = this.getIntent();
		this.locationModifyView.setSearchParams(
				intent.getIntExtra("2/", -1),
				intent.getIntExtra("1/", 0));

		this.attachView(locationModifyView);
		
		this.setTitle(R.string.sign_location_modify);
		this.setNoResultText(R.string.no_find_your_search_location);
	}

	@Override
	public void initContent() {
		// Item 0 is the search icon and item 1 the Done label; the boolean is true only for the
		// icon.
		optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
		optionsMenuHelper.setMenuItem(1, false, R.string.done);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarded after the base pause, and skipped when the field is null.
		if (this.locationModifyView != null) {
			this.locationModifyView.onPause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		this.locationModifyView = null;
	}
	
	@Override
	public void backAndRelease() {
		// Release is turned on only when leaving this way.
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
	
	@Override
	protected void initViews() {
	}
}
