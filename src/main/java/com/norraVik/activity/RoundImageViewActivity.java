/*
 * Displays a RoundImageView with no title and no right toolbar button. Back is routed into
 * onConfirm, which marks the activity for release on switch-out, opens the main screen and then
 * pops this activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.RoundImageView;

public class RoundImageViewActivity extends BaseActivityWithToolBar{
	RoundImageView imageView = null;
	
	@Override
	protected void onPrepare() {		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(RoundImageViewActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		
		imageView = RoundImageView.newInstance(this);
		attachView(imageView);
	}
	
	@Override
	public boolean isRightButtonVisible() {
		return false;
	}

	@Override
	public void onRightButtonClicked() {
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onConfirm(){
		// Release on switch-out stays off from creation and is switched on only just before
		// leaving.
		setReleaseOnSwitchOut(true);
		
		ActivityNavigator.toMainActivity(this, 2);
		
		onBackPressed();
	}
	
	@Override
	protected boolean handleBackKey() {
		onConfirm();
		return true;
	}
}
