/*
 * Hosts the device-confirmation view under the toolbar with no menu, and keeps release on
 * switch-out off until backAndRelease turns it on.
 */
package com.norraVik.activity.deviceSmsVerify;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.deviceSmsVerify.DeviceConfirmView;

public class DeviceConfirmActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);
		setReleaseOnSwitchOut(false);

		setToolBarContentView(DeviceConfirmView.create(this));

		setTitle(R.string.device_confirm);
	}

	@Override
	protected boolean hasToolBarMenu()
	{
		return false;
	}

	@Override
	protected void initToolBar()
	{

	}

	@Override
	protected void initData()
	{

	}

	@Override
	public void backAndRelease()
	{
		// Release is switched back on and the keyboard hidden before the back press; within this
		// activity only this path sets the flag to true.
		setReleaseOnSwitchOut(true);
		hideSoftInput();
		onBackPressed();
	}
}
