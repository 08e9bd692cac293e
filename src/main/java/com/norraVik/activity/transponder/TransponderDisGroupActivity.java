/*
 * Shows a TransponderDisGroupView in a toolbar activity titled with the discuss group string, with
 * the menu hidden and no toolbar items. The view is built first, given its select mode, and only
 * then set as content. Every way out goes the same route: the back key calls backAndRelease, which
 * finishes with animation 0.
 */
package com.norraVik.activity.transponder;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.transponder.TransponderDisGroupView;

public class TransponderDisGroupActivity extends BaseActivityWithToolBar {

	private TransponderDisGroupView discussGroupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderDisGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		setHideInputOnTouch(true);
		this.discussGroupView = TransponderDisGroupView.create(this);
		// A missing "max_selected_count" extra means Integer.MAX_VALUE is passed.
		this.discussGroupView.setSelectMode(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		setContentBaseView(this.discussGroupView);
		setTitle(R.string.discuss_group);
	}

	@Override
	public void initToolbarMenu() {

	}


	@Override
	public void backAndRelease() {
		finishWithAnimation(0);
	}

	@Override
	protected boolean handleBackKey() {
		backAndRelease();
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

}
