/*
 * Shows an address input view under a toolbar with a confirm item in the header; back switches to
 * the last activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.InputAddressView;

public class InputAddressActivity extends BaseActivityWithToolBar {
	private InputAddressView addressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(InputAddressActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);

		addressView = InputAddressView.create(this);
		showContentView(addressView);
		setTitle(R.string.input_address);
	}

	@Override
	public void backAndRelease() {
		switchToLastActivity();
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		// The confirm item is created but not enabled.
		headMenu.setMenuItem(0, false, R.string.confirm);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (addressView != null) {
			addressView.onPause();
		}
	}
}
