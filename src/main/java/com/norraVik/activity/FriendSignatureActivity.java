package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.FriendSignatureView;

/**
 * A contact's full work signature, read only. The text arrives in the "signature" extra.
 */
public class FriendSignatureActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(FriendSignatureActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		FriendSignatureView signatureView = FriendSignatureView.newInstance(this);
		// The text is copied into the view when it is created, so it is set before showing.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("signature") != null)
		{
			signatureView.setSignature(extras.getString("signature"));
		}
		showContentView(signatureView);
		setTitle(R.string.work_signature);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{

	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
