/*
 * Shows a TransponderCoGroupView as the content of a toolbar activity titled with the department
 * group string, with the menu hidden and no toolbar items. The view's select mode comes from the
 * "max_selected_count" intent extra, which falls back to Integer.MAX_VALUE when absent. The back
 * key and backAndRelease both end in finishWithAnimation(0).
 */
package com.norraVik.activity.transponder;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.transponder.TransponderCoGroupView;

public class TransponderCoGroupActivity extends BaseActivityWithToolBar {
	private TransponderCoGroupView groupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderCoGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		setHideInputOnTouch(true);
		this.groupView = TransponderCoGroupView.create(this);
		this.groupView.setSelectMode(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		setContentBaseView(this.groupView);
		setTitle(R.string.department_group);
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
