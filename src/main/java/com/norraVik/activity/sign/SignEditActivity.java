/*
 * Shows the sign-in edit page, built from the int "1/" extra (-1 when missing), with a Submit item
 * in the head menu. Release stays off until backAndRelease turns it on and returns to the previous
 * activity.
 */
package com.norraVik.activity.sign;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.sign.SignEditView;

public class SignEditActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignEditActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		SignEditView view = SignEditView.newInstance(this);
		view.createPage(this.getIntent().getIntExtra("1/", -1));
		this.showContentView(view);
		this.setTitle(R.string.sign);
	}
	
	@Override
	public boolean hasHeadMenu() {
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons() {
		// Item 0 shows the Submit string.
		this.headMenu.setMenuItem(0, false, R.string.submit);
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
	
	@Override
	protected void initViews() {
	}
}
