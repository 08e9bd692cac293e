/*
 * Edits the working email: the working_mail extra is loaded into ModifyWorkingMailView, and
 * leaving returns to tab 0 of the main activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyWorkingMailView;

public class ModifyWorkingMailActivity extends BaseActivityWithToolBar
{
	Intent intent;
	Bundle bundle;

	ModifyWorkingMailView mailView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.registerActivityClass(ModifyWorkingMailActivity.class);

		this.setReleaseOnSwitchOut(true);

		super.onCreate(savedInstanceState);

		mailView = ModifyWorkingMailView.newView(this);

		intent = getIntent();
		// Extras are required; without them bundle is null and reading working_mail throws. A
		// missing key hands null to the view.
		bundle = intent.getExtras();

		String mailString = bundle.getString("working_mail");
		mailView.setWorkingMail(mailString);
		this.setMainViewWithToolBar(this.mailView);

		this.setTitle(R.string.working_email);
	}

	@Override
	public boolean hasToolBarItems()
	{
		return true;
	}

	@Override
	public void initToolBarItems()
	{
		toolBar.setTextItem(0, false, R.string.save);
		// Save starts out disabled.
		toolBar.setTextItemEnabled(0, false);
	}


	@Override
	protected void onPrepare()
	{

	}

	@Override
	protected boolean handleBackKey()
	{
		this.onClose();
		return true;
	}

	@Override
	protected boolean onHomeKeyDown()
	{
		// The home key is reported as handled without leaving the screen.
		return true;
	}

	@Override
	public void onClose()
	{
		// Navigation to the main tab starts before onBackPressed is called on this screen.
		ActivityNavigator.toMainActivityTab(this, 0, false);
		this.onBackPressed();
	}

	@Override
	protected void onShowActivity()
	{

	}

	@Override
	protected void onHideActivity()
	{

	}
}
