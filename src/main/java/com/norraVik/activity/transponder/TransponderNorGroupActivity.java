/*
 * Shows a TransponderNorGroupView in a toolbar activity titled with the cogroup string and with no
 * visible menu. The view is built and configured before it becomes the content base view, and back
 * closes it with finishWithAnimation(0).
 */
package com.norraVik.activity.transponder;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.transponder.TransponderNorGroupView;

public class TransponderNorGroupActivity extends BaseActivityWithToolBar {
	private TransponderNorGroupView norGroupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderNorGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		setHideInputOnTouch(true);
		this.norGroupView = TransponderNorGroupView.create(this);
		// This view takes the "max_selected_count" extra through setSelectType, not setSelectMode,
		// and the extra defaults to Integer.MAX_VALUE.
		this.norGroupView.setSelectType(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		setContentBaseView(this.norGroupView);
		setTitle(R.string.cogroup);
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

	@Override
	public void initToolbarMenu() {
	}

}
