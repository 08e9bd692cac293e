/*
 * Shows a TransponderFriendView, built with newInstance rather than create, in a toolbar activity
 * titled with the friend string and with no visible menu. Its select mode is the
 * "max_selected_count" intent extra, or Integer.MAX_VALUE when the extra is missing. handleBackKey
 * returns true after backAndRelease has finished the activity with animation 0.
 */
package com.norraVik.activity.transponder;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.transponder.TransponderFriendView;

public class TransponderFriendActivity extends BaseActivityWithToolBar {
	private TransponderFriendView friendView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderFriendActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		setHideInputOnTouch(true);
		this.friendView = TransponderFriendView.newInstance(this);
		this.friendView.setSelectMode(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		setContentBaseView(this.friendView);
		setTitle(R.string.friend);
	}

	@Override
	public void backAndRelease() {
		finishWithAnimation(0);
	}

	@Override
	protected boolean handleBackKey() {
		this.backAndRelease();
		return true;
	}

	@Override
	public boolean isMenuVisible() {
		return false;
	}

	@Override
	protected void onShowView() {
	}

	@Override
	protected void onInit() {
	}

	@Override
	protected void onHideView() {
	}

	@Override
	public void initToolbarMenu() {
	}

}
