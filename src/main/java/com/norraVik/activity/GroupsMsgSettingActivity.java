/*
 * Hosts a group message settings view in a toolbar screen that has no header menu, and exposes
 * that view through getSettingView.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.GroupsMsgSettingView;

public class GroupsMsgSettingActivity extends BaseActivityWithToolBar {

	private GroupsMsgSettingView settingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(GroupsMsgSettingActivity.class);
		super.onCreate(savedInstanceState);

		// Release is held off while this screen is shown. backAndRelease turns it back on before
		// switching to the last activity and going back.
		this.setReleaseOnSwitchOut(false);

		this.settingView = GroupsMsgSettingView.create(this);
		this.showContentView(this.settingView);

		this.setTitle(R.string.group_msg_setting);
	}

	@Override
	public boolean hasHeadMenu() {
		return false;
	}

	@Override
	public void setupHeadMenuButtons() {

	}

	/**
	 * Returns null until onCreate has created the view.
	 */
	public GroupsMsgSettingView getSettingView() {
		return this.settingView;
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}

	@Override
	protected void onBasePause() {
		super.onBasePause();
	}

}
