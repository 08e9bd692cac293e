/*
 * Shows an activation SMS to send. The account list, device ID and SMS text arrive as intent
 * extras and are passed together to the send view. There is no toolbar menu, and back leaves the
 * screen directly.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SendSMSView;

import java.util.ArrayList;

public class SendSMSActivity extends BaseActivityWithToolBar{
	private SendSMSView sendSMSView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		sendSMSView = SendSMSView.newView(this);
		setMainView(sendSMSView);
		// Must run after the view is created, since it fills sendSMSView.
		setupSMSData();
		setTitle(R.string.send_activate_sms);
	}
	
	private void setupSMSData() {
		String deviceID = getIntent().getStringExtra("SendSMSActivity_1/");
		String activateSMS = getIntent().getStringExtra("SendSMSActivity_2/");
		ArrayList accountList = getIntent().getParcelableArrayListExtra("SendSMSActivity_0/");
		sendSMSView.setData(accountList, deviceID, activateSMS);
	}

	@Override
	protected boolean hasToolBarMenu() {
		return false;
	}

	@Override
	protected void registerMessageHandlers() {
	}

	@Override
	protected void initToolBarMenu() {
	}

	@Override
	public void onBackClick() {
		setReleaseOnSwitchOut(true);
		prepareBack();
		onBackPressed();
	}

}
