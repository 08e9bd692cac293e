/*
 * Shows the user's information within one enterprise. The id comes from "enterprise_id",
 * defaulting to 2, and is handed to the view. Each onResume sends a user info request with
 * subcommand 34 for that id, so the data is asked for again whenever the page returns to the
 * foreground.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.view.MyEnterpriseInformationView;

public class MyEnterpriseInformationActivity extends BaseActivityWithToolBar
{
	private MyEnterpriseInformationView enterpriseInformationView = null;
	private int enterpriseId;
	
	@SuppressWarnings("unused")	private final static String logTag = MyEnterpriseInformationActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(MyEnterpriseInformationActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
	
		enterpriseInformationView = MyEnterpriseInformationView.create(this);
		showContentView(enterpriseInformationView);
		setTitle(R.string.my_information_in_enterprise);
		
		// If the extra is absent, 2 is used.
		enterpriseId = getIntent().getIntExtra("enterprise_id", 2);
		enterpriseInformationView.setTargetId(enterpriseId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// This runs on every resume, not only after create, so coming back to the page refreshes
		// it.
		UserInfoMessage msg = UserInfoMessage.createSubCmd(34);
		msg.setEnterpriseId(0, enterpriseId);
		sendMessage(msg);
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
		// Release is switched on before the base back handling runs; the switch to the previous
		// activity follows after it.
		setReleaseOnSwitchOut(true);
		super.backAndRelease();
		switchToLastActivity();
	}
}
