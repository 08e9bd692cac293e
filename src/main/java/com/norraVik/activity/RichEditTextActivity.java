/*
 * Hosts RichEditTextView under a tool bar with no items and no title. Back and onClose both switch
 * release on, navigate to the main activity with argument 2, and call onBackPressed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.RichEditTextView;

public class RichEditTextActivity extends BaseActivityWithToolBar {

	RichEditTextView richEditView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.registerActivityClass(RichEditTextActivity.class);

		super.onCreate(savedInstanceState);

		// Kept off while the screen is open; it is turned on only in onClose.
		this.setReleaseOnSwitchOut(false);

		richEditView = RichEditTextView.newView(this);
		this.setMainViewWithToolBar(this.richEditView);
	}

	@Override
	public boolean hasToolBarItems() {
		return false;
	}

	@Override
	public void initToolBarItems() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean handleBackKey() {
		this.onClose();
		return true;
	}

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onClose() {
		setReleaseOnSwitchOut(true);
		ActivityNavigator.toMainActivity(this, 2);
		this.onBackPressed();
	}

}
