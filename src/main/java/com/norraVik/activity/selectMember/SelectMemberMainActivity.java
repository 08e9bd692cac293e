/*
 * Hosts the main member-selection view, refreshing it on every resume, with a search icon in the
 * selection toolbar. Release on switch-out stays off until backAndRelease, which reads the
 * application's shared selection state to pick the screen to switch to, passing the state's target
 * or source key, and then presses back.
 */
package com.norraVik.activity.selectMember;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.base.BaseActivityWithSelectionAndSearchToolbar;
import com.norraVik.objmgr.SelectMemberState;
import com.norraVik.view.SelectMember.SelectMemberMainView;

public class SelectMemberMainActivity extends BaseActivityWithSelectionAndSearchToolbar{

	private SelectMemberMainView mainView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(SelectMemberMainActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.mainView = SelectMemberMainView.newInstance(this);
		this.setToolBarContentView(this.mainView);
	}
	
	@Override
	protected void onCreateContent() {
		
	}
	
	@Override
	public void setupRightButton(){
		this.selectionToolBar.setItem(0, true, R.drawable.btn_search);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		this.mainView.refreshView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.mainView = null;
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		
		SelectMemberState state = this.getMainApp().getSelectMemberState();
		
		// return to the screen the member selection was opened from
		switch(state.getComeFrom()){
			case 1:
				ActivityNavigator.switchToMainActivity(this, 2);
				break;
				
			case 2:
				ActivityNavigator.switchToGroupManagementActivity(this, state.getTargetKey(), 2);
				break;
				
			case 3:
				ActivityNavigator.switchToComprehensiveActivity(this, 9, true,
						state.getTargetKey(), 0, -1, -1, -1);
				break;
				
			case 4:
				ActivityNavigator.switchToFriendSpActivity(this, state.getSourceKey());
				break;
				
			case 5:
				ActivityNavigator.switchToNewGroupActivity(this, state.getTargetKey(), -1, 2);
				break;
				
			case 6:
				ActivityNavigator.switchToAdminTransferActivity(this, state.getTargetKey(), 2);
				break;
				
			default:
				this.goBack(0);
		}
		// Runs after every branch, including the default goBack.
		this.onBackPressed();
	}
}
