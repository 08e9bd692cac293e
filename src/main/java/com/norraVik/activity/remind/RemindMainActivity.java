/*
 * Shows the reminder list screen with a toolbar head menu that adds no buttons. The view is
 * created once and kept on switch-out until backAndRelease turns release on and returns to the
 * previous activity.
 */
package com.norraVik.activity.remind;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.remind.RemindMainView;

public class RemindMainActivity extends BaseActivityWithToolBar {

	private RemindMainView mainView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.isActivityOf(RemindMainActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		this.mainView = RemindMainView.create(this);

		this.showContentView(this.mainView);
	}
	
	@Override
	public boolean hasHeadMenu() {
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons() {
	}

	/**
	 * Only refreshes the view's tab state, so onCreate must have created the view first.
	 */
	public void registerMessageHandlers() {
		this.mainView.refreshTabState();
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);

		this.switchToLastActivity();
		this.onBackPressed();
	}
	
	@Override
	protected void initViews() {
	}
}
