/*
 * Hosts the group-join verification screen, where the int extra "key_flag" picks the tab
 * VerifyNorgroupView opens on and the title is fixed. Pausing sends a flag packet through
 * sendMessage after the base pause work. Destroying the screen resets the app's group-apply
 * manager before the base teardown runs.
 */
package com.norraVik.activity.verifyNorgroup;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.verifyNorgroup.VerifyNorgroupView;

public class VerifyNorgroupActivity extends BaseActivityWithToolBar
{

	private VerifyNorgroupView verifyView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(VerifyNorgroupActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		// Bundle.getInt yields 0 when "key_flag" is absent, so setInitialTab receives 0 by
		// default.
		int setCurrentItem = this.getIntent().getExtras().getInt("key_flag");

		this.verifyView = VerifyNorgroupView.newInstance(this);
		this.verifyView.setInitialTab(setCurrentItem);
		this.showContentView(this.verifyView);

		this.setTitle(R.string.enter_group_check);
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
	protected void onBasePause()
	{
		super.onBasePause();
		this.sendMessage(ProcessMsgPacket.ofFlag(true));
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void backAndRelease()
	{
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void onDestroy()
	{
		this.getMainApp().getNoGroupApplyManager().reset();
		super.onDestroy();
	}

}
