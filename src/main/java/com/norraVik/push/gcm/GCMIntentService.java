/*
 * Receives GCM callbacks for GCMPush.SENDER_ID. Registration changes are reported to
 * GCMPush.SERVER_URL through ServerUtilities, message payloads go to the static callback held by
 * GCMPush, and the remaining events are only logged.
 */
package com.norraVik.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.push.IReceivePush;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{
	private final String MSG_TAG = "msg";

	/**
	 * 构造函数
	 */
	public GCMIntentService()
	{
		super(GCMPush.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		CCLog.i(getString(R.string.gcm_registered, registrationId));
		ServerUtilities.register(context, GCMPush.SERVER_URL, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		CCLog.i(getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, GCMPush.SERVER_URL, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		CCLog.i(getString(R.string.gcm_message));

		IReceivePush _onPush = GCMPush.getIReceivePush();
		// No callback is set while CCPush runs on MQTT, so the message is dropped.
		if (null == _onPush)
		{
			return;
		}

		Bundle _bundle = intent.getExtras();
		if (null != _bundle)
		{
			// Only the string extra under key "msg" is forwarded; an intent without extras or
			// without that key is ignored.
			String _msg = _bundle.getString(MSG_TAG);
			if (null != _msg)
			{
				_onPush.onRecrivePush(_msg);
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		CCLog.i(getString(R.string.gcm_deleted, total));
	}

	@Override
	public void onError(Context context, String errorId)
	{
		CCLog.i(getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// log message
		CCLog.i(getString(R.string.gcm_recoverable_error, errorId));
		// The base class's return value decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}
}
