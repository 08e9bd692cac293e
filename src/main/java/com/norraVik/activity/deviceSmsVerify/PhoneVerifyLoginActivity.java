/*
 * Shows the phone-verification login view as the whole screen, with no toolbar, and pre-fills the
 * bound phone number from the launch extras.
 */
package com.norraVik.activity.deviceSmsVerify;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.deviceSmsVerify.PhoneVerifyLoginView;

public class PhoneVerifyLoginActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);
		setReleaseOnSwitchOut(false);
		PhoneVerifyLoginView view = PhoneVerifyLoginView.create(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Bundle.getString gives null when KEY_BIND_PHONE_NUM is absent, and that null is
			// passed on to setPhoneNumber.
			view.setPhoneNumber(bundle.getString("KEY_BIND_PHONE_NUM"));
		}
		this.setCurrentView(view);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	protected void onActivityShow()
	{

	}

	@Override
	protected void onActivityHide()
	{

	}

	@Override
	public void backAndRelease()
	{

	}
}
