/*
 * Shows a CoGroupManagerView configured from intent extras: group id, user rank, "enterprise_id"
 * (default 2) and group name. The extras are applied again on every onResume as well as at
 * creation. Confirm or back opens the group detail screen with the view's session key. Finish
 * resets the app-wide group manager state.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CoGroupManagerView;

public class CoGroupManagerActivity extends BaseActivityWithToolBar{
	CoGroupManagerView managerView = null;

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(CoGroupManagerActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		
		managerView = CoGroupManagerView.create(this);
		// Must follow view creation, because loadIntentExtras skips all configuration while
		// managerView is null.
		loadIntentExtras();
		managerView.setGroupName(getIntent().getStringExtra("groupName"));	
		attachView(managerView);
		setTitle(R.string.group_manager);
	}
	
	@Override
	public boolean isRightButtonVisible() {
		return false;
	}

	@Override
	public void onRightButtonClicked() {
	}
	
	
	private void loadIntentExtras(){
		int groupID = getIntent().getIntExtra("groupID", 0);
		int rank = getIntent().getIntExtra("userRank", 0);
		int groupType = getIntent().getIntExtra("enterprise_id", 2);
		if(managerView != null){
			managerView.setGroupId(groupID);
			managerView.setGroupType(rank);  // 用户在指定Cogroup中的级别
			managerView.setAutoAddType(groupType);
		}
	}
	
	@Override
	public void onResume(){
		// Reloaded before super.onResume, so the view gets the intent's values again each time the
		// activity returns to the foreground.
		loadIntentExtras();
		super.onResume();
	}
	
	@Override
	public void onConfirm(){
		setReleaseOnSwitchOut(true);

		ActivityNavigator.toGroupDetailActivity(this, managerView.getSessionKey(), 2);

		onBackPressed();
	}
	
	@Override
	protected boolean handleBackKey() {
		onConfirm();
		return true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override 
	public void finish(){
		super.finish();
		// Runs after super.finish, so the shared state is cleared whichever path closes this
		// activity.
		getMainApp().getGroupManagerState().reset();
		
	}
}
