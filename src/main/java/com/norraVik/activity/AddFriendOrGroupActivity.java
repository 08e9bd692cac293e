/*
 * Hosts AddFriendOrGroupView under a tool bar with no items. Leaving by the back key or by onClose
 * turns release on, navigates to the main activity with argument 1 and then calls onBackPressed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AddFriendOrGroupView;

public class AddFriendOrGroupActivity extends BaseActivityWithToolBar {

	private AddFriendOrGroupView addFriendView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.registerActivityClass(AddFriendOrGroupActivity.class);

		super.onCreate(savedInstanceState);

		// Release stays off while the screen is open, and onClose switches it on just before
		// leaving.
		this.setReleaseOnSwitchOut(false);
		addFriendView = AddFriendOrGroupView.newView(this);
		this.setMainViewWithToolBar(this.addFriendView);
		this.setTitle(R.string.add_friend_or_group);

	}

	@Override
	public boolean hasToolBarItems() {
		return false;
	}

	@Override
	protected boolean handleBackKey() {
		this.onClose();
		return true;
	}

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onClose() {
		setReleaseOnSwitchOut(true);
		ActivityNavigator.toMainActivity(this, 1);
		this.onBackPressed();

	}

	@Override
	public void initToolBarItems() {

	}

}
