/*
 * Shows a TransponderSearchView as the current view of a plain BaseActivity with no toolbar, and
 * the back key closes it with finishWithAnimation(0).
 */
package com.norraVik.activity.transponder;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.transponder.TransponderSearchView;

public class TransponderSearchActivity extends BaseActivity {
	private TransponderSearchView searchView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderSearchActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		setHideInputOnTouch(true);
		this.searchView = TransponderSearchView.create(this);
		// The limit comes from the shared TransponderParams, which TransponderMainActivity fills
		// from its own intent, not from this activity's extras.
		this.searchView.setMaxCount(this.getMainApp().getTransponderParams().getMaxSelectedCount());
		setCurrentView(this.searchView);
	}

	@Override
	protected boolean handleBackKey() {

		backAndRelease();

		return true;
	}

	@Override
	protected void onShowView() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void backAndRelease() {
		finishWithAnimation(0);
	}

	@Override
	protected void onHideView() {
	}
}
