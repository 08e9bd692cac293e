/*
 * Hosts the login-options screen. onCreate builds a LoginOptionView bound to this activity and
 * shows it as the current view. onPause tells that view to send the remember-password and
 * auto-login choices to the background process, so a pause after the view is built carries the
 * last toggle state.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.LoginOptionView;

public class LoginOptionActivity extends BaseActivityWithToolBar{
	private LoginOptionView loginOptionView = null;

	@Override
	public void initViews() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(LoginOptionActivity.class);
		super.onCreate(savedInstanceState);
		this.setShowBackButton(true);
		this.loginOptionView = LoginOptionView.create(this);
		this.setCurrentView(loginOptionView);
		this.setTitle(R.string.login_option);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackClick() {
		// ActivityJumper is told of the return, with 0, before onBackPressed runs the normal back
		// handling.
		ActivityJumper.returnFromLoginOption(this, 0);
		onBackPressed();
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The view is assigned only in onCreate, so this check covers a pause before that
		// assignment.
		if (null != this.loginOptionView) {
			this.loginOptionView.saveLoginOptions();
		}
	}

	@Override
	protected void initData() {

	}
}
