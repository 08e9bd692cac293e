/*
 * Hosts the phone-verification view under the toolbar with no menu. A launch extra switches SMS
 * verification, and release on switch-out stays off until backAndRelease turns it on.
 */
package com.norraVik.activity.deviceSmsVerify;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.deviceSmsVerify.PhoneVerifyView;

public class PhoneVerifyActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);
		setReleaseOnSwitchOut(false);

		PhoneVerifyView phoneVerifyView = PhoneVerifyView.create(this);
		setToolBarContentView(phoneVerifyView);

		Bundle bundle = getIntent().getExtras();
		// Without extras, setSmsVerifyEnabled is never called. With extras but no FUNCTION_SWITCH
		// key, Bundle.getBoolean yields false, so SMS verification is turned off.
		if (bundle != null)
		{
			boolean smsVerifyEnabled = bundle.getBoolean("FUNCTION_SWITCH");
			phoneVerifyView.setSmsVerifyEnabled(smsVerifyEnabled);
		}
		setTitle(R.string.phone_verify);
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
		setReleaseOnSwitchOut(true);
		hideSoftInput();
		onBackPressed();
	}
}
