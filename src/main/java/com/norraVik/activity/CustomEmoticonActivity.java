/*
 * Shows the custom emoticon view under a toolbar with one Edit menu item. Back first leaves the
 * view's edit mode, and only a back outside edit mode leaves the screen.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CustomEmoticonView;

public class CustomEmoticonActivity extends BaseActivityWithToolBar{
	private CustomEmoticonView customEmoticonView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		customEmoticonView = CustomEmoticonView.newView(this);
		setMainView(customEmoticonView);
		setTitle(R.string.my_face_expression);
	}
	
	@Override
	protected boolean hasToolBarMenu() {
		return true;
	}

	@Override
	protected void registerMessageHandlers() {
	}

	@Override
	protected void initToolBarMenu() {
		getToolBar().addMenuItem(0, false, R.string.edit);
	}

	@Override
	public void onBackClick() {
		if (customEmoticonView.isEditMode) {
			customEmoticonView.exitEditMode();
		} else {
			// Release on switch-out stays off while the screen is open and is turned on only on
			// the way out.
			setReleaseOnSwitchOut(true);
			prepareBack();
			onBackPressed();
		}
	}
}
