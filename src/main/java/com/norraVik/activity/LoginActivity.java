/*
 * Hosts the login view and fills its entrance fields from the intent extras, both on create and on
 * each new intent. On resume it hides or restores the view's update dialog depending on the state
 * holder. exitRequested tracks whether the screen has stopped since its last resume. Back moves
 * the app to the background instead of closing it.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.misc.Logger2;
import com.norraVik.view.LoginView;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {
	/**
	 * Milliseconds passed to postDelayedOnView in onResume.
	 */
	private final int retryInterval = 200;
	private boolean exitRequested = false;
	private boolean delayedShown = false;
	private LoginView loginView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		this.loginView = LoginView.newInstance(this);
		// The view must exist before processIntent runs, because processIntent only logs and
		// returns when the view is null.
		this.processIntent();
		this.setCurrentView(this.loginView);
	} // end onCreate

	@Override
	protected boolean shouldRefreshMisc() {
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.processIntent();
	}

	private void processIntent() {
		if (this.loginView == null) {
			Logger2.info("loginInfo", "LoginActivity, processIntent, view is null.");
		} else {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle == null) {
				Logger2.info("loginInfo", "LoginActivity, processIntent, bundle is null.");
			} else {
				// Entrance type 1 leaves phone and password empty. Any other type, including the
				// default 0 for a missing key, reads both from the extras, where missing keys give
				// null.
				int entranceType = bundle.getInt("key_entrance_type", 0);

				String phone = "", password = "";

				if (entranceType != 1) {
					phone = bundle.getString("key_phone_pasword");
					password = bundle.getString("key_md5_password");
				}

				this.loginView.setEntrance(entranceType, phone, password);
			}
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// False while resumed and true after onBaseStop. startCoService returns this flag.
		this.exitRequested = false;

		// On the first resume that needs login, the dialog is dismissed after the delay and
		// delayedShown is set. Later resumes call restoreUpdateDialog directly.
		if (this.getMainApp().getStateHolder().isStateFive() && !this.delayedShown) {
			this.postDelayedOnView(new Runnable() {

				@Override
				public void run() {
					LoginActivity.this.loginView.hideUpdateDialog();
					LoginActivity.this.delayedShown = true;
				}
			}, this.retryInterval);
		} else if (this.getMainApp().getStateHolder().isStateFive()) {
			this.loginView.restoreUpdateDialog();
		}
	}

	@Override
	protected boolean handleBackKey() {
		// Returns true to mark the key handled after moving to the background, so the activity is
		// not finished.
		moveToBackgroundSafely(true);
		return true;
	}

	@Override
	protected boolean onMenuKey() {
		// The menu key is swallowed with no action.
		return true;
	}

	public boolean startCoService(){
		return exitRequested;
	}

	@Override
	protected void onBaseStop() {
		this.exitRequested = true;
	}
}
