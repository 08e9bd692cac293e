/*
 * Wraps VoipView and forwards resume and pause to it after the base class handles them. Also
 * exposes the hash key. Back and close both use backToPrevious(0).
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.processPM.ProcessRequest;
import com.norraVik.view.VoipView;

public class VoipActivity extends BaseActivity
{
	VoipView voipView = null;
	private String hashKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.registerActivityClass(VoipActivity.class);

		super.onCreate(savedInstanceState);
		boolean isIncomingCall = this.getIntent().getBooleanExtra("isClickEnter", false);
		// Replaces the empty default with the extra, which is null if the extra is absent.
		hashKey = this.getIntent().getStringExtra("hashkey");

		// When isClickEnter is true, a request of type 0 carrying the hash key goes to the service
		// before the view is built.
		if (isIncomingCall)
		{
			ProcessRequest request = ProcessRequest.newRequest(0);
			request.setHashKey(hashKey);
			this.sendMessageToService(request);
		}

		this.setReleaseOnSwitchOut(true);

		voipView = VoipView.newView(this);

		this.setMainView(this.voipView);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		voipView.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		voipView.pause();
	}
	
	@Override
	public void onClose()
	{
		this.backToPrevious(0);
	}
	
	@Override
	protected boolean handleBackKey()
	{
		this.backToPrevious(0);
		return true;
	}
	
	public String getHashKey()
	{
		return hashKey;
	}
}
